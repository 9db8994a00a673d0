/*
 * Turns the first autofocus callback of a triggered capture into the capture itself: BtC is marked
 * as capturing and its orientation refresh runs, which leads on to picture 1.
 */
package unnamed;

import android.hardware.Camera;

import com.calralix.the.camera.BtC;

/**
 * Starts the capture once the camera has focused. The success flag is ignored, so a capture
 * also runs when focusing failed.
 */
public final class AutoFocusListener implements Camera.AutoFocusCallback {
	private BtC activity;

	public AutoFocusListener(BtC activity) {
		this.activity = activity;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		// Only a triggered capture that has not started yet goes on; the autofocus that
		// BtC.openCamera starts on the fallback camera mid-capture does nothing.
		if (BtC.isCaptureInProgress(activity) && !BtC.isCapturing(activity)) {
			// Set before the refresh, so a repeated callback in the same capture is ignored.
			BtC.setCapturing(activity, true);
			activity.refreshOrientation();
		}
	}
}
