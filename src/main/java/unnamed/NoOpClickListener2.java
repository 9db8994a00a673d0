package unnamed;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; whether the dialog closes is up to the dialog.
 */
public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
