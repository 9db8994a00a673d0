/*
 * When the dialog button is pressed, copies the text field into ShareActivity's caption. If the
 * length is in range, it stores the caption through the upload store as the description of the
 * current motif, then moves on to the upload options.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.calralix.the.camera.ShareActivity;

public final class CaptionOkListener implements DialogInterface.OnClickListener {
	/**
	 * Read only at click time, so the text present at that moment is used.
	 */
	private final EditText messageInput;
	private ShareActivity activity;
	
	public CaptionOkListener(ShareActivity activity, EditText messageInput)
	{
		this.activity = activity;
		this.messageInput = messageInput;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{

		ShareActivity.setCaption(activity, messageInput.getText().toString());
		
		// Only captions of 1 to 143 characters are stored for the motif. An empty caption or one
		// of 144 or more stays on the activity but is not stored.
		if (ShareActivity.getCaption(activity).length() < 144 && ShareActivity.getCaption(activity).length() > 0) {
			if (ShareActivity.getCaption(activity).length() > 144) {
				ShareActivity.setCaption(activity, ShareActivity.getCaption(activity).substring(0, 143));
			}

			ShareActivity.getUploadStore(activity).setDescription(ShareActivity.getMotifPath(activity), ShareActivity.getCaption(activity));
		}
		
		// Upload options follow whether or not the caption was stored.
		activity.showUploadOptions();
	}

}
