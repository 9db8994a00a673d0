/*
 * Decodes the base image and its overlay on a background thread and stores both bitmaps on the
 * PhotoShareActivity. Then, on the UI thread, it asks the activity to build its preview.
 * setupPreview can rely on both bitmaps being set, because AsyncTask runs onPostExecute only after
 * doInBackground returns.
 */
package unnamed;

import android.os.AsyncTask;

import com.calralix.the.camera.PhotoShareActivity;

/**
 * Loads the base and overlay images into the activity off the UI thread, then builds the preview.
 */
public final class PhotoShareLoadTask extends AsyncTask<Object, Void, Object> {
	private String imagePath;
	private String overlayImagePath;
	private PhotoShareActivity activity;

	public PhotoShareLoadTask(PhotoShareActivity activity, String imagePath, String overlayImagePath) {
		super();
		this.activity = activity;
		this.imagePath = imagePath;
		this.overlayImagePath = overlayImagePath;
	}

	// load both images scaled down in the background
	@Override
	protected final Object doInBackground(final Object... args) {
		// Both bitmaps are decoded at 480 by 640 and stored on the activity from the background
		// thread.
		PhotoShareActivity.setBaseBitmap(activity, PhotoShareActivity.decodeScaledBitmap(imagePath, 480, 640));
		// The overlay is decoded after the base image, so a slow overlay decode delays the
		// preview.
		PhotoShareActivity.setOverlayBitmap(activity, PhotoShareActivity.decodeScaledBitmap(overlayImagePath, 480, 640));
		return "Executed";
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// Runs on the UI thread. Any exception from building the preview is caught and ignored.
		try {
			activity.setupPreview();
		} catch (Exception e) {
		}
	}

	@Override
	protected final void onPreExecute() {
		// do nothing
	}
}
