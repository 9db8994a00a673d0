/*
 * Handles messages by discarding those whose what code is 0 and passing every other code to
 * Handler's default handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class MessageHandler extends Handler {
	
	@Override
	public final void handleMessage(final Message msg) {
		
			switch (msg.what) {
			
			case 0:
				
				break;
				
			default:
				super.handleMessage(msg);
			}
			
	}
	
}
