/*
 * Updates the status screen from the upload service's broadcasts by matching the intent action
 * against fixed strings. Start actions show the progress bar at a stage value: 15, 45 or 75.
 * Success and failure actions show a toast, hide the bar and reset progress to 0. End-of-work
 * actions also swap the stop button back to start. Most branches refresh the queue list. The
 * activity's progress counter is shared state that notify bytes advances during an upload.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calralix.the.camera.UploadStatusActivity;

public final class UploadStatusReceiver extends BroadcastReceiver {

	private UploadStatusActivity activity;

	public UploadStatusReceiver(UploadStatusActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Each action is tested with its own if rather than else-if. The strings are all distinct,
		// so at most one branch runs per broadcast.
		if (intent.getAction().equals("the service has been quit")) {
			Toast.makeText(activity.getApplicationContext(),
					"no more uploads active", Toast.LENGTH_SHORT).show();
			// Setting the shared counter to 0 makes the next notify bytes start the bar from
			// empty.
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			UploadStatusActivity.getStartButton(activity).setVisibility(View.VISIBLE);
			UploadStatusActivity.getStopButton(activity).setVisibility(View.GONE);

			activity.refreshList();
		}
		// This branch only shows a toast and leaves the bar, buttons and list as they are.
		if (intent.getAction().equals("2sidez server is down")) {
			Toast
					.makeText(
							activity.getApplicationContext(),
							"our server to facebook + tumblr is currently not available. sorry! try again later.",
							Toast.LENGTH_SHORT).show();
		}
		// The Facebook listener sends this when the reply mentions an access-token error, and only
		// a long hint toast is shown.
		if (intent.getAction().equals("manyUploadErrors")) {
			Toast
					.makeText(
							activity.getApplicationContext(),
							"consider logging off and on again (settings), if the upload errors persist",
							Toast.LENGTH_LONG).show();
		}
		// q empty also unbinds from the service before resetting the controls to the idle layout.
		if (intent.getAction().equals("q empty")) {
			activity.unbindFromService();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			UploadStatusActivity.getStartButton(activity).setVisibility(View.VISIBLE);
			UploadStatusActivity.getStopButton(activity).setVisibility(View.GONE);
			activity.refreshList();
		}
		if (intent.getAction().equals("i am not working")) {
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			UploadStatusActivity.getStartButton(activity).setVisibility(View.VISIBLE);
			UploadStatusActivity.getStopButton(activity).setVisibility(View.GONE);
			activity.refreshList();
		}
		// uplcomlete, i am not working and the service has been quit all reset the screen to idle
		// the same way. Only the quit action adds a toast.
		if (intent.getAction().equals("uplcomlete")) {
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			UploadStatusActivity.getStartButton(activity).setVisibility(View.VISIBLE);
			UploadStatusActivity.getStopButton(activity).setVisibility(View.GONE);
			activity.refreshList();
		}

		if (intent.getAction().equals("own server start")) {
			Toast.makeText(activity.getApplicationContext(),
					"starting upload...", Toast.LENGTH_SHORT).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			// The counter is set first because the bar then reads its value from the counter.
			UploadStatusActivity.setProgress(activity, 15);
			UploadStatusActivity.getProgressBar(activity).setProgress(UploadStatusActivity.getProgress(activity));
			activity.refreshList();

		}
		if (intent.getAction().equals("own server success")) {
			Toast.makeText(activity.getApplicationContext(),
					"upload to uploads.example completed", Toast.LENGTH_SHORT)
					.show();

			// Per-target success and failure hide the bar and zero the counter but leave the start
			// and stop buttons as they are. After each target, the service goes on to its next
			// step.
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);

			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}
		if (intent.getAction().equals("own server failure")) {
			Toast.makeText(activity.getApplicationContext(),
					"error, upload to uploads.example failed. Please try again later",
					Toast.LENGTH_LONG).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);

			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}
		if (intent.getAction().equals("facebook start")) {
			Toast.makeText(activity.getApplicationContext(),
					"starting upload to Facebook", Toast.LENGTH_SHORT).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.VISIBLE);

			// Facebook's start stage is 45, while the own-server and Tumblr starts both use 15.
			UploadStatusActivity.setProgress(activity, 45);
			UploadStatusActivity.getProgressBar(activity).setProgress(UploadStatusActivity.getProgress(activity));
			activity.refreshList();

		}
		if (intent.getAction().equals("facebook failure")) {
			Toast
					.makeText(
							activity.getApplicationContext(),
							"error, upload to facebook failed. Please try again later",
							Toast.LENGTH_LONG).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);

			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}
		if (intent.getAction().equals("facebook success")) {
			Toast.makeText(activity.getApplicationContext(),
					"upload to facebook completed", Toast.LENGTH_SHORT).show();

			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);

			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}

		if (intent.getAction().equals("tumblr start")) {
			Toast.makeText(activity.getApplicationContext(),
					"starting upload to Tumblr", Toast.LENGTH_SHORT).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			UploadStatusActivity.setProgress(activity, 15);
			UploadStatusActivity.getProgressBar(activity).setProgress(UploadStatusActivity.getProgress(activity));
			activity.refreshList();
		}
		if (intent.getAction().equals("tumblr failure")) {
			Toast.makeText(activity.getApplicationContext(),
					"error upload to tumblr failed. Please try again later",
					Toast.LENGTH_LONG).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);

			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}

		if (intent.getAction().equals("tumblr success")) {
			Toast.makeText(activity.getApplicationContext(),
					"upload to tumblr completed", Toast.LENGTH_SHORT).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}
		// Handled like tumblr failure: a long toast, a hidden bar, a zeroed counter and a
		// refreshed list.
		if (intent.getAction().equals("tumblr blog failure")) {
			Toast.makeText(activity.getApplicationContext(),
					"error, tumblr cannot connect to the blog. sorry",
					Toast.LENGTH_LONG).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}
		if (intent.getAction().equals("twitter start")) {
			Toast.makeText(activity.getApplicationContext(),
					"starting upload to Twitter", Toast.LENGTH_SHORT).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.VISIBLE);

			// This is the only start action that does not refresh the list. It only shows the bar
			// at 75.
			UploadStatusActivity.setProgress(activity, 75);
			UploadStatusActivity.getProgressBar(activity).setProgress(UploadStatusActivity.getProgress(activity));

		}
		if (intent.getAction().equals("twitter failure")) {
			Toast.makeText(activity.getApplicationContext(),
					"error, upload to Twitter failed. Please try again later",
					Toast.LENGTH_LONG).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);

			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}
		if (intent.getAction().equals("twitter success")) {
			Toast.makeText(activity.getApplicationContext(),
					"upload to Twitter completed", Toast.LENGTH_SHORT).show();
			UploadStatusActivity.getProgressBar(activity).setVisibility(View.GONE);
			UploadStatusActivity.setProgress(activity, 0);
			activity.refreshList();

		}

		if (intent.getAction().equals("notify bytes")) {

			UploadStatusActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			// The bar takes the current counter first, and then the counter grows by 3, so the bar
			// is one tick behind. Above 100 the counter wraps to 0. For example, from 99 one tick
			// shows 99 and stores 102, which resets to 0, so the next tick shows 0.
			UploadStatusActivity.getProgressBar(activity).setProgress(UploadStatusActivity.getProgress(activity));
			UploadStatusActivity.setProgress(activity, UploadStatusActivity.getProgress(activity) + 3);
			if (UploadStatusActivity.getProgress(activity) > 100) {
				UploadStatusActivity.setProgress(activity, 0);
			}

		}

	}
}
