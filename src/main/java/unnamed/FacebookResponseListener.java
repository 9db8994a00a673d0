/*
 * Handles the reply to a Facebook upload of the image the upload service is working on. If the
 * reply parses as JSON, it counts as success: a broadcast carries the page URL, the service's
 * Facebook-ok state and the queue flags for the image path are set, and the service moves on. A
 * parse failure or a FacebookError is recorded as a failure. Both the success path and the handled
 * failure paths end in processNextStep.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calralix.the.camera.UploadService;
import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * reacts to the response of facebook.
 */

public final class FacebookResponseListener extends BaseFacebookListener {
	private UploadService service;

	public FacebookResponseListener(UploadService service) {
		super();
		this.service = service;
	}

	@Override
	public void onComplete(final String responseString, final Object state) {
		try {
			// This check only adds a broadcast, which the status screen shows as a hint to log off
			// and on again. Parsing still goes on below, and the parse alone decides success or
			// failure.
			if (responseString.toString().contains(
					"Error validating access token")) {
				Intent intent = new Intent();
				intent.setAction("manyUploadErrors");
				service.sendBroadcast(intent);
			}

			try {

				JSONObject jsonpreview_result = new JSONObject(responseString
						.toString());

				Intent intent = new Intent();
				final Bundle data = new Bundle();
				data.putString("url", UploadService.getPageUrl(service));

				intent.putExtras(data);
				intent.setAction("facebook success");
				service.sendBroadcast(intent);


				// On success, facebook is set and both upload_facebook and facebookerror are
				// cleared for the current image path.
				UploadService.setFacebookOk(service, true);
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "facebook", true);
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "upload_facebook", false);
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "facebookerror", false);
				service.processNextStep();

			} catch (JSONException e) {
				Log.w("UploadService", "leider Facebook upload Error");
				e.printStackTrace();

				// On failure, upload_facebook is cleared and facebookerror is set. The item stops
				// being pending but keeps an error mark.
				service.reportFacebookFailure();
				UploadService.setFacebookOk(service, false);
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "upload_facebook", false);
				UploadService.getUploadQueue(service).setFlag(
						UploadService.getImagePath(service), "facebookerror", true);

				service.processNextStep();

			}

		} catch (FacebookError x) {
			if (UploadService.isDebugEnabled()) {
				Log.w("Facebook-Example",
						"Facebook Error: " + x.getMessage());
			}
			

			service.reportFacebookFailure();
			
			UploadService.setFacebookOk(service, false);
			UploadService.getUploadQueue(service).setFlag(
					UploadService.getImagePath(service), "upload_facebook", false);
			UploadService.getUploadQueue(service).setFlag(
					UploadService.getImagePath(service), "facebookerror", true);

			service.processNextStep();

		}
	}

}
