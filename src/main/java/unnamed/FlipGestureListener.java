package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calralix.the.camera.FlipViewerActivity;

/**
 * Turns a horizontal fling into a next or previous image step on the FlipViewerActivity, and
 * ignores flings while a flip is in progress.
 */
public final class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {
    private FlipViewerActivity activity;

    public FlipGestureListener(FlipViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The flipping flag keeps flips from overlapping. It is set before any work and reset on
        // every path that does not start an image change.
        if(!FlipViewerActivity.isFlipping(activity)) {
        	FlipViewerActivity.setFlipping(activity, true);
        	try {
        // Vertical travel over 250 px rejects the gesture. A step then needs over 120 px
        // horizontal travel and over 200 px/s horizontal speed; moving left means next, moving
        // right means previous.
        if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
            // wrong orientation, so there is no fling
        	FlipViewerActivity.setFlipping(activity, false);
        } else if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
            //swipe right: show next image
            // A next step needs the image count to exceed the current index. For example, 5 images
            // at index 5 just clear the flag.
            if (FlipViewerActivity.getImageCount(activity) - FlipViewerActivity.getIndex(activity) > 0) {
                // images left to view
                FlipViewerActivity.getProgressWrapper1(activity).setVisibility(View.VISIBLE);
                FlipViewerActivity.getProgressWrapper2(activity).setVisibility(View.VISIBLE);
                FlipViewerActivity.getProgressWrapper3(activity).setVisibility(View.VISIBLE);
                FlipViewerActivity.getProgressWrapper4(activity).setVisibility(View.VISIBLE);
                // After a next or previous step the flag stays set; this listener never clears it
                // on those paths.
                activity.showNextImage();

            } else {
                // no images to view
            	FlipViewerActivity.setFlipping(activity, false);
            }
        } else if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
            //swipe left: show previous image
            // Going back needs a real index above 0.
            if (FlipViewerActivity.getDisplayedIndex(activity) > 0) {
                // images behind
                activity.showPreviousImage();
                FlipViewerActivity.getProgressWrapper1(activity).setVisibility(View.VISIBLE);
                FlipViewerActivity.getProgressWrapper2(activity).setVisibility(View.VISIBLE);
                FlipViewerActivity.getProgressWrapper3(activity).setVisibility(View.VISIBLE);
                FlipViewerActivity.getProgressWrapper4(activity).setVisibility(View.VISIBLE);

            } else {
                // no images behind
            	FlipViewerActivity.setFlipping(activity, false);
            }
        } else {
            // not significant (also in width) enough or not fast enough
        	FlipViewerActivity.setFlipping(activity, false);
        }
        	} catch(Exception e) {
                // Any exception clears the flag, so later flings are not blocked.
                FlipViewerActivity.setFlipping(activity, false);
            }
    }
       // Returns false on every path, so the fling is never reported as consumed.
       return false;
    }

	
}
