/*
 * Dialog button listener that closes the clicked dialog, marks the activity's Twitter auth as done
 * and moves ShareActivity to share option 2. Which button was pressed is not checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class TumblrLoadingCancelListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public TumblrLoadingCancelListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Same as TwitterLoadingCancelListener, but continues with share option 2.
		ShareActivity.setTwitterAuthDone(activity);
		activity.showShareOptions(2);
	}
}
