/*
 * Dialog button listener that closes the clicked dialog and moves ShareActivity on to its first
 * share option. Which button was pressed is not checked, so any button leads to the same result.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class TwitterLoadingCancelListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public TwitterLoadingCancelListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Dismisses first, then marks Twitter auth done before showing share option 1.
		ShareActivity.setTwitterAuthDone(activity);
		activity.showShareOptions(1);
	}
}
