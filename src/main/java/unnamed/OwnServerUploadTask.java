/*
 * Uploads a front and back image as one multipart POST to the UploadService site url, along with
 * caption, device, queue-id, display and location fields, then reports the outcome. doInBackground
 * builds and sends the request and stores the result in the service's own-server flag. On success
 * it also stores the page url, public hash and front path in the upload queue. onPostExecute then
 * reads that flag on the main thread, updates the item's flags, sends "own server success" or "own
 * server failure" and calls processNextStep. All state is shared through the service, and queue
 * entries are keyed by its current image path.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.calralix.the.camera.UploadService;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * executed when uploading picture toward own server.
 */
public final class OwnServerUploadTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Package-private so ProgressMultipartEntity can reach the service when it wraps the output
	 * stream.
	 */
	UploadService service;

	/**
	 * Every input and result below is read from or written to this service, including the post
	 * object, so a second task on the same service would replace the first task's post.
	 */
	public OwnServerUploadTask(UploadService service) {
		super();
		this.service = service;
	}

	/**
	 * AsyncTask runs this on a worker thread, so the blocking network call in upload stays off the
	 * main thread. The params are ignored.
	 */
	@Override
	protected Object doInBackground(final Object... params) {
		return upload();
	}

	/**
	 * Builds one multipart post with both images and the item's metadata, sends it, and stores the
	 * outcome in the service's own-server flag. It always returns "executed", so onPostExecute
	 * reads the result from the service, not from the return value.
	 */
	private String upload() {
		// A new post object is made for each upload and kept on the service, so the entity set
		// below goes on the same request that gets executed.
		UploadService.setServerPost(service, new HttpPost(UploadService.getSiteUrl()));

		try {
			// Both paths come from the service and are not checked here. A missing file shows up
			// as an IOException while the body is written, and that counts as a failed upload.
			File frontImageFile = new File(UploadService.getFrontImagePath(service));

			File backImageFile = new File(UploadService.getBackImagePath(service));

			// Wraps the entity so that writing the body reports progress through the service.
			MultipartEntity mpEntity = new ProgressMultipartEntity(this);
			// Both images are labelled image/jpeg whatever the files hold.
			FileBody frontImage = new FileBody(frontImageFile, "image/jpeg");
			FileBody backImage = new FileBody(backImageFile, "image/jpeg");
			mpEntity.addPart("front_image", frontImage);
			mpEntity.addPart("back_image", backImage);
			// The CSRF token and session id are read straight from the service's fields as they
			// stand when the task runs.
			mpEntity.addPart("csrfmiddlewaretoken", new StringBody(service.csrfToken));
			mpEntity.addPart("sessionid", new StringBody(service.sessionId));
			mpEntity.addPart("description", new StringBody(UploadService.getCaption(service)));
			// A missing device or os preference is sent as the literal "error" rather than left
			// out.
			mpEntity.addPart("device_hardware", new StringBody(UploadService
					.getPreferences().getString("device", "error")));
			mpEntity.addPart("device_os", new StringBody(UploadService.getPreferences()
					.getString("os", "error")));

			// Placeholder id. If building the queue id below throws, this is the only device_id
			// part added.
			mpEntity.addPart("device_id", new StringBody("-"));

			try {
				// The four queue flags become four characters in order first to fourth. For
				// example true, false, false, true gives "1001". That is then prefixed with the id
				// prefix, the id number and a dash, so prefix "A" and number 42 give "A42-1001".
				String idQueueItem = "";
				if (UploadService.getUploadQueue(service).isUploadFacebook()) {
					idQueueItem = "1";
				} else {
					idQueueItem = "0";
				}

				if (UploadService.getUploadQueue(service).isUploadTwitter()) {
					idQueueItem = idQueueItem + "1";
				} else {
					idQueueItem = idQueueItem + "0";
				}
				if (UploadService.getUploadQueue(service).isUploadTumblr()) {
					idQueueItem = idQueueItem + "1";
				} else {
					idQueueItem = idQueueItem + "0";
				}
				if (UploadService.getUploadQueue(service).isUploadEmail()) {
					idQueueItem = idQueueItem + "1";
				} else {
					idQueueItem = idQueueItem + "0";
				}
				idQueueItem = UploadService.getUploadQueue(service).getTimestamp()
						+ Long.toString(UploadService.getUploadQueue(service).getCurrentId()) + "-"
						+ idQueueItem;
				// An id longer than 100 characters is cut to its first 99 characters.
				if (idQueueItem.length() > 100) {
					idQueueItem = idQueueItem.substring(0, 99);
				}
				mpEntity.addPart("device_id",
						new StringBody(idQueueItem));
			} catch (Exception e) {

			}

			// Display option "1" gives "FBA", "0" and "2" give "BFA", and any other value sends an
			// empty display_order.
			String displayOptions = "";
			if (UploadService.getDisplayOption(service).equals("1")) {
				displayOptions = "FBA";
			}
			if (UploadService.getDisplayOption(service).equals("0")) {
				displayOptions = "BFA";
			}
			if (UploadService.getDisplayOption(service).equals("2")) {
				displayOptions = "BFA";
			}

			// display_order is always sent, even when it is empty.
			mpEntity.addPart("display_order", new StringBody(displayOptions));

			// published is always the constant "SU".
			mpEntity.addPart("published", new StringBody("SU"));

			// mimic_mode and public are added only when on. When off, the part is left out rather
			// than sent with another value.
			if (UploadService.getPreferences().getBoolean("mimicmode", false)) {
				mpEntity.addPart("mimic_mode", new StringBody("on"));
			}
			if (UploadService.getUploadQueue(service).isPublic()) {
				mpEntity.addPart("public", new StringBody("on"));
			}
			// Location is sent only when both values are non-null and the longitude is non-empty.
			// The altitude may still be an empty string.
			if (UploadService.getUploadQueue(service).getLongitude() != null
					&& UploadService.getUploadQueue(service).getLatitude() != null) {
				if (UploadService.getUploadQueue(service).getLongitude().length() > 0) {
					mpEntity.addPart("location_longtitude", new StringBody(UploadService
							.getUploadQueue(service).getLongitude()));
					mpEntity.addPart("location_altitude", new StringBody(UploadService
							.getUploadQueue(service).getLatitude()));
				}
			}
			// the tags are read but not sent
			UploadService.getUploadQueue(service).getTags().length();

			// The entity goes on the post stored in the service, which is the same object executed
			// below.
			UploadService.getServerPost(service).setEntity(mpEntity);
			try {
				// Waits half a second before sending. An interrupt only prints the trace, and the
				// post still goes out.
				Thread.sleep(500);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			// Uses the shared client from UploadService and blocks until the whole multipart body
			// is written and a response comes back.
			HttpResponse response = UploadService.getHttpClient().execute(
					UploadService.getServerPost(service));

			// Reads the whole reply into a string, which consumes the entity.
			String response_str = EntityUtils.toString(response.getEntity());
			JSONObject jsonpreview_result;
			String preview_path = "";
			boolean bUploadResult = false;
			// Expects an "upload" boolean and post_data[0].fields holding "public_hash" and
			// "front_image". A missing key or unparsable body leaves bUploadResult false, which
			// counts as failure. The page url may already have been set when a later key is
			// missing.
			try {

				jsonpreview_result = new JSONObject(response_str);

				JSONArray jsonPostData = jsonpreview_result
						.getJSONArray("post_data");
				JSONObject json_data0 = jsonPostData.getJSONObject(0);
				JSONObject fields = json_data0.getJSONObject("fields");
				UploadService.setPageUrl(service, fields.getString("public_hash"));
				preview_path = fields.getString("front_image");

				if (UploadService.isDebugEnabled()) {
					Log.i("UploadService", "FRONT!!:" + preview_path);
				}
				bUploadResult = jsonpreview_result.getBoolean("upload");

			} catch (JSONException e) {

				e.printStackTrace();
			}
			if (UploadService.isDebugEnabled()) {
				Log.i("UploadService", "Hash: "
						+ UploadService.getPageUrl(service));
			}
			// The HTTP status code is not read. The outcome comes from the JSON "upload" value
			// alone.
			if (bUploadResult != true) {
				Log.w("UploadService", "Server Response: 403 Forbidden or Error.");
				UploadService.setOwnServerOk(service, false);
			} else {
				if (UploadService.isDebugEnabled()) {
					Log.i("UploadService", "Upload - Erfolg.");
				}
				UploadService.setOwnServerOk(service, true);
				// These entries are keyed by the current image path. The preview path is stored
				// only when it is non-empty.
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "twosidez", true);
				UploadService.getUploadQueue(service).setPublicHash(
						UploadService.getImagePath(service), UploadService
								.getPageUrl(service));
				if (preview_path.length() > 0) {

					UploadService.getUploadQueue(service).setPathToFront(
							UploadService.getImagePath(service), preview_path);
				}

			}

		} catch (ClientProtocolException e) {
			// A failed request or IO error counts as a failed upload. onPostExecute still runs.
			UploadService.setOwnServerOk(service, false);

		} catch (IOException e) {

			UploadService.setOwnServerOk(service, false);
		}

		return "executed";
	}

	/**
	 * Nothing needs preparing on the main thread before the upload.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(final Object result) {
		// Runs on the main thread. Both branches clear upload_it and continue with the next step,
		// so a failed own-server upload does not stop the queue. Only success carries the page
		// url, under "url".
		if (UploadService.isOwnServerOk(service)) {
			Intent intent = new Intent();
			final Bundle data = new Bundle();
			data.putString("url", UploadService.getPageUrl(service));

			intent.putExtras(data);

			// Receivers match on these plain action strings, "own server success" and "own server
			// failure", exactly.
			intent.setAction("own server success");
			service.sendBroadcast(intent);
			// twosidezerror is set to false here and to true in the failure branch, so it holds
			// the latest own-server outcome for the item.
			UploadService.getUploadQueue(service).setFlag(UploadService.getImagePath(service),
					"upload_it", false);
			UploadService.getUploadQueue(service).setFlag(UploadService.getImagePath(service),
					"twosidezerror", false);


			// processNextStep is called last, after the flags and the broadcast, so the next step
			// sees this item's updated flags.
			service.processNextStep();
		} else {
			UploadService.getUploadQueue(service).setFlag(UploadService.getImagePath(service),
					"upload_it", false);
			UploadService.getUploadQueue(service).setFlag(UploadService.getImagePath(service),
					"twosidezerror", true);

			Intent intent = new Intent();
			intent.setAction("own server failure");
			service.sendBroadcast(intent);

			service.processNextStep();
		}

	}

}
