package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class SelectOptionTwoListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public SelectOptionTwoListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Same as option one, but continues with share option 2.
		ShareActivity.setTwitterAuthDone(activity);
		activity.showShareOptions(2);
	}
}
