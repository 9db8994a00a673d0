/*
 * Loads one resized bitmap per run off the UI thread and stores it in one of six slots on
 * FlipViewerActivity, chosen by setIndex, which must be called before execute. Each finished task
 * increments the activity's loaded count. When that count reaches the preload count, it is reset
 * to zero and finishFlip runs. Several tasks started together therefore complete a flip only once
 * all of them have returned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calralix.the.camera.FlipViewerActivity;

public final class BitmapLoaderTask extends AsyncTask {
    private FlipViewerActivity activity;
    /**
     * Slot selector: 0 to 5 map to prev, mid and next back/front slots in that order; any other
     * value stores nothing and returns null.
     */
    private int index = 0;
    private String path;

    public BitmapLoaderTask(FlipViewerActivity flipViewerActivity) {
        this.activity = flipViewerActivity;
    }

    private Bitmap loadBitmap(String... paths) {
        this.path = paths[0];
        Bitmap bitmap = null;
        try {
            switch (this.index) {
                case 0:
                    FlipViewerActivity.setPrevBackBitmap(this.activity, FlipViewerActivity.loadResizedBitmap(this.path));
                    bitmap = FlipViewerActivity.getPrevBackBitmap(this.activity);
                    break;
                case 1:
                    FlipViewerActivity.setPrevFrontBitmap(this.activity, FlipViewerActivity.loadResizedBitmap(this.path));
                    bitmap = FlipViewerActivity.getPrevFrontBitmap(this.activity);
                    break;
                case 2:
                    FlipViewerActivity.setMidBackBitmap(this.activity, FlipViewerActivity.loadResizedBitmap(this.path));
                    bitmap = FlipViewerActivity.getMidBackBitmap(this.activity);
                    break;
                case 3:
                    FlipViewerActivity.setMidFrontBitmap(this.activity, FlipViewerActivity.loadResizedBitmap(this.path));
                    bitmap = FlipViewerActivity.getMidFrontBitmap(this.activity);
                    break;
                case 4:
                    FlipViewerActivity.setNextBackBitmap(this.activity, FlipViewerActivity.loadResizedBitmap(this.path));
                    bitmap = FlipViewerActivity.getNextBackBitmap(this.activity);
                    break;
                case 5:
                    FlipViewerActivity.setNextFrontBitmap(this.activity, FlipViewerActivity.loadResizedBitmap(this.path));
                    bitmap = FlipViewerActivity.getNextFrontBitmap(this.activity);
                    break;
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // execute(path) passes an Object[]: only its first element, the path, is read.
        return loadBitmap((String) params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread whether or not loading succeeded, so a failed load still counts
        // toward the total. Example: with preload count 2, the first task moves the count from 0
        // to 1 and the second from 1 to 2, which matches, resets it to 0 and calls finishFlip.
        FlipViewerActivity.setLoadedCount(this.activity, FlipViewerActivity.getLoadedCount(this.activity) + 1);
        if (FlipViewerActivity.getPreloadCount(this.activity) == FlipViewerActivity.getLoadedCount(this.activity)) {
            FlipViewerActivity.setLoadedCount(this.activity, 0);
            this.activity.finishFlip();
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    public final void setIndex(int i) {
        this.index = i;
    }
}
