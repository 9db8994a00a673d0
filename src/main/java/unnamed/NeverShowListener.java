/*
 * Dialog click handler that passes the "showmimicmode" key to BtC.resetPreference; neither the
 * dialog nor the button index is read.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.BtC;

/**
 * "never show again" on the one-camera notice: the notice is not shown on later starts.
 */
public final class NeverShowListener implements DialogInterface.OnClickListener {
	private BtC activity;

	public NeverShowListener(BtC activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		BtC.resetPreference(activity, "showmimicmode");
	}
}
