/*
 * Shows a short "logged into tumblr" toast; TumblrAuthTask posts it on the UI thread after the
 * blog name was parsed, reaching the activity through its owner task.
 */
package unnamed;

import android.widget.Toast;

final class TumblrLoginSuccessToast implements Runnable {
	
	/**
	 * The task that spawned this
	 */
	private TumblrAuthTask owner;
	
	/**
	 * Constructor
	 * 
	 * @param inputOwner The task that spawned this
	 */
	TumblrLoginSuccessToast(final TumblrAuthTask inputOwner) {
		
		owner = inputOwner;
		
	}

	@Override
	public final void run() {
		
		Toast.makeText(owner.shareActivity.getApplicationContext(), "logged into tumblr", Toast.LENGTH_SHORT).show();
		
	}
	
}
