/*
 * Dialog click handler for PreferencesActivity; the dialog and button index are not read.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.calralix.the.camera.PreferencesActivity;
import com.calralix.the.camera.StartActivity;

/**
 * The logoff dialog's "logoff" button: logs out and returns to the login screen.
 */
public final class LogoffConfirmListener implements DialogInterface.OnClickListener {
	private PreferencesActivity activity;

	public LogoffConfirmListener(PreferencesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Logs out first, then opens StartActivity and finishes this screen.
		activity.logout();
		// The application context keeps the toast up after this activity finishes.
		Toast.makeText(activity.getApplicationContext(), "thank you and bye bye", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(activity.getApplicationContext(), StartActivity.class);
		activity.startActivity(intent);
		// Finishing takes the preferences screen off the back stack, so Back from StartActivity
		// does not return to it.
		activity.finish();
	}
}
