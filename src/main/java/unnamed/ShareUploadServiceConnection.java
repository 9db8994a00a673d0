/*
 * Links ShareActivity to the upload service. On connect it wraps the binder in a Messenger stored
 * on the activity and sends any upload request that was queued while unbound. On disconnect it
 * drops the messenger and the bound flag. Android calls both callbacks on the main thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.calralix.the.camera.ShareActivity;

// ServiceConnection for communicating with UploadService
public final class ShareUploadServiceConnection implements ServiceConnection {

	private ShareActivity activity;

	public ShareUploadServiceConnection(ShareActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, final IBinder service) {
		// The messenger is set first, so the pending upload message below has a target.
		ShareActivity.setUploadMessenger(activity, new Messenger(service));

		// The pending flag is cleared before sending, so a pending upload is sent once per
		// connection.
		if (ShareActivity.isUploadPending(activity)) {
			ShareActivity.clearUploadPending(activity);
			ShareActivity.notifyUploadService(activity, ShareActivity.getUploadMessageCode());
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Clearing the messenger and the bound flag marks the service unusable until it
		// reconnects.
		ShareActivity.setUploadMessenger(activity, null);
		ShareActivity.clearServiceBound(activity);
	}
}
