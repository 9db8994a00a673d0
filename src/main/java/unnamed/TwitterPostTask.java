/*
 * Runs the service's Twitter upload in the background. Then, on the main thread, it sets the queue
 * flags for the current image path, broadcasts twitter success or failure, and moves the service
 * to its next step. An exception during the upload clears the service's Twitter-ok state before
 * that state is checked.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calralix.the.camera.UploadService;

/**
 * executed when uploading to twitter
 */

public final class TwitterPostTask extends AsyncTask<Object, Object, Object> {
	private UploadService service;

	public TwitterPostTask(UploadService service) {
		super();
		this.service = service;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return postToTwitter();
	}

	private String postToTwitter() {

		try {
			service.uploadToTwitter();
		} catch (Exception e) {
			Log.e("UploadService", "Error while trying to post to Twitter");
			UploadService.clearTwitterOk(service);
		}
		return "executed";
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(final Object result) {
		// Both branches clear upload_twitter. Only twittererror differs: false on success, true on
		// failure.
		if (UploadService.isTwitterOk(service)) {

			UploadService.getUploadQueue(service).setFlag(
					UploadService.getImagePath(service), "upload_twitter", false);
			UploadService.getUploadQueue(service).setFlag(UploadService.getImagePath(service),
					"twittererror", false);
			Intent intent = new Intent();
			intent.setAction("twitter success");
			service.sendBroadcast(intent);

			service.processNextStep();

		} else {
			UploadService.getUploadQueue(service).setFlag(
					UploadService.getImagePath(service), "upload_twitter", false);
			UploadService.getUploadQueue(service).setFlag(UploadService.getImagePath(service),
					"twittererror", true);
			Intent intent = new Intent();
			intent.setAction("twitter failure");
			service.sendBroadcast(intent);

			service.processNextStep();
		}
	}

}
