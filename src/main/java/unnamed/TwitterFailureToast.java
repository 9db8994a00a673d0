/*
 * Shows a short "failed connecting to Twitter" toast using the application context; Toast needs a
 * Looper thread, such as the main thread, to run on.
 */
package unnamed;

import android.widget.Toast;

import com.calralix.the.camera.ShareActivity;

public final class TwitterFailureToast implements Runnable {
	private ShareActivity activity;

	public TwitterFailureToast(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity.getApplicationContext(), "failed connecting to Twitter", Toast.LENGTH_SHORT).show();
	}
}
