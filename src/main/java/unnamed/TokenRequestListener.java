/*
 * Receives the result of an asynchronous Facebook request for PreferencesActivity. Only a
 * completed request has an effect, and only in debug mode: the access token and expiry are cleared
 * both on the given Facebook object and in stored preferences. The four failure callbacks have
 * empty bodies, so errors are dropped.
 */
package unnamed;

import com.calralix.the.camera.PreferencesActivity;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public final class TokenRequestListener implements AsyncFacebookRunner.RequestListener {
    private final Facebook tokenStore;
	private PreferencesActivity activity;

    public TokenRequestListener(PreferencesActivity activity, Facebook tokenStore) {
        super();
        this.activity = activity;
        this.tokenStore = tokenStore;
    }

    @Override
    public final void onComplete(String response, Object state) {
        // The response and state are not read; only the debug flag decides whether anything is
        // cleared.
        if (PreferencesActivity.isDebugMode(activity)) {
            tokenStore.setAccessToken(null);
            tokenStore.setAccessExpires(0L);
            PreferencesActivity.clearStringPreference(activity, "access_token");
            PreferencesActivity.resetLongPreference(activity, "access_expires");
        }
    }

    @Override
    public final void onFileNotFoundException(FileNotFoundException e, Object state) {
    }

    @Override
    public final void onMalformedURLException(MalformedURLException e, Object state) {
    }

    @Override
    public final void onIOException(IOException e, Object state) {
    }

    @Override
    public final void onFacebookError(FacebookError e, Object state) {
    }

}
