package unnamed;

import com.calralix.the.camera.ShareActivity;

public final class TwitterLoginThread extends Thread {
	
	/**
	 * The activity being used
	 */
	private ShareActivity shareActivity;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity being used
	 */
	private TwitterLoginThread(final ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	/**
	 * Constructor used by other classes
	 * 
	 * @param inputActivity The activity being used
	 * @param unused Not used
	 */
	TwitterLoginThread(final ShareActivity inputActivity, final byte unused) {
		
		this(inputActivity);
		
	}

	@Override
	public final void run() {
		
		shareActivity.authorizeTwitter();
		
	}

}
