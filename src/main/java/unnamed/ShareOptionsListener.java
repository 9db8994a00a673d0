/*
 * Reacts to a click in the share-options multi-choice list by matching the clicked entry's label
 * against fixed strings and flipping the matching flag on the share activity. Turning an option on
 * can also start its sign-in. Facebook signs in directly every time. Twitter and Tumblr sign in on
 * a new thread, and only when a stored token or secret is missing. Labels must match shareOptions
 * exactly, or a click changes nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.calralix.the.camera.ShareActivity;

public final class ShareOptionsListener implements DialogInterface.OnMultiChoiceClickListener {
	
	/**
	 * The activity being used
	 */
	private ShareActivity shareActivity;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity that spawned this listener
	 */
	public ShareOptionsListener(ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		
		// isChecked is only logged; every branch below flips the activity's stored flag instead,
		// so each flag follows the number of clicks rather than the tick state passed in.
		if (ShareActivity.isDebugEnabled()) Log.i("ME", shareActivity.shareOptions[which] + " selected: " + isChecked);
	
		// These are separate ifs, not else-ifs, but because the labels all differ, one click
		// changes at most one option.
		if (shareActivity.shareOptions[which].equals("Your Facebook Timeline")) {
			
			if (ShareActivity.isFacebookSelected(shareActivity)) {
				
				ShareActivity.setFacebookSelected(shareActivity, false);
				
			}
			
			else {
				
				ShareActivity.setFacebookSelected(shareActivity, true);
				shareActivity.authorizeFacebook();
				
			}
			
		}
		
		if (shareActivity.shareOptions[which].equals("Twitter")) {
			
			if (ShareActivity.isTwitterSelected(shareActivity)) {
				
				ShareActivity.setTwitterSelected(shareActivity, false);
				
			}
			
			else {
				
				ShareActivity.setTwitterSelected(shareActivity, true);
				
				// Sign-in starts only when the token or the secret is still null; if both are
				// present, ticking Twitter just sets the flag.
				if ((ShareActivity.getTwitterToken(shareActivity) == null) || (ShareActivity.getTwitterTokenSecret(shareActivity) == null)) {
					
					Toast.makeText(shareActivity.getApplicationContext(), "contacting Twitter, please wait...", Toast.LENGTH_SHORT).show();
					TwitterLoginThread twitterThread = new TwitterLoginThread(shareActivity);
					// The restored flag is set here on the UI thread before the login thread
					// starts, whereas TumblrAuthThread sets it itself inside run.
					ShareActivity.setRestored(shareActivity, true);
					twitterThread.start();
					
				}
				
			}
			
		}
		
		if (shareActivity.shareOptions[which].equals("Tumblr")) {
			
			if (ShareActivity.isTumblrSelected(shareActivity)) {
				
				ShareActivity.setTumblrSelected(shareActivity, false);
				
			}
			
			else {
				
				ShareActivity.setTumblrSelected(shareActivity, true);
				// The share flag is raised whenever Tumblr is ticked on; TumblrAuthTask lowers it
				// when its authentication finishes, whether or not it succeeded.
				ShareActivity.setShareFlag(shareActivity, true);
				
				if ((ShareActivity.getTumblrToken(shareActivity) == null) || (ShareActivity.getTumblrTokenSecret(shareActivity) == null)) {
					
					Toast.makeText(ShareActivity.getStoredContext(shareActivity), "contacting Tumblr, please wait...", Toast.LENGTH_SHORT).show();
					TumblrAuthThread tumblrThread = new TumblrAuthThread(shareActivity);
					tumblrThread.start();
					
				}
				
			}
			
		}
		
		if (shareActivity.shareOptions[which].equals("email")) {
			
			if (ShareActivity.isEmailShare(shareActivity)) {
				
				ShareActivity.setEmailShare(shareActivity, false);
				
			}
			else {
				
				ShareActivity.setEmailShare(shareActivity, true);
				
			}
			
		}
		
		if (shareActivity.shareOptions[which].equals("Facebook App if installed")) {
			
			if (ShareActivity.isFacebookShare(shareActivity)) {
				
				ShareActivity.setFacebookShare(shareActivity, false);
				
			}
			else {
				
				ShareActivity.setFacebookShare(shareActivity, true);
				
			}
			
		}
		
		// The "mail client" entry flips the privacy flag, not the email-share flag used by the
		// "email" entry.
		if (shareActivity.shareOptions[which].equals("mail client")) {
			
			if (ShareActivity.isPrivacyFlag(shareActivity)) {
				
				ShareActivity.setPrivacyFlag(shareActivity, false);
				
			}
			else {
				
				ShareActivity.setPrivacyFlag(shareActivity, true);
				
			}
			
		}
	
	}
	
}
