package unnamed;

import android.content.DialogInterface;

/**
 * Empty handler for a button that needs no action of its own.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
