/*
 * Responds to any button of a dialog shown by PreferencesActivity: it shows "settings saved",
 * starts BtC and finishes the preferences screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.PreferencesActivity;

public final class SettingsSavedListener implements DialogInterface.OnClickListener {
	private PreferencesActivity activity;

	public SettingsSavedListener(PreferencesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity.getApplicationContext(), "settings saved", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(activity.getApplicationContext(), BtC.class);
		activity.startActivity(intent);
		// Finishing after starting BtC removes the preferences screen from the back stack.
		activity.finish();
	}
}
