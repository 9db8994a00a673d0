/*
 * When the dialog button is pressed, takes the front and back image paths of whichever view is
 * current. It passes them to ChoicesActivity as the motif and back extras, with reset set to
 * do_not_reset, then finishes the viewer.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calralix.the.camera.ChoicesActivity;
import com.calralix.the.camera.FlipViewerActivity;

public final class ChoicesClickListener implements DialogInterface.OnClickListener {
    private FlipViewerActivity activity;

    public ChoicesClickListener(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // These empty defaults are what gets sent when the current view matches neither View1 nor
        // View2.
        String motifPath = "";
        String backPath = "";
        if (FlipViewerActivity.getCurrentView(this.activity) == "View1") {
            motifPath = FlipViewerActivity.getView1FrontPath(this.activity);
            backPath = FlipViewerActivity.getView1BackPath(this.activity);
        }
        if (FlipViewerActivity.getCurrentView(this.activity) == "View2") {
            motifPath = FlipViewerActivity.getView2FrontPath(this.activity);
            backPath = FlipViewerActivity.getView2BackPath(this.activity);
        }
        Bundle bundle = new Bundle();
        bundle.putString("motif", motifPath);
        bundle.putString("back", backPath);
        bundle.putString("reset", "do_not_reset");
        Intent intent = new Intent(this.activity.getApplicationContext(), ChoicesActivity.class);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
        // Finishing right after starting ChoicesActivity takes the viewer off the back stack.
        this.activity.finish();
    }
}
