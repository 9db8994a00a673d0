package unnamed;

import android.content.DialogInterface;

// no operation listener for DialogInterface.OnClickListener
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Ignores the click; dialog and which are unused.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
