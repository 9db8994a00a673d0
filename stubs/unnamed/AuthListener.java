// Stand-in for the old Facebook Android SDK's listener of the login dialog.
package unnamed;

import android.os.Bundle;

public interface AuthListener {

	void onComplete(Bundle values);

	void onError(SessionException e);

	void onAuthError(AuthException e);

	void onCancel();

}
