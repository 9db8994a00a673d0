/*
 * Dialog click handler bound to ShareActivity; neither the dialog nor the button index is read, so
 * it acts the same from whichever button it is attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.calralix.the.camera.ShareActivity;

public final class CaptionCancelListener implements DialogInterface.OnClickListener {
	private ShareActivity activity;

	public CaptionCancelListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Leaves the caption untouched and goes straight to the upload options.
		activity.showUploadOptions();
	}
}
