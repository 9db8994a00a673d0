/*
 * On any dialog button, stores false under "upload_it" for ShareActivity's current motif path,
 * then calls launchUpload, so the flag is written before launchUpload runs.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class UploadDisableListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public UploadDisableListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ShareActivity.getUploadStore(activity).setStatus(ShareActivity.getMotifPath(activity), "upload_it", false);
		activity.launchUpload();
	}
}
