/*
 * Handles messages for the status screen. Code 0 is accepted and ignored, and every other code
 * goes to the base Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calralix.the.camera.UploadStatusActivity;

public final class StatusHandler extends Handler {
	private UploadStatusActivity activity;

	public StatusHandler(UploadStatusActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:

			break;

		default:
			super.handleMessage(msg);

		}
	}
}
