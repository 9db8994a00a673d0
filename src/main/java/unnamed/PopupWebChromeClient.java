/*
 * Turns window-open requests from the page in LikeActivity's WebView into an in-place popup. A
 * child WebView is created and shown in the same container while the main WebView is hidden.
 * Closing removes the child and shows the main WebView again. Progress callbacks drive the
 * activity's progress bar.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calralix.the.camera.LikeActivity;

public final class PopupWebChromeClient extends WebChromeClient {
	private LikeActivity activity;
	
	public PopupWebChromeClient(LikeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// create child WebView
		LikeActivity.setChildWebView(activity, new WebView(activity));
		LikeActivity.getChildWebView(activity).getSettings().setJavaScriptEnabled(true);
		LikeActivity.getChildWebView(activity).getSettings().setSupportZoom(true);
		LikeActivity.getChildWebView(activity).getSettings().setBuiltInZoomControls(true);
		LikeActivity.getChildWebView(activity).setWebViewClient(new LoggingWebViewClient((byte) 0));
		// Reusing this client lets the child open its own popups and close itself through
		// onCloseWindow.
		LikeActivity.getChildWebView(activity).setWebChromeClient(this);
		LikeActivity.getChildWebView(activity).setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT));

		// add the new (child) WebView and attach it to the transport object
		LikeActivity.getWebViewContainer(activity).addView(LikeActivity.getChildWebView(activity));
		LikeActivity.getChildWebView(activity).requestFocus();
		LikeActivity.getWebView(activity).setVisibility(View.GONE);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		// The child must be set on the transport before the message is sent, because sending it
		// hands the new window to the WebView that asked for it.
		transport.setWebView(LikeActivity.getChildWebView(activity));
		resultMsg.sendToTarget();

		return true;
	}
	
	@Override
    public final void onProgressChanged(WebView view, int progress) {
        // show progress while loading 
		LikeActivity.getActivity(activity).setProgress(progress * 100);
    }
	
	@Override
	public final void onCloseWindow(WebView window) {
	// remove the child WebView and show the original again to close the popup
		LikeActivity.getWebViewContainer(activity).removeViewAt(LikeActivity.getWebViewContainer(activity).getChildCount() - 1);
		LikeActivity.setChildWebView(activity, null);
		LikeActivity.getWebView(activity).setVisibility(View.VISIBLE);
		LikeActivity.getWebView(activity).requestFocus();
	}
}
