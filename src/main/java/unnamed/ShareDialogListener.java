package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class ShareDialogListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public ShareDialogListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Sets the "share" pref to false, then disables the share dialog.
		ShareActivity.clearBooleanPref(activity, "share");
		ShareActivity.disableShareDialog(activity);
	}

}
