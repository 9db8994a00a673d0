/*
 * Dialog button listener that starts sharing in the share activity when the positive button is
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class ShareDialogOkListener implements DialogInterface.OnClickListener {
	
	/**
	 * The activity being used
	 */
	private ShareActivity shareActivity;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity that spawned this listener
	 */
	public ShareDialogOkListener(ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		
		switch (id) {
			
		case DialogInterface.BUTTON_POSITIVE:
			
			shareActivity.startShare();
			break;
			
		// Negative, neutral or list-item ids take no action here.
		default:
			
			break;
			
		}
		
	}
	
}
