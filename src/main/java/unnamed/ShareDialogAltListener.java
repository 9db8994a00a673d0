package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class ShareDialogAltListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public ShareDialogAltListener(ShareActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Same steps as ShareDialogListener: the "share" pref is set to false, then the share
		// dialog is disabled.
		ShareActivity.clearBooleanPref(activity, "share");
		ShareActivity.disableShareDialog(activity);
	}

}
