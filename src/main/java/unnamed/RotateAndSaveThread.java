/*
 * Runs RotatorActivity.rotateAndSave once when the caller starts the thread. Nothing here reports
 * back when the work ends.
 */
package unnamed;

import com.calralix.the.camera.RotatorActivity;

// Thread running the activity's rotation work
public final class RotateAndSaveThread extends Thread {
    private RotatorActivity activity;

    public RotateAndSaveThread(RotatorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
    	// rotateAndSave runs on this thread, not on the UI thread.
    	activity.rotateAndSave();
    }
}
