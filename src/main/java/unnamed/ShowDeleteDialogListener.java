/*
 * Dialog button listener that passes control to FlipViewerActivity.showDeleteDialog whichever
 * button was pressed. The which argument is ignored, and the clicked dialog is not dismissed here.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.FlipViewerActivity;

public final class ShowDeleteDialogListener implements DialogInterface.OnClickListener {
    private FlipViewerActivity activity;

    public ShowDeleteDialogListener(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Clicking only asks the activity to show its delete dialog.
        this.activity.showDeleteDialog();
    }
}
