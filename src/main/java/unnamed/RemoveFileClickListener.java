/*
 * Handles the ok button of the remove-from-queue dialog for one list position. It cancels the
 * upload flags for that item's id in the upload history and refreshes the list. If the upload
 * service is running, it also stops the service and unbinds from it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.calralix.the.camera.UploadService;
import com.calralix.the.camera.UploadStatusActivity;

final class RemoveFileClickListener implements DialogInterface.OnClickListener {

	private QueueItemClickListener parent;
	private final int position;

	RemoveFileClickListener(QueueItemClickListener parent, final int position) {
		super();
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Toast
				.makeText(parent.activity.getApplicationContext(),
						"stopping upload process for removing file",
						Toast.LENGTH_SHORT).show();
		// The position was fixed when the dialog was built, so it must still index the item-id
		// list when ok is pressed.
		if (UploadStatusActivity.checkServiceRunning(parent.activity) != true) {
			UploadStatusActivity.getUploadHistory(parent.activity).cancelUploadFlags(
					UploadStatusActivity.getItemIds(parent.activity).get(position).longValue());
			parent.activity.refreshList();
		} else {
			UploadStatusActivity.getUploadHistory(parent.activity).cancelUploadFlags(
					UploadStatusActivity.getItemIds(parent.activity).get(position).longValue());
			parent.activity.refreshList();

			Intent i = new Intent(parent.activity.getApplicationContext(),
					UploadService.class);

			parent.activity.stopService(i);
			parent.activity.unbindFromService();
		}
	}
}
