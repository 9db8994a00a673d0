/*
 * Logs each URL the WebView is about to navigate to under the tag "REQUEST URL", then returns
 * false so the WebView loads it itself.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoggingWebViewClient extends WebViewClient {

	private LoggingWebViewClient() {}

	public LoggingWebViewClient(byte unused) {
		this();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("REQUEST URL", url);
		return false;
	}
}
