/*
 * Watches page loads in the Twitter authorisation web view and hides the progress layout after
 * every load. Loading ends once the URL reaches the configured callback address.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calralix.the.camera.R;
import com.calralix.the.camera.TwitterWebActivity;

public final class TwitterPageClient extends WebViewClient
{
	private TwitterWebActivity activity;
	
	public TwitterPageClient(TwitterWebActivity activityRef)
	{
		super();
		
		this.activity = activityRef;
	}
	
	@Override
    public final void onPageFinished(WebView view, String url)
    {
		TwitterWebActivity.getProgressLayout(this.activity).setVisibility(LinearLayout.GONE);
		
		// The match is a substring test against the callback string resource, so any loaded URL
		// that contains it ends the flow. Both oauth_verifier and oauth_token are copied into the
		// launch intent before it is returned as an OK result.
		if(url.contains(this.activity.getResources().getString(R.string.twitter_callback)))
		{
			Uri l_url = Uri.parse(url);
			String oauthVerifier = l_url.getQueryParameter("oauth_verifier");
			String oauthToken = l_url.getQueryParameter("oauth_token");
			TwitterWebActivity.getLaunchIntent(this.activity).putExtra("oauth_verifier", oauthVerifier);
			TwitterWebActivity.getLaunchIntent(this.activity).putExtra("oauth_token", oauthToken);
			
			this.activity.setResult(Activity.RESULT_OK, TwitterWebActivity.getLaunchIntent(this.activity));
			this.activity.finish();
		}
    }
}
