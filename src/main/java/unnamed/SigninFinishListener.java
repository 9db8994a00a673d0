/*
 * Dialog button listener that closes the sign-in activity whichever button was pressed, since the
 * id argument is never checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.SigninActivity;

public final class SigninFinishListener implements DialogInterface.OnClickListener {
	
	/**
	 * The activity being used
	 */
	private SigninActivity signinActivity;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity that spawned this listener
	 */
	public SigninFinishListener(final SigninActivity inputActivity) {
		
		signinActivity = inputActivity;
		
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		
		signinActivity.finish();
		
	}

}
