/*
 * Shows a long "could not log into tumblr" toast; TumblrAuthTask posts it with runOnUiThread, and
 * it reaches the activity through its owner task's package-private shareActivity field.
 */
package unnamed;

import android.widget.Toast;

final class TumblrLoginFailureToast implements Runnable {
	
	/**
	 * The task that spawned this
	 */
	private TumblrAuthTask owner;
	
	/**
	 * Constructor
	 * 
	 * @param inputOwner The task that spawned this
	 */
	TumblrLoginFailureToast(final TumblrAuthTask inputOwner) {
		
		owner = inputOwner;
		
	}

	@Override
	public final void run() {
		
		Toast.makeText(owner.shareActivity.getApplicationContext(), "could not log into tumblr", Toast.LENGTH_LONG).show();
		
	}
	
}
