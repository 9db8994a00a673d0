/*
 * Resets the login screen after a failed login. It shows an error toast, empties both input
 * fields, and clears the saved user, password and session id preferences. Focus then returns to
 * the username field so the user can try again.
 */
package unnamed;

import android.widget.Toast;

import com.calralix.the.camera.StartActivity;

final class LoginFailureRunnable implements Runnable
{
	private StartLoginTask task;
	
	LoginFailureRunnable(StartLoginTask taskRef)
	{
		this.task = taskRef;
	}
	
	@Override
	public final void run()
	{
		Toast.makeText(this.task.activity.getApplicationContext(), "username and/or password incorrect", Toast.LENGTH_LONG).show();
    	StartActivity.getUsernameInput(this.task.activity).setText("");
    	StartActivity.getPasswordInput(this.task.activity).setText("");
		StartActivity.savePreference(this.task.activity, "user", "");
    	StartActivity.savePreference(this.task.activity, "pwd", "");
    	StartActivity.savePreference(this.task.activity, "sessionid", "");
    	StartActivity.getUsernameInput(this.task.activity).requestFocus();
	}
}
