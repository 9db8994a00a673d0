package unnamed;

import com.calralix.the.camera.PreferencesActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callback for a token request. Every error callback is empty, so a failure leaves the stored
 * token as it was.
 */
public final class TokenRequestListener implements RequestCallback {
    private final FacebookSession tokenStore;
	private PreferencesActivity activity;

    public TokenRequestListener(PreferencesActivity activity, FacebookSession tokenStore) {
        super();
        this.activity = activity;
        this.tokenStore = tokenStore;
    }

    @Override
    public final void onSuccess(String response) {
        // The in-memory token, its expiry and both stored prefs are cleared only when debug is
        // enabled.
        if (PreferencesActivity.isDebugMode(activity)) {
            tokenStore.setAccessToken(null);
            tokenStore.setAccessExpires(0L);
            PreferencesActivity.clearStringPreference(activity, "access_token");
            PreferencesActivity.resetLongPreference(activity, "access_expires");
        }
    }

    @Override
    public final void onFileNotFound(FileNotFoundException e) {
    }

    @Override
    public final void onMalformedUrl(MalformedURLException e) {
    }

    @Override
    public final void onIoError(IOException e) {
    }

    @Override
    public final void onError(SessionException e) {
    }

}
