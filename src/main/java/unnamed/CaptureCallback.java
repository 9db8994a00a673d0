/*
 * A three-step state machine that runs repeatedly on one instance: the controller posts it after
 * each saved picture, and it reposts itself once for the delay. Step never goes back to 0, so each
 * instance serves a single capture.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.UploadActivity;

/**
 * Posted by the CameraController after each saved picture. After picture 1 it switches the
 * camera and takes picture 2 once the delay from the preferences has passed; after picture 2 it
 * opens UploadActivity with the pair and closes BtC.
 */
public final class CaptureCallback implements Runnable {
	private BtC activity;
	/**
	 * Created on the constructing thread, so the delayed run comes back on that thread's looper.
	 */
	private final Handler handler = new Handler();
	// 0: picture 1 saved, 1: delay for picture 2 over, 2: picture 2 saved
	private int step = 0;

	public CaptureCallback(BtC activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (step == 0) {
			step = 1;
			activity.switchCamera();
			// Step is already 1 when this delayed run arrives, so it takes picture 2.
			handler.postDelayed(this, BtC.getCameraLatency(activity));
		} else if (step == 1) {
			step = 2;
			BtC.getCamera(activity).takePicture(null, null, BtC.getCaptureController(activity));
		} else {
			String photoName = BtC.getPhotoName(activity);
			Intent intent = new Intent(activity.getApplicationContext(), UploadActivity.class);
			intent.putExtra("name", Environment.getExternalStorageDirectory() + "/"
					+ ServerConfig.getAppName() + "/HQ" + photoName);
			// Drops the first character of photoName, which the path above appends straight after
			// /HQ.
			intent.putExtra("imageStamp", photoName.substring(1));
			// the key of the orientation correction in the preferences
			intent.putExtra("imgOrientation", String.valueOf(BtC.getImageOrientation(activity)));

			BtC.setCapturing(activity, false);
			BtC.setCaptureInProgress(activity, false);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
