/*
 * Runs on the UI thread when SignupTask finds "invalid" in the server reply. It shows a long toast
 * and saves empty strings under the user, pwd, sessionid and email preferences.
 */
package unnamed;

import android.widget.Toast;

import com.calralix.the.camera.SigninActivity;

final class SignupNameTakenRunnable implements Runnable {
	
	/**
	 * The task that spawned this
	 */
	private SignupTask owner;
	
	/**
	 * Constructor
	 * 
	 * @param inputOwner The task that spawned this
	 */
	SignupNameTakenRunnable(final SignupTask inputOwner) {
		
		owner = inputOwner;
		
	}

	@Override
	public final void run() {
		
		Toast.makeText(owner.signinActivity.getApplicationContext(), "this name is already taken. please try another one", Toast.LENGTH_LONG).show();
		
		// csrftoken is the one key saved by SignupSuccessRunnable that is not blanked here.
		SigninActivity.savePreferenceFor(owner.signinActivity, "user", "");
		SigninActivity.savePreferenceFor(owner.signinActivity, "pwd", "");
		SigninActivity.savePreferenceFor(owner.signinActivity, "sessionid", "");
		SigninActivity.savePreferenceFor(owner.signinActivity, "email", "");
		
	}
	
}
