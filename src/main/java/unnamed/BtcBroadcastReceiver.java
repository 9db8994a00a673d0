/*
 * Turns upload status broadcasts into toasts and into changes to the progress bar and progress
 * counter held by the BtC activity. Each action string is tested in its own if, and one action
 * string can match at most one branch. "start" actions show the bar and set the counter to a fixed
 * starting value. "success" and "failure" actions hide the bar and reset the counter to 0.
 * Repeated "notify bytes" broadcasts step the counter forward between a start and its outcome.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calralix.the.camera.BtC;

public final class BtcBroadcastReceiver extends BroadcastReceiver
{
/**
 * Activity whose static accessors supply the context, progress bar and progress counter that every
 * branch reads and writes.
 */
private BtC activity;

public BtcBroadcastReceiver(BtC activityRef)
{
	super();
	
	this.activity = activityRef;
}

@Override
public final void onReceive(Context context, Intent intent)
{
	// This runs before any action is checked, so the upload status button becomes visible for
	// every broadcast received, even one that matches no branch.
	BtC.getUploadStatusButton(this.activity).setVisibility(RelativeLayout.VISIBLE);
	
	// Shows a hint toast only, and leaves the bar and the counter unchanged.
	if(intent.getAction().equals("manyUploadErrors"))
	{
		Toast.makeText(
				BtC.getContextRef(this.activity).get(),
				"consider logging off and on again ('settings'), if the upload errors persist",
				Toast.LENGTH_LONG).show();
	}
	
	if(intent.getAction().equals("own server start"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "starting upload...",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.VISIBLE);
		
		// Each start action sets the counter to its own value (15 here, 45 for Facebook, 35 for
		// Tumblr, 65 for Twitter) and pushes it to the bar at once, so byte notifications continue
		// from that point.
		BtC.setUploadProgress(activity, 15);
    	BtC.getProgressBar(activity).setProgress(BtC.getUploadProgress(activity));
	}
	
	if(intent.getAction().equals("own server success"))
	{
		Toast.makeText(
	            BtC.getContextRef(activity).get(),
	        "upload to server completed",
	        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		// Resetting to 0 means the next start or byte notification works from a fresh counter
		// instead of the last upload's value.
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("own server failure"))
	{
		Toast.makeText(
	            BtC.getContextRef(activity).get(),
	        "error, upload to photoshare.example failed. Please try again later",
	        Toast.LENGTH_LONG).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("facebook start"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "starting upload to Facebook",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.VISIBLE);
		
		BtC.setUploadProgress(activity, 45);
    	BtC.getProgressBar(activity).setProgress(BtC.getUploadProgress(activity));
	}
	
	// Shows a toast only: unlike the failure branches, it neither hides the bar nor resets the
	// counter.
	if(intent.getAction().equals("2sidez server is down"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "our server to facebook + tumblr is currently not available. sorry! try again later.",
        Toast.LENGTH_LONG).show();
	}
	
	if(intent.getAction().equals("facebook failure"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "error, upload to facebook failed. Please try again later",
        Toast.LENGTH_LONG).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("facebook success"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "upload to facebook completed",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("tumblr start"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "starting upload to Tumblr",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.VISIBLE);
		
		BtC.setUploadProgress(activity, 35);
    	BtC.getProgressBar(activity).setProgress(BtC.getUploadProgress(activity));
	}
	
	if(intent.getAction().equals("tumblr failure"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "error, upload to tumblr failed. Please try again later",
        Toast.LENGTH_LONG).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("tumblr success"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "upload to tumblr completed",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("tumblr blog failure"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "error, tumblr cannot connect to the blog. sorry",
        Toast.LENGTH_LONG).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("twitter start"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "starting upload to Twitter",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.VISIBLE);
		
		BtC.setUploadProgress(activity, 65);
    	BtC.getProgressBar(activity).setProgress(BtC.getUploadProgress(activity));
	}
	
	if(intent.getAction().equals("twitter failure"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "error upload to Twitter failed. Please try again later",
        Toast.LENGTH_LONG).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	if(intent.getAction().equals("twitter success"))
	{
		Toast.makeText(
            BtC.getContextRef(activity).get(),
        "upload to Twitter completed",
        Toast.LENGTH_SHORT).show();
		
		BtC.getProgressBar(activity).setVisibility(ProgressBar.GONE);
		
		BtC.setUploadProgress(activity, 0);
	}
	
	// Arrives once per write call on the upload stream, and each one advances the counter by 3.
	if (intent.getAction().equals("notify bytes"))
    {
		BtC.getProgressBar(this.activity).setVisibility(ProgressBar.VISIBLE);
		
    	// The bar is updated before the increment, so it always shows the value from one
    	// notification earlier: after a start at 15, the first notification displays 15 and stores
    	// 18.
    	BtC.getProgressBar(this.activity).setProgress(BtC.getUploadProgress(this.activity));
    	BtC.setUploadProgress(
    			this.activity, 
    			BtC.getUploadProgress(this.activity) + 3);
    	// Wraps instead of clamping. From 99 the counter becomes 102, which exceeds 100 and drops
    	// to 0, so the bar cycles during long uploads. From 97 it reaches exactly 100 and is kept.
    	if(BtC.getUploadProgress(this.activity) > 100)
    	{
    		BtC.setUploadProgress(this.activity, 0);
    	}
    }
}
}
