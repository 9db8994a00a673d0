/*
 * Forwards every touch on the view to the activity's gesture detector, whose return value tells
 * Android whether the event was consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.calralix.the.camera.FlipViewerActivity;

public final class FlipTouchListener implements View.OnTouchListener {
    private FlipViewerActivity activity;

    public FlipTouchListener(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return FlipViewerActivity.getGestureDetector(this.activity).onTouchEvent(motionEvent);
    }
}
