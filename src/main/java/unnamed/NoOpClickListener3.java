package unnamed;

import android.content.DialogInterface;

// No operation listener
public final class NoOpClickListener3 implements DialogInterface.OnClickListener {

	/**
	 * The dialog dismisses itself after a button click, so nothing more is needed here.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
	
}
