/*
 * Runnable posted to the UI thread that shows ShareActivity's Twitter loading dialog, fetching the
 * dialog from the activity each time it runs.
 */
package unnamed;

import com.calralix.the.camera.ShareActivity;

//Runnable used by ShareActivity to show a dialog

public final class ShowTwitterLoadingRunnable implements Runnable {
	private ShareActivity activity;

	public ShowTwitterLoadingRunnable(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Shows the loading dialog; like any dialog, it must be shown on the UI thread.
		ShareActivity.getTwitterLoadingDialog(activity).show();
	}
}
