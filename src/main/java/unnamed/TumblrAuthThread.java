package unnamed;

import com.calralix.the.camera.ShareActivity;

public final class TumblrAuthThread extends Thread {
	
	/**
	 * The activity being used
	 */
	private ShareActivity shareActivity;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity that spawned this task
	 */
	private TumblrAuthThread(final ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	/**
	 * Constructor used by other classes
	 * 
	 * @param inputActivity The activity that spawned this task
	 * @param unused Not used
	 */
	TumblrAuthThread(final ShareActivity inputActivity, final byte unused) {
		
		this(inputActivity);
		
	}

	@Override
	public final void run() {
		
		ShareActivity.setRestored(shareActivity, true);
		shareActivity.authorizeTumblr();
		
	}

}
