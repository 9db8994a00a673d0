package unnamed;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Once the first half of a flip has turned the shown side away, posts the FlipRunnable that
 * swaps the sides and turns the other one in.
 */
public final class SlideAnimationListener implements Animation.AnimationListener
{
	private boolean reverse;
	private RelativeLayout frontLayout;
	private RelativeLayout backLayout;
	private int duration;
	
	public SlideAnimationListener(boolean reversed, RelativeLayout front, RelativeLayout back)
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
	public final void onAnimationEnd(Animation animation)
	{
		FlipRunnable flip = new FlipRunnable(this.reverse, this.frontLayout, this.backLayout);
		flip.setDuration(this.duration);
		this.frontLayout.post(flip);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
}
