/*
 * Runs a one-shot flip between two layouts: it hides one, shows the other, and rotates the newly
 * shown layout from a start value of 90 or -90 to 0. The direction flag decides which layout
 * appears and the sign of the start value. The default duration is 400 ms, and setDuration must be
 * called before run for a new value to take effect.
 */
package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public final class FlipRunnable implements Runnable
{
	private boolean reverse;
	private RelativeLayout frontLayout;
	private RelativeLayout backLayout;
	private int duration = 400;
	
	public FlipRunnable(boolean reversed, RelativeLayout front, RelativeLayout back)
	{
		this.reverse = reversed;
		this.frontLayout = front;
		this.backLayout = back;
	}
	
	public final void setDuration(int durationMs)
	{
		this.duration = durationMs;
	}
	
	@Override
	public final void run()
	{
		// The pivot comes from the front layout's size even when the back layout is the one
		// animated, so the back rotates about the front's centre.
		final float centerX = this.frontLayout.getWidth() / 2.0f;
        final float centerY = this.frontLayout.getHeight() / 2.0f;
        FlipAnimation rotate = null;
        
        if(this.reverse)
        {
	        this.frontLayout.setVisibility(View.GONE);
	        this.backLayout.setVisibility(View.VISIBLE);
	        rotate = new FlipAnimation(-90, 0, centerX, centerY);
        }
        else
        {
        	this.backLayout.setVisibility(View.GONE);
        	this.frontLayout.setVisibility(View.VISIBLE);
        	rotate = new FlipAnimation(90, 0, centerX, centerY);
        }
        
        rotate.setDuration(this.duration);
        // Keeps the final transformation applied after the animation ends, instead of snapping
        // back.
        rotate.setFillAfter(true);
        rotate.setInterpolator(new DecelerateInterpolator());
        
        if(this.reverse) {this.backLayout.startAnimation(rotate);}
        else {this.frontLayout.startAnimation(rotate);}
	}
}
