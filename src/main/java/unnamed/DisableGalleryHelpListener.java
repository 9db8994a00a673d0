/*
 * Dialog click handler bound to FlipViewerActivity that turns the gallery help off; the dialog and
 * button index are not read, so it acts the same from any button it is attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.FlipViewerActivity;

public final class DisableGalleryHelpListener implements DialogInterface.OnClickListener {
    private FlipViewerActivity activity;

    public DisableGalleryHelpListener(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Passes the "flipviewer" key to disablePreference before calling disableHelp.
        FlipViewerActivity.disablePreference(this.activity, "flipviewer");
        FlipViewerActivity.disableHelp(this.activity);
    }
}
