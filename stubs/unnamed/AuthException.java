// Stand-in for the old Facebook Android SDK's error of the login dialog (network failure).
package unnamed;

public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}

}
