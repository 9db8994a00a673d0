package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calralix.the.camera.ShareActivity;

public final class MessageHandler extends Handler {
	
	@Override
	public final void handleMessage(final Message msg) {
		
			switch (msg.what) {
			
			case 0:
				
				boolean dbg = ShareActivity.isDebugEnabled();
				
				break;
				
			default:
				super.handleMessage(msg);
			}
			
	}
	
}
