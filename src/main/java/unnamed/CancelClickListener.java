package unnamed;

import android.content.DialogInterface;

/**
 * Empty handler for a button whose click needs no action.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
