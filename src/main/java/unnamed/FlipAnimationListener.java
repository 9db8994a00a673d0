/*
 * Ties a flip animation to the viewer. At its start it plays the change sound when sound is
 * enabled, and at its end it has the activity load the current images.
 */
package unnamed;

import android.view.animation.Animation;

import com.calralix.the.camera.FlipViewerActivity;

public final class FlipAnimationListener implements Animation.AnimationListener {
    private FlipViewerActivity activity;

    public FlipAnimationListener(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.loadCurrentImages();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (FlipViewerActivity.isSoundEnabled(this.activity)) {
            try {
                // Any playback error is ignored, so the animation proceeds silently.
                FlipViewerActivity.getChangeSound(this.activity).start();
            } catch (Exception e) {
            }
        }
    }
}
