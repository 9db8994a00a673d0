/*
 * Watches page loads in the Tumblr authorisation web view and hides the progress layout after
 * every load. When a loaded URL contains "oauth_verifier", it copies that query parameter into the
 * activity's launch intent. It then returns the intent as an OK result and closes the activity.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calralix.the.camera.TumblrWebActivity;

public final class TumblrPageClient extends WebViewClient
{
	private TumblrWebActivity activity;
	
	public TumblrPageClient(TumblrWebActivity activityRef)
	{
		super();
		
		this.activity = activityRef;
	}
	
	@Override
    public final void onPageFinished(WebView view, String url)
    {
		TumblrWebActivity.getProgressLayout(this.activity).setVisibility(LinearLayout.GONE);
		
		if(url.contains("oauth_verifier"))
		{
			Uri urlUri = Uri.parse(url);
			String oauthVerifier = urlUri.getQueryParameter("oauth_verifier");
			TumblrWebActivity.getLaunchIntent(this.activity).putExtra("oauth_verifier", oauthVerifier);
			
			this.activity.setResult(Activity.RESULT_OK, TumblrWebActivity.getLaunchIntent(this.activity));
			this.activity.finish();
		}
    }
}
