/*
 * Keeps EmailActivity's service messenger in step with the binding. Connecting sets it and sends a
 * start message that was requested before the binding came up; disconnecting clears it together
 * with the bound flag. Both callbacks come on the main thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.calralix.the.camera.EmailActivity;

// ServiceConnection for communicating with UploadService, for EmailActivity
public final class EmailServiceConnection implements ServiceConnection {

	private EmailActivity activity;

	public EmailServiceConnection(EmailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, final IBinder service) {
		// The messenger is set first, so the pending start message below has a target.
		EmailActivity.setServiceMessenger(activity, new Messenger(service));

		// The pending flag is cleared before sending, so a pending start is sent once per
		// connection.
		if (EmailActivity.isPendingStart(activity)) {
			EmailActivity.clearPendingStart(activity);
			EmailActivity.relayMessage(activity, EmailActivity.getStartMessage());
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The framework calls this when the service's process goes away, not on an ordinary
		// unbind.
		EmailActivity.setServiceMessenger(activity, null);
		EmailActivity.clearServiceBound(activity);
	}
}
