/*
 * Dialog click handler on ShareActivity's display-mode hint; neither the dialog nor the button
 * index is read, so it acts the same from any button it is attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class NeverShowModeHintListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public NeverShowModeHintListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Sets the "share" pref to false, then disables the display-mode hint.
		ShareActivity.clearBooleanPref(activity, "share");
		ShareActivity.disableModeHint(activity);
	}

}
