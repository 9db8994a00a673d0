/*
 * Handles the outcome of the Facebook login dialog for ShareActivity. Success stores the access
 * token and expiry in preferences and, when the network is up, starts a profile fetch if the
 * stored Facebook data is absent or too short. Errors show a toast and then, like cancel, call
 * showShareOptions(0).
 */
package unnamed;

import android.os.Bundle;
import android.widget.Toast;

import com.calralix.the.camera.ShareActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public final class LoginResultListener implements Facebook.DialogListener {
	private ShareActivity activity;

    public LoginResultListener(ShareActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public final void onComplete(Bundle values) {
    	//add access_token and access_expires values to Preferences store
    	ShareActivity.saveStringPref(activity, "access_token", ShareActivity.getFacebook(activity).getAccessToken());
		ShareActivity.saveLongPref(activity, "access_expires", ShareActivity.getFacebook(activity).getAccessExpires());
		// fetch the profile if none is stored yet
		try {
			// Any exception from the network check, the query or starting the task is swallowed,
			// leaving the saved token in place with no message.
			if (activity.isNetworkAvailable()) {
				// Null is tested first so length() runs only on a stored value; for example,
				// stored data of 3 characters is under 5 and triggers a fetch.
				if (ShareActivity.getUploadStore(activity).queryFbData() == null) {
					new FacebookProfileTask(activity).execute(new String[0]);
				} else if (ShareActivity.getUploadStore(activity).queryFbData().length() < 5) {
					new FacebookProfileTask(activity).execute(new String[0]);
				}
			}
		} catch (Exception e) {
			// do nothing
		}
	}

    @Override
    public final void onFacebookError(FacebookError e) {
        Toast.makeText(activity.getApplicationContext(), "ERROR during facebook login", Toast.LENGTH_SHORT).show();
		activity.showShareOptions(0);
    }

    @Override
    public final void onCancel() {
        activity.showShareOptions(0);
    }

	@Override
	public final void onError(DialogError e) {
		Toast.makeText(activity.getApplicationContext(), "ERROR during facebook login", Toast.LENGTH_SHORT).show();
		activity.showShareOptions(0);
	}
}
