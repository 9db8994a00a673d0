/*
 * Shows a short "Twitter login successful" toast; TwitterAuthTask posts it with runOnUiThread once
 * an access token arrives, and it reads the activity through the owner task's package-private
 * field.
 */
package unnamed;

import android.widget.Toast;

final class TwitterLoginSuccessToast implements Runnable {
	
	/**
	 * The task that spawned this
	 */
	private TwitterAuthTask owner;
	
	/**
	 * Constructor
	 * 
	 * @param inputOwner The task that spawned this
	 */
	TwitterLoginSuccessToast(final TwitterAuthTask inputOwner) {
		
		owner = inputOwner;
		
	}

	@Override
	public final void run() {
		
		Toast.makeText(owner.shareActivity.getApplicationContext(), "Twitter login successful", Toast.LENGTH_SHORT).show();
		
	}
	
}
