/*
 * Turns the upload broadcasts into feedback on EmailActivity. Start actions show the progress bar
 * with a starting value and byte notices advance it, while success, failure or server-down actions
 * hide it and reset the stored progress to 0. After the own server finishes or fails, and when the
 * server is down, it also routes to email or Facebook sharing according to the activity's choices.
 * The progress value is kept on the activity and read back before each update, so the receiver
 * holds no state of its own.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calralix.the.camera.EmailActivity;

public final class EmailStatusReceiver extends BroadcastReceiver {

	
	/**
	 * Every branch reads and writes through this activity; a receiver built for one activity never
	 * updates another.
	 */
	private EmailActivity activity;
	
	public EmailStatusReceiver(EmailActivity activity) {
		this.activity= activity;
	}
	
	@Override
	// Define the callback for what to do when data is received
	public final void onReceive(Context context, Intent intent) {

		
		// Each action is tested with its own if rather than else-if, so an action no block matches
		// does nothing. A broadcast without an action throws here.
		if (intent.getAction().equals("own server start")) {
			
			// Toasts use the application context, so they outlive the activity if it closes
			// meanwhile.
			Toast.makeText(activity.getApplicationContext(), "starting upload...", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			// Starts the bar at 15; the per-service start actions below start at 45 instead.
			EmailActivity.setProgress(activity, 15);
			EmailActivity.getProgressBar(activity).setProgress(EmailActivity.getProgress(activity));
		}

		
		
		if (intent.getAction().equals("own server success")) {

			Toast.makeText(activity.getApplicationContext(), "upload to server completed", Toast.LENGTH_SHORT).show();

			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			// Reset before routing, so later byte notices count up again from 0.
			EmailActivity.setProgress(activity, 0);
			// The url extra becomes the activity's fallback link. A missing bundle or a failing
			// read leaves the previous value in place.
			Bundle bundle = intent.getExtras();
			if ( bundle != null) {
				try {
					// getString gives null when the url extra is absent, and that null is stored.
					EmailActivity.setFallbackUrl(activity, bundle.getString("url"));
				}
				catch(Exception e ) {
				}
			}

			// Routing after an upload: email and Facebook together use the combined request code,
			// email alone uses the email code, Facebook alone shows the Facebook result, and
			// neither does nothing.
			if (EmailActivity.isShareEmail(activity)) {
				if (EmailActivity.isShareFacebook(activity)) {
					// The received intent is handed on whole, with its extras.
					activity.shareImageIntent(intent, EmailActivity.getCombinedRequestCode());
				}
				else {
					activity.shareImageIntent(intent, EmailActivity.getEmailRequestCode());
				}
			}

			// Checked separately after the email block, so Facebook alone opens the Facebook
			// result and email with Facebook goes through the combined code only.
			if (!EmailActivity.isShareEmail(activity) && EmailActivity.isShareFacebook(activity)) {
				activity.showFacebookResult(intent);
			}
			
		}
		
		
		// Failure shows no toast; the bar is hidden and the chosen shares still go out, with a
		// blank link.
		if (intent.getAction().equals("own server failure")) {

			
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
			// Same routing as on success, but a single space is passed instead of a link.
			if (EmailActivity.isShareEmail(activity)) {
				if (EmailActivity.isShareFacebook(activity)) {
					activity.sendEmailIntent(" ", EmailActivity.getCombinedRequestCode());
				}
				else {
					activity.sendEmailIntent(" ", EmailActivity.getEmailRequestCode());
				}
			}

			// Facebook alone opens Facebook with the blank link instead of showing a result.
			if (!EmailActivity.isShareEmail(activity) && EmailActivity.isShareFacebook(activity)) {
				activity.openFacebookWithUrl( " ");
			}
		}

		// Facebook, Tumblr and Twitter follow one pattern: start shows the bar at 45, and success
		// or failure hides it and resets the value to 0. Failures use a long toast, while starts
		// and successes use a short one.
		if (intent.getAction().equals("facebook start")) {
			Toast.makeText(activity.getApplicationContext(), "starting upload to Facebook", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			EmailActivity.setProgress(activity, 45);
			EmailActivity.getProgressBar(activity).setProgress(EmailActivity.getProgress(activity));
		}

		if (intent.getAction().equals("facebook failure")) {
			Toast.makeText(activity.getApplicationContext(), "ERROR upload to facebook failed. Please try again later", Toast.LENGTH_LONG).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}

		if (intent.getAction().equals("facebook success")) {
			Toast.makeText(activity.getApplicationContext(), "upload to facebook completed", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}

		if (intent.getAction().equals("tumblr start")) {
			Toast.makeText(activity.getApplicationContext(), "starting upload to Tumblr", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			EmailActivity.setProgress(activity, 45);
			EmailActivity.getProgressBar(activity).setProgress(EmailActivity.getProgress(activity));
		}

		if (intent.getAction().equals("tumblr failure")) {
			Toast.makeText(activity.getApplicationContext(), "ERROR upload to tumblr failed. Please try again later", Toast.LENGTH_LONG).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}

		if (intent.getAction().equals("tumblr success")) {
			Toast.makeText(activity.getApplicationContext(), "upload to tumblr completed", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}

		// The blog-connection error has its own action, so a plain tumblr failure shows only the
		// toast above.
		if (intent.getAction().equals("tumblr blog failure")) {
			Toast.makeText(activity.getApplicationContext(), "Error. tumblr cannot connect to this specific blog. sorry", Toast.LENGTH_LONG).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}


		if (intent.getAction().equals("twitter start")) {
			Toast.makeText(activity.getApplicationContext(), "starting upload to Twitter", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			EmailActivity.setProgress(activity, 45);
			EmailActivity.getProgressBar(activity).setProgress(EmailActivity.getProgress(activity));
		}

		if (intent.getAction().equals("twitter failure")) {
			Toast.makeText(activity.getApplicationContext(), "ERROR upload to Twitter failed. Please try again later", Toast.LENGTH_LONG).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}

		if (intent.getAction().equals("twitter success")) {
			Toast.makeText(activity.getApplicationContext(), "upload to Twitter completed", Toast.LENGTH_SHORT).show();
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
		}

		if (intent.getAction().equals("notify bytes")) {
			// Shown again on every notice, even after a success or failure has hidden it.
			EmailActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
			// The bar shows the value from before the step. The stored value grows by 3 and is
			// reset to 0 once above 100, for example 99 becomes 102 and then 0. 97 becomes 100 and
			// is kept.
			EmailActivity.getProgressBar(activity).setProgress( EmailActivity.getProgress(activity) );
			EmailActivity.setProgress(activity, EmailActivity.getProgress(activity)+3);
			if (EmailActivity.getProgress(activity) > 100) {
				EmailActivity.setProgress(activity, 0);
			}
		}



		// With Facebook chosen the combined code is used, otherwise the email code; Facebook
		// itself is never opened here.
		if (intent.getAction().equals("2sidez server is down")) {
			EmailActivity.getProgressBar(activity).setVisibility(View.GONE);
			EmailActivity.setProgress(activity, 0);
			// Sends the email intent whether or not email sharing was chosen.
			if (EmailActivity.isShareFacebook(activity)) {
				activity.sendEmailIntent(" ", EmailActivity.getCombinedRequestCode());
			}
			else {
				activity.sendEmailIntent( " ", EmailActivity.getEmailRequestCode());
			}
		}


	}
	
}
