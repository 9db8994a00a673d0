/*
 * Rotates a view about its vertical axis through a fixed pivot, interpolating the angle linearly
 * from the start to the end degrees. The Camera is only created in initialize, so
 * applyTransformation depends on the framework calling initialize first.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private Camera camera;
    private final float endDegrees;
    private final float pivotX;
    private final float pivotY;
    private final float startDegrees;

    public FlipAnimation(float startDegrees, float endDegrees, float pivotX, float pivotY) {
        this.startDegrees = startDegrees;
        this.endDegrees = endDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float startDegrees = this.startDegrees;
        // Example: with start 0 and end 90, an interpolated time of 0.5 gives 45 degrees.
        float degrees = startDegrees + ((this.endDegrees - startDegrees) * interpolatedTime);
        float pivotX = this.pivotX;
        float pivotY = this.pivotY;
        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera rotates about the origin, so shifting by the negative pivot before and back
        // after makes the turn happen around the pivot point.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
