/*
 * Does no background work; its only effect is onPostExecute on the main thread, which marks the
 * wait view for showing and takes picture 1.
 */
package unnamed;

import android.os.AsyncTask;

import com.calralix.the.camera.BtC;

/**
 * Takes picture 1 once BtC.refreshOrientation has handed the orientation to the controller.
 */
public final class FirstPictureTask extends AsyncTask<String, Void, Object> {
	private BtC activity;

	public FirstPictureTask(BtC activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The wait view is to be shown between picture 1 and picture 2.
		BtC.setWaitVisible(activity, true);
		// The controller saves picture 1 and posts CaptureCallback, which goes on to picture 2.
		BtC.getCamera(activity).takePicture(null, null, BtC.getCaptureController(activity));
	}
}
