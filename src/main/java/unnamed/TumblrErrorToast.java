/*
 * Shows a short "Error Tumblr login" toast using the application context; Toast needs a Looper
 * thread, such as the main thread, to run on.
 */
package unnamed;

import android.widget.Toast;

import com.calralix.the.camera.ShareActivity;

public final class TumblrErrorToast implements Runnable {
	private ShareActivity activity;

	public TumblrErrorToast(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity.getApplicationContext(), "Error Tumblr login", Toast.LENGTH_SHORT).show();
	}
}
