/*
 * Forwards every touch on its view to the activity's gesture detector and returns the detector's
 * answer as whether the event was consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.calralix.the.camera.FeaturedActivity;

public final class FeaturedTouchListener
implements
View.OnTouchListener {

	
	private FeaturedActivity activity;
	
	public FeaturedTouchListener(FeaturedActivity activity) {
		this.activity= activity;
	}
	
	
	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		return FeaturedActivity.getGestureDetector(activity).onTouchEvent(e);
	}

	
}
