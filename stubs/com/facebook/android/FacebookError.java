// Stand-in for the old Facebook Android SDK's unchecked error of a Facebook answer.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}

}
