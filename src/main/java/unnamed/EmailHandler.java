/*
 * Consumes messages whose what is 0 without acting on them and passes every other code to the
 * default Handler handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calralix.the.camera.EmailActivity;

public final class EmailHandler extends Handler {
	
	private EmailActivity activity;
	
	public EmailHandler(EmailActivity activity) {
		this.activity= activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			break;
		default:
			super.handleMessage(message);
		}
	}

}
