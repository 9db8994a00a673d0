/*
 * Runs on the UI thread after a sign-up reply without "invalid". It greets the user and saves the
 * username, password, session id, CSRF token and email from SigninActivity into preferences. Then
 * it starts BtC and finishes the sign-in screen.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.SigninActivity;

final class SignupSuccessRunnable implements Runnable {
	
	/**
	 * The task that spawned this
	 */
	private SignupTask owner;
	
	/**
	 * Constructor
	 * 
	 * @param inputOwner The task that spawned this
	 */
	SignupSuccessRunnable(final SignupTask inputOwner) {
		
		owner = inputOwner;
		
	}

	@Override
	public final void run() {
		
		Toast.makeText(owner.signinActivity.getApplicationContext(), "welccome, " + SigninActivity.getUsernameValue(owner.signinActivity) + " !", Toast.LENGTH_SHORT).show();
		
		SigninActivity.savePreferenceFor(owner.signinActivity, "user", SigninActivity.getUsernameValue(owner.signinActivity));
		SigninActivity.savePreferenceFor(owner.signinActivity, "pwd", SigninActivity.getPasswordValue(owner.signinActivity));
		// The session id saved here is the one SignupTask copied from the sessionid cookie,
		// because that task sets it before posting this runnable.
		SigninActivity.savePreferenceFor(owner.signinActivity, "sessionid", SigninActivity.getSessionId(owner.signinActivity));
		SigninActivity.savePreferenceFor(owner.signinActivity, "csrftoken", SigninActivity.getCsrfToken(owner.signinActivity));
		SigninActivity.savePreferenceFor(owner.signinActivity, "email", SigninActivity.getEmailValue(owner.signinActivity));
		
		// startActivity comes before finish, so BtC is launched before the sign-in screen closes.
		Intent intent = new Intent(owner.signinActivity.getApplicationContext(), BtC.class);
		owner.signinActivity.startActivity(intent);
		owner.signinActivity.finish();
		
	}
	
}
