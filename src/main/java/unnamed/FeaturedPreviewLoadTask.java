/*
 * Downloads FeaturedActivity's preview images as a pair. A first task loads the front view, and
 * its onPostExecute starts a second task for the back view, whose completion reveals both previews
 * and ends navigation. Which half a finishing task is comes only from the activity's front-loaded
 * flag, not from the task itself. Each task decodes the image straight from the URL stream on a
 * background thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calralix.the.camera.FeaturedActivity;
import com.calralix.the.camera.R;

import java.net.URL;

public final class FeaturedPreviewLoadTask extends AsyncTask<String, Void, Bitmap> {


	private FeaturedActivity activity;
	private ImageView imageView;

	public FeaturedPreviewLoadTask(FeaturedActivity activity,ImageView imageView) {
		this.activity=activity;
		this.imageView = imageView;

	}


	@Override
	protected final Bitmap doInBackground(String... args) {




		Bitmap bitmap = null;
		try {

			
			URL url = new URL(args[0]);
			bitmap = BitmapFactory.decodeStream(url.openStream());

		} catch (Exception e) {
			// Log exception
			Log.e("Error", e.getMessage());
			e.printStackTrace();
			// Navigation is cleared here on the background thread, before the result reaches the
			// main thread.
			FeaturedActivity.setNavigating(activity, false);
		}

		// A failed download returns null. onPostExecute still runs, clears the image and continues
		// the front-then-back chain.
		return bitmap;

	}

	@Override
	protected final void onPostExecute(Bitmap result) {
		// first call shows the front image and starts loading the back one


		if (!FeaturedActivity.isFrontLoaded(activity)) {
			// A null result empties the front view.
			imageView.setImageBitmap(result);
			
			FeaturedActivity.setFrontLoaded(activity, true);
			// A new task is needed because an AsyncTask can execute only once. It is kept on the
			// activity so a swipe can cancel it.
			FeaturedActivity.setPreviewTaskBack(activity, new FeaturedPreviewLoadTask(activity, (ImageView) activity.findViewById(R.id.previewViewBack)));
			FeaturedActivity.getPreviewTaskBack(activity).execute(FeaturedActivity.getBackUrl(activity));


		}
		else {
			imageView.setImageBitmap(result);
			FeaturedActivity.getFrontPreview(activity).setVisibility(View.VISIBLE);
			FeaturedActivity.getBackPreview(activity).setVisibility(View.VISIBLE);
			// Resetting the flag makes the next page start again with its front image.
			FeaturedActivity.setFrontLoaded(activity, false );
			activity.setProgressVisible(false);
			FeaturedActivity.setNavigating(activity, false);
		}

		// Runs after either half, so flipping is unlocked while the back image is still loading.
		FeaturedActivity.setFlipLocked(activity, false);
	}


}
