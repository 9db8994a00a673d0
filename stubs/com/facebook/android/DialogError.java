// Stand-in for the old Facebook Android SDK's error of the login dialog (network failure).
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * This takes only a message, while the SDK's DialogError constructor also takes an error code
	 * and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}

}
