/*
 * Turns horizontal flings into page navigation, next page for right to left and previous page for
 * left to right. Each turn aborts pending loads and loads the page given by the activity's index.
 * The flip lock is set for every fling and cleared when the gesture is rejected or throws, while
 * the two page-turn paths return with it still set.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calralix.the.camera.FeaturedActivity;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private FeaturedActivity activity;
		
	public SwipeGestureListener(FeaturedActivity activity) {
		this.activity= activity;
	}


	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		FeaturedActivity.setFlipLocked(activity, true);
		
		try {
			
			// A fling drifting over 250 pixels vertically is never a page turn.
			if (Math.abs(e1.getY() - e2.getY()) > 250) {
				FeaturedActivity.setFlipLocked(activity, false);
				return false;
			}

			// Needs over 120 pixels of travel and over 200 pixels per second; moving from x 400 to
			// 250 travels 150 and qualifies.
			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
				// swipe right to left: next page
				
				if (FeaturedActivity.isNavigating(activity)) {
					return false;
				}
				try {
					
					if (FeaturedActivity.isSoundEnabled(activity)) {
					FeaturedActivity.getChangeSound(activity).start();
					}
				}
				catch(Exception exc) {
					
				}
				// Set before loading so further flings are ignored until it is cleared; each abort
				// and cancel below has its own catch, so one failing does not skip the rest.
				FeaturedActivity.setNavigating(activity, true);


				// abort old queries
				try {
					FeaturedActivity.getPageRequest(activity).abort();
				}
				catch( Exception f){

				}

				try {
					FeaturedActivity.getPreviewTaskFront(activity).cancel(true);

				}
				catch( Exception f){

				}
				try {
					FeaturedActivity.getPreviewTaskBack(activity).cancel(true);

				}
				catch( Exception f){

				}


				FeaturedActivity.setImageIndex(activity, FeaturedActivity.getImageIndex(activity) + 1);
				FeaturedActivity.loadPage(activity, FeaturedActivity.getImageIndex(activity));
			} 
			else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {

				if (FeaturedActivity.isNavigating(activity)) {
					return false;
				}
				try{
					
					if (FeaturedActivity.isSoundEnabled(activity)) {
					FeaturedActivity.getChangeSound(activity).start();
					}
				}
				catch(Exception exc) {
					
				}
				FeaturedActivity.setNavigating(activity, true);

				// abort old queries
				try {
					FeaturedActivity.getPageRequest(activity).abort();
				}
				catch( Exception f){

				}

				try {
					FeaturedActivity.getPreviewTaskFront(activity).cancel(true);

				}
				catch( Exception f){

				}
				try {
					FeaturedActivity.getPreviewTaskBack(activity).cancel(true);

				}
				catch( Exception f){

				}

				FeaturedActivity.setImageIndex(activity, FeaturedActivity.getImageIndex(activity) - 1);
				// Stepping back from page 1 gives 0, which is raised to 1, so page 1 is reloaded.
				if (FeaturedActivity.getImageIndex(activity) <= 0) {
					FeaturedActivity.setImageIndex(activity, 1);
				}
				FeaturedActivity.loadPage(activity, FeaturedActivity.getImageIndex(activity));

			}
			else {
				FeaturedActivity.setFlipLocked(activity, false);
			}
		} catch (Exception e) {
			FeaturedActivity.setFlipLocked(activity, false);
		}
		// The fling is always reported to the detector as unhandled.
		return false;
	}

}
