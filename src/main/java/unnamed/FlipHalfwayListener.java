/*
 * Builds the FlipRunnable from the same direction and layouts and forwards the duration to it.
 * When the first half ends, it posts the runnable on the front layout's queue, so the swap runs
 * after the animation callback has returned.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Once the first half of a flip has turned the shown side away, posts the FlipRunnable that
 * swaps the sides and turns the other one in.
 */
public final class FlipHalfwayListener implements Animation.AnimationListener
{
	private RelativeLayout frontLayout;
	private FlipRunnable flip;
	
	public FlipHalfwayListener(boolean reversed, RelativeLayout front, RelativeLayout back)
	{
		this.frontLayout = front;
		this.flip = new FlipRunnable(reversed, front, back);
	}
	
	public final void setDuration(int durationMs)
	{
		this.flip.setDuration(durationMs);
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		this.frontLayout.post(this.flip);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
}
