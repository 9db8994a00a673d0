/*
 * Runs on the UI thread after a successful login. It greets the user, saves the username,
 * password, session id and CSRF token from StartActivity into preferences, then starts BtC and
 * finishes the start screen. It reads the activity through the task's package-private field.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.StartActivity;

final class StartLoginSuccessRunnable implements Runnable
{
	private StartLoginTask task;
	
	StartLoginSuccessRunnable(StartLoginTask taskRef)
	{
		this.task = taskRef;
	}
	
	@Override
	public final void run()
	{
		Toast.makeText(this.task.activity.getApplicationContext(), "welccome, " + StartActivity.getUsername(this.task.activity) + " !", Toast.LENGTH_SHORT).show();
		
		StartActivity.savePreference(this.task.activity, "user", StartActivity.getUsername(this.task.activity));
		StartActivity.savePreference(this.task.activity, "pwd", StartActivity.getPassword(this.task.activity));
		// The session id is the one StartLoginTask copied from the sessionid cookie before posting
		// this runnable.
		StartActivity.savePreference(this.task.activity, "sessionid", StartActivity.getSessionId(this.task.activity));
		StartActivity.savePreference(this.task.activity, "csrftoken", StartActivity.getCsrfToken(this.task.activity));
		
        Intent i = new Intent(this.task.activity.getApplicationContext(), BtC.class);
        this.task.activity.startActivity(i);
        this.task.activity.finish();
	}
}
