/*
 * Dispatches messages sent to the upload service. Code 1 starts uploading, 2 stops the service and
 * 3 is ignored. Code 4 broadcasts i am not working only when the service is not running. Other
 * codes go to the base Handler.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calralix.the.camera.UploadService;

/**
 * a handler for the messages sent to the service
 *
 */
public final class UploadServiceHandler extends Handler {
	private UploadService service;

	public UploadServiceHandler(UploadService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			service.startUpload();
			break;
		case 2:
			service.stopSelf();
			break;
		case 3:
			break;
		case 4:
			Intent intent = new Intent();

			if (!UploadService.isRunning(service)) {
				intent.setAction("i am not working");
				service.sendBroadcast(intent);
			}
			break;
		default:
			super.handleMessage(msg);

		}
	}
}
