/*
 * Runs the service's Tumblr upload off the main thread, then records the outcome for the current
 * image path on the main thread. The outcome is read from the service's Tumblr-ok state, not from
 * the background result, which is always the fixed string.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calralix.the.camera.UploadService;

import java.io.UnsupportedEncodingException;

/**
 * executed when uploading to tumblr.
 */

public final class TumblrPostTask extends AsyncTask<Object, Object, Object> {
	private UploadService service;

	public TumblrPostTask(UploadService service) {
		super();
		this.service = service;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return postToTumblr();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(final Object result) {
		if (UploadService.isTumblrOk(service)) {
			UploadService.getUploadQueue(service).setFlag(
					UploadService.getImagePath(service), "upload_tumblr", false);
			UploadService.getUploadQueue(service).setFlag(
					UploadService.getImagePath(service), "tumblrerror", false);

			Intent intent = new Intent();
			intent.setAction("tumblr success");
			service.sendBroadcast(intent);
			service.processNextStep();
		} else {
			// If the service is destroyed, a failure changes no flags, sends nothing and starts no
			// next step. A success is handled without this check.
			if (!UploadService.isDestroyed(service)) {
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "upload_tumblr", false);
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "tumblrerror", true);


				Intent intent = new Intent();
				intent.setAction("tumblr failure");
				service.sendBroadcast(intent);
				service.processNextStep();
			}
		}

	}

	private String postToTumblr() {
		// Any exception from the upload is caught here, so the background step always returns and
		// onPostExecute still runs.
		try {

			try {
				service.uploadToTumblr();
			} catch (UnsupportedEncodingException e) {
				if (UploadService.isDebugEnabled()) {
					Log.w("UploadService", "tumblr post exception");
				}
			}

		} catch (Exception e) {

		}
		return "Executed";
	}
}
