package unnamed;

import android.view.animation.Animation;

import com.calralix.the.camera.FlipViewerActivity;

/**
 * Behaves the same as FlipAnimationListener: plays the sound on start and loads the current images
 * on end.
 */
public final class FlipAnimationListenerCopy implements Animation.AnimationListener {
    private FlipViewerActivity activity;

    public FlipAnimationListenerCopy(FlipViewerActivity flipViewerActivity) {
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
        FlipViewerActivity.isDebugEnabled();
        if (FlipViewerActivity.isSoundEnabled(this.activity)) {
            // Any error from the sound player is swallowed so the animation continues.
            try {
                FlipViewerActivity.getChangeSound(this.activity).start();
            } catch (Exception e) {
            }
        }
    }
}
