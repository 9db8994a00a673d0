/*
 * Runs the share activity's Tumblr authorization on its own thread, marking the activity as
 * restored first so the flag is already set when authorizeTumblr runs.
 */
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
	TumblrAuthThread(final ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	@Override
	public final void run() {
		
		ShareActivity.setRestored(shareActivity, true);
		shareActivity.authorizeTumblr();
		
	}

}
