package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.calralix.the.camera.UploadStatusActivity;

public final class QueueItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Package-private so RemoveFileClickListener can reach the activity through it.
	 */
	UploadStatusActivity activity;

	public QueueItemClickListener(UploadStatusActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// Only pending items, flagged "yes", can be removed, and other taps do nothing. Position
		// indexes the pending flags, titles and item ids, so these lists must stay aligned.
		if (UploadStatusActivity.getPendingFlags(activity).get(position).equals("yes")) {
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(UploadStatusActivity.getContext(activity))
					.create();
			alertDialog.setTitle("remove file from queue");
			alertDialog.setMessage(UploadStatusActivity.getTitles(activity).get(position) + " ?");
			alertDialog.setButton2("ok", new RemoveFileClickListener(this, position));
			alertDialog.setButton3("no", new NoOpClickListener());
			alertDialog.show();
		}
	}
}
