/*
 * Shows one fixed web page in a WebView that is built in code and added to a layout container,
 * with JavaScript, pop-up windows and zoom turned on. A second "child" WebView can be recorded
 * through the static setter. Back presses close that child before they leave the activity. The
 * static accessors give other classes, such as the web clients attached here, access to the
 * private views and state.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.LoggingWebViewClient;
import unnamed.PopupWebChromeClient;

public class LikeActivity extends Activity {
	private Activity activity;
	private String url = "https://photostamp.example/public_post/phucQlxurXCADZcQTEmLX_i2mnPhVi_G4QQ5y35tjZU/";
	private WebView webView;
	private RelativeLayout webViewContainer;
	private WebView childWebView = null;

	@Override
	public void onBackPressed() {
		// The child is removed only when the container holds exactly two views, the main WebView
		// and one added later, so the last child is taken to be the child view.
		if (childWebView != null
				&& webViewContainer.getChildCount() == 2) {
			childWebView.stopLoading();
			webViewContainer.removeViewAt(webViewContainer.getChildCount() - 1);
			// Destroying the view after removing it releases its resources, and clearing the field
			// lets the next back press fall through to the default behaviour.
			childWebView.destroy();
			childWebView = null;

			if (webView.getVisibility() == View.GONE) {
				webView.setVisibility(View.VISIBLE);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_likeweb);

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		webViewContainer = (RelativeLayout) findViewById(R.id.webviewLikeRel);

		activity = this;
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new LoggingWebViewClient((byte) 0));
		webView.setWebChromeClient(new PopupWebChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// With multiple windows supported, window.open requests reach the chrome client's
		// onCreateWindow instead of loading in this view.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setSupportZoom(true);
		 webView.getSettings().setBuiltInZoomControls(true);
		webViewContainer.addView(webView);

		webView.loadUrl(url);

	}

	public static Activity getActivity(LikeActivity activity) {
		return activity.activity;
	}

	public static WebView getChildWebView(LikeActivity activity) {
		return activity.childWebView;
	}

	public static RelativeLayout getWebViewContainer(
			LikeActivity activity) {
		return activity.webViewContainer;
	}

	public static WebView getWebView(LikeActivity activity) {
		return activity.webView;
	}

	public static void setChildWebView(LikeActivity activity, WebView webView) {
		activity.childWebView = webView;

	}

}
