/*
 * Binder subclass that adds nothing and inherits all of its behaviour from Binder.
 */
package unnamed;

import android.os.Binder;

public final class EmptyBinder extends Binder
{
}
