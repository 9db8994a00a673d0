/*
 * Calls the share activity's authorizeTwitter on a new thread; unlike TumblrAuthThread it leaves
 * the restored flag alone, because ShareOptionsListener sets that flag before starting it.
 */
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
	TwitterLoginThread(final ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	@Override
	public final void run() {
		
		shareActivity.authorizeTwitter();
		
	}

}
