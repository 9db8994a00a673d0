/*
 * Shows the page named by the launching intent's "URL" extra in a WebView after clearing every
 * stored cookie, with password saving off. Page events go to a TwitterPageClient built with this
 * activity. Static accessors let code holding the activity read its progress layout, debug flag
 * and launch intent. Analytics sessions follow onStart and onStop.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import unnamed.ServerConfig;
import unnamed.TwitterPageClient;

public class TwitterWebActivity extends Activity
{
	private Intent intent;
	private RelativeLayout progressLayout = null;
	private boolean debugEnabled = new ServerConfig().isTestMode(); // is test/debug enabled
	
	/**
	 * The instance is passed in explicitly, so a holder of the activity, such as its page client,
	 * can read these private fields.
	 */
	public static RelativeLayout getProgressLayout(TwitterWebActivity self)
    {
    	return self.progressLayout;
    }
    
    public static boolean isDebugEnabled(TwitterWebActivity self)
    {
    	return self.debugEnabled;
    }
    
    public static Intent getLaunchIntent(TwitterWebActivity self)
    {
    	return self.intent;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_twitter_web);
        // This must run after setContentView, or the lookup finds nothing.
        this.progressLayout = (RelativeLayout)this.findViewById(R.id.progressWrapperShare);
        
        CookieSyncManager.createInstance(this); // prepare cookie synchronization
        CookieManager.getInstance().removeAllCookie(); // remove all cookies
        
        // grab url to load from the launching intent
        this.intent = this.getIntent();
        // A launcher that supplies no extras makes getExtras return null, and this line throws.
        String url = (String)this.intent.getExtras().get("URL");
    	final WebView wv = (WebView)this.findViewById(R.id.webview);
    	// don't save user password
    	wv.getSettings().setSavePassword(false);
    	// The client is set before loadUrl so that it handles the first page as well.
    	wv.setWebViewClient(new TwitterPageClient(this));
    	wv.loadUrl(url);
    }
	
	@Override
    public void onStart()
    {
        super.onStart();
        // The tracking started here is ended in onStop, so each session covers the time the screen
        // is visible.
        EasyTracker.getInstance().activityStart(this); // start tracking
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this); // stop tracking
        FlurryAgent.onEndSession(this);
    }
}
