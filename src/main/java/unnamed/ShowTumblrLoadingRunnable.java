/*
 * Runnable posted to the UI thread that shows ShareActivity's Tumblr loading dialog, fetching the
 * dialog from the activity each time it runs.
 */
package unnamed;

import com.calralix.the.camera.ShareActivity;

//Runnable used by ShareActivity to show its second dialog

public final class ShowTumblrLoadingRunnable implements Runnable {
	private ShareActivity activity;

	public ShowTumblrLoadingRunnable(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		// Shows the second loading dialog; it too must be shown on the UI thread.
		ShareActivity.getTumblrLoadingDialog(activity).show();
		
	}
}
