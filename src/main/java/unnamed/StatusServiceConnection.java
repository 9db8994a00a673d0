/*
 * Connects the status screen to the upload service. On connect, it stores a Messenger for the
 * binder and sends the clear message. If a start was requested before binding finished, it also
 * sends start and swaps the start button for the stop button. On disconnect, it drops the
 * messenger and marks the service unbound.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.view.View;

import com.calralix.the.camera.UploadStatusActivity;

/**
 * deals with connecting to the uploadservice
 */
public final class StatusServiceConnection implements ServiceConnection {
	private UploadStatusActivity activity;

	public StatusServiceConnection(UploadStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder service) {
		UploadStatusActivity.setServiceMessenger(activity, new Messenger(service));
		UploadStatusActivity.sendMessageFrom(activity, UploadStatusActivity.getClearMessageType());
		if (UploadStatusActivity.isStartPending(activity) == true) {
			// The pending flag is cleared before sending, so one request sends start only once.
			UploadStatusActivity.clearStartPending(activity);
			UploadStatusActivity.sendMessageFrom(activity, UploadStatusActivity.getStartMessageType());
			UploadStatusActivity.getStartButton(activity).setVisibility(View.GONE);
			UploadStatusActivity.getStopButton(activity).setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		UploadStatusActivity.setServiceMessenger(activity, null);
		UploadStatusActivity.clearServiceBound(activity);
	}
}
