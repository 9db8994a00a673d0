/*
 * Shows the page named by the launching intent's "URL" extra in a WebView with JavaScript on.
 * Every stored cookie is cleared first, so the page starts without an earlier session. Page events
 * go to a TumblrPageClient built with this activity. Static accessors let code that holds the
 * activity, such as that client, read its launch intent, progress layout and debug flag. Analytics
 * sessions open in onStart and close in onStop.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import unnamed.ServerConfig;
import unnamed.TumblrPageClient;

public class TumblrWebActivity extends Activity
{
	private Intent intent;
	private RelativeLayout progressLayout = null;
	private boolean debugEnabled = new ServerConfig().isTestMode(); // is test/debug enabled
	
	/**
	 * These accessors take the instance as an argument, so a holder of the activity can read its
	 * private fields.
	 */
	public static boolean isDebugEnabled(TumblrWebActivity self)
    {
    	return self.debugEnabled;
    }
    
    public static RelativeLayout getProgressLayout(TumblrWebActivity self)
    {
    	return self.progressLayout;
    }
    
    public static Intent getLaunchIntent(TumblrWebActivity self)
    {
    	return self.intent;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tumblr_web);
        // This must follow setContentView, or findViewById finds nothing and the field stays null.
        progressLayout = (RelativeLayout)findViewById(R.id.progressWrapperShare);
        
        CookieSyncManager.createInstance(this); // prepare cookie synchronization
        // Clearing cookies before the first load keeps the page from seeing a login left by an
        // earlier visit.
        CookieManager.getInstance().removeAllCookie(); // remove all cookies
        
        // grab url to load from the launching intent
        this.intent = this.getIntent();
        // The launcher must supply a "URL" string extra. If the intent has no extras at all,
        // getExtras returns null and this line throws.
        String url = (String)this.intent.getExtras().get("URL");
    	final WebView wv = (WebView)findViewById(R.id.webviewTumblr);
    	// enable js
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.getSettings().setSavePassword(false); // don't save user password
    	// The client is attached before loadUrl, so events from the first page already reach it.
    	wv.setWebViewClient(new TumblrPageClient(this));
    	wv.loadUrl(url);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.activity_twitter_web, menu);
		return true;
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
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
