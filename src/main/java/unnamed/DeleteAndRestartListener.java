/*
 * Deletes the current view's image files and then relaunches the viewer at the same displayed
 * index. For View1 or View2 it removes the front and back files. It then derives and removes a
 * low-quality copy of each under LQ and a combined image under 2in1, placed beside a base
 * directory cut from the stored paths. Exceptions during deletion are caught and ignored. The new
 * FlipViewerActivity is started and the old one finished whatever was deleted.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calralix.the.camera.FlipViewerActivity;

import java.io.File;

public final class DeleteAndRestartListener implements DialogInterface.OnClickListener {
    private FlipViewerActivity activity;

    public DeleteAndRestartListener(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        File combinedFile;
        if (FlipViewerActivity.getCurrentView(this.activity) == "View1") {
            File frontFile = new File(FlipViewerActivity.getView1FrontPath(this.activity));
            File backFile = new File(FlipViewerActivity.getView1BackPath(this.activity));
            try {
                // File.delete reports failure by returning false, which is ignored, so a missing
                // file does not stop the following deletions.
                frontFile.delete();
                backFile.delete();
            } catch (Exception e) {
            }
            try {
                // The base directory drops the last path segment plus the three characters before
                // its slash. Example: for /x/img/HQ/a.jpg, lastIndexOf("/") is 9 and substring(0,
                // 6) is /x/img, so the low-quality file is /x/img/LQ/a.jpg. If that slash is fewer
                // than three characters from the start, substring throws and the outer catch skips
                // all three derived deletions.
                String frontBaseDir = FlipViewerActivity.getView1FrontPath(this.activity).substring(0, FlipViewerActivity.getView1FrontPath(this.activity).lastIndexOf("/") - 3);
                File lowFrontFile = new File(new StringBuilder(String.valueOf(frontBaseDir)).append("/LQ/").append(FlipViewerActivity.getView1FrontPath(this.activity).substring(FlipViewerActivity.getView1FrontPath(this.activity).lastIndexOf("/") + 1, FlipViewerActivity.getView1FrontPath(this.activity).length())).toString());
                String backBaseDir = FlipViewerActivity.getView1BackPath(this.activity).substring(0, FlipViewerActivity.getView1BackPath(this.activity).lastIndexOf("/") - 3);
                File lowBackFile = new File(new StringBuilder(String.valueOf(backBaseDir)).append("/LQ/").append(FlipViewerActivity.getView1BackPath(this.activity).substring(FlipViewerActivity.getView1BackPath(this.activity).lastIndexOf("/") + 1, FlipViewerActivity.getView1BackPath(this.activity).length())).toString());
                String combinedBaseDir = FlipViewerActivity.getView1BackPath(this.activity).substring(0, FlipViewerActivity.getView1BackPath(this.activity).lastIndexOf("/") - 3);
                // The combined name is the back file's name minus its last six characters, plus
                // .jpg. Example: /x/img/HQ/photo1_b.jpg loses _b.jpg and becomes
                // /x/img/2in1/photo1.jpg. A name shorter than six characters makes substring
                // throw, which the outer catch absorbs.
                File view1CombinedFile = new File(new StringBuilder(String.valueOf(combinedBaseDir)).append("/2in1/").append(FlipViewerActivity.getView1BackPath(this.activity).substring(FlipViewerActivity.getView1BackPath(this.activity).lastIndexOf("/") + 1, FlipViewerActivity.getView1BackPath(this.activity).length() - 6)).append(".jpg").toString());
                try {
                    lowFrontFile.delete();
                    lowBackFile.delete();
                    view1CombinedFile.delete();
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        combinedFile = null;
        if (FlipViewerActivity.getCurrentView(this.activity) == "View2") {
            File frontFile = new File(FlipViewerActivity.getView2FrontPath(this.activity));
            File backFile = new File(FlipViewerActivity.getView2BackPath(this.activity));
            try {
                frontFile.delete();
                backFile.delete();
                combinedFile.delete();
            } catch (Exception e) {
            }
            try {
                // Uses the same derivation as for View1, applied to the View2 paths. Here all
                // three deletions share the outer try, so an exception from one skips those after
                // it.
                String frontBaseDir = FlipViewerActivity.getView2FrontPath(this.activity).substring(0, FlipViewerActivity.getView2FrontPath(this.activity).lastIndexOf("/") - 3);
                File lowFrontFile = new File(new StringBuilder(String.valueOf(frontBaseDir)).append("/LQ/").append(FlipViewerActivity.getView2FrontPath(this.activity).substring(FlipViewerActivity.getView2FrontPath(this.activity).lastIndexOf("/") + 1, FlipViewerActivity.getView2FrontPath(this.activity).length())).toString());
                String backBaseDir = FlipViewerActivity.getView2BackPath(this.activity).substring(0, FlipViewerActivity.getView2BackPath(this.activity).lastIndexOf("/") - 3);
                File lowBackFile = new File(new StringBuilder(String.valueOf(backBaseDir)).append("/LQ/").append(FlipViewerActivity.getView2BackPath(this.activity).substring(FlipViewerActivity.getView2BackPath(this.activity).lastIndexOf("/") + 1, FlipViewerActivity.getView2BackPath(this.activity).length())).toString());
                String combinedBaseDir = FlipViewerActivity.getView2BackPath(this.activity).substring(0, FlipViewerActivity.getView2BackPath(this.activity).lastIndexOf("/") - 3);
                File view2CombinedFile = new File(new StringBuilder(String.valueOf(combinedBaseDir)).append("/2in1/").append(FlipViewerActivity.getView2BackPath(this.activity).substring(FlipViewerActivity.getView2BackPath(this.activity).lastIndexOf("/") + 1, FlipViewerActivity.getView2BackPath(this.activity).length() - 6)).append(".jpg").toString());
                lowFrontFile.delete();
                lowBackFile.delete();
                view2CombinedFile.delete();
            } catch (Exception e) {
            }
        }
        Bundle bundle = new Bundle();
        // The displayed index travels to the relaunched FlipViewerActivity as a string extra under
        // the key index.
        bundle.putString("index", String.valueOf(FlipViewerActivity.getDisplayedIndex(this.activity)));
        Intent intent = new Intent(this.activity.getApplicationContext(), FlipViewerActivity.class);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
