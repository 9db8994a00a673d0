// Stand-in for the old Facebook Android SDK's unchecked error of a Facebook answer.
package unnamed;

public class SessionException extends RuntimeException {

	public SessionException(String message) {
		super(message);
	}

}
