/*
 * Turns upload status broadcasts into toasts and into the state of one ProgressBar handed in at
 * construction. Each start action shows the bar at a fixed starting value, each bytes action
 * advances it by 3, and each success, failure or quit action hides it and resets the counter to 0.
 * The value therefore grows only between a start and the next end action. The counter lives in
 * this receiver instance, not in the bar.
 */
package com.calralix.the.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class ProgressBroadcastReceiver  extends BroadcastReceiver {

	/**
	 * Next value to draw: start actions seed it, bytes actions advance it, and end actions return
	 * it to 0.
	 */
	private int progress = 0;	 
	private ProgressBar progressBar = null;
	
	/**
	 * The bar is kept by reference and onReceive changes its visibility and value directly, so
	 * broadcasts must be delivered on the thread that owns the bar.
	 */
	public ProgressBroadcastReceiver(ProgressBar pBar) {
		progressBar = pBar;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Each action is tested in its own if rather than an else-if, but since the action strings
		// all differ, at most one branch runs per broadcast.
		if(intent.getAction().equals("manyUploadErrors")) {
			
			Toast.makeText(context, "consider logging off and on again (settings), if the upload errors persist", Toast.LENGTH_LONG).show();			
		}
		
		if(intent.getAction().equals("own server start")) {

			Toast.makeText(context, "starting upload...", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.VISIBLE);
		    // Start values differ per destination (15, 25, 35 and 55 below), so the bar begins at
		    // a different point depending on which upload started.
		    progress = 15;
		    progressBar.setProgress(progress);
		}
		
		if(intent.getAction().equals("own server success")) {
			
			Toast.makeText(context, "upload to server completed", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}

		if(intent.getAction().equals("own server failure")) {

			Toast.makeText(context, "ERROR. upload to server failed. Please try again later", Toast.LENGTH_LONG).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}
		
		if(intent.getAction().equals("facebook start")) {

			Toast.makeText(context, "starting upload to Facebook", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.VISIBLE);
		    progress = 35;
		    progressBar.setProgress(progress);
		}		
		
		if(intent.getAction().equals("facebook failure")) {

			Toast.makeText(context, "ERROR upload to facebook failed. Please try again later", Toast.LENGTH_LONG).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}		
		
		if(intent.getAction().equals("facebook success")) {

	        Toast.makeText(context, "upload to facebook completed", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}
		
		if(intent.getAction().equals("tumblr start")) {

			Toast.makeText(context, "starting upload to Tumblr", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.VISIBLE);
		    progress = 25;           
		    progressBar.setProgress(progress);
		}		

		if(intent.getAction().equals("tumblr failure")) {

			Toast.makeText(context, "ERROR upload to tumblr failed. Please try again later", Toast.LENGTH_LONG).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}
		
		if(intent.getAction().equals("tumblr success")) {

		    Toast.makeText(context, "upload to tumblr completed", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}
		
		if(intent.getAction().equals("tumblr blog failure")) {
			
			Toast.makeText(context, "Error. tumblr cannot connect to this specific blog. sorry", Toast.LENGTH_LONG).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}
		
		
		if(intent.getAction().equals("twitter start")) {

			Toast.makeText(context, "starting upload to Twitter", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.VISIBLE);
		    progress = 55;
		    progressBar.setProgress(progress);
		}		
		
		if(intent.getAction().equals("twitter failure")) {

			Toast.makeText(context, "ERROR upload to Twitter failed. Please try again later", Toast.LENGTH_LONG).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}		
		
		if(intent.getAction().equals("twitter success")) {

	        Toast.makeText(context, "upload to Twitter completed", Toast.LENGTH_SHORT).show();			
			progressBar.setVisibility(View.GONE);
			progress = 0;
		}

		if(intent.getAction().equals("notify bytes")) {
			        
			  // Draws the current value first and only then adds 3, so the bar lags one step
			  // behind the counter. Example: after a start at 15, three bytes broadcasts draw 15,
			  // 18 and 21, leaving the counter at 24.
			  progressBar.setVisibility(View.VISIBLE);		      
		      progressBar.setProgress(progress);
		      progress = progress + 3;
		      // Wraps past 100 back to 0. From 99 the counter becomes 102 and is reset, so the
		      // next bytes broadcast draws 0 and the bar starts filling again.
		      if (progress > 100){
		        progress = 0;		        
		      }				
		}
		
		if(intent.getAction().equals("the service has been quit")) {

			// Hides the bar and resets the counter without showing a toast.
			progressBar.setVisibility(View.GONE);
			progress = 0;			
		}
		
		if(intent.getAction().equals("2sidez server is down")) {

			Toast.makeText(context, "our server to facebook + tumblr is currently not available. sorry! try again later.", Toast.LENGTH_SHORT).show();								
		}		
		
	}

}
