package com.calralix.the.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.params.BasicHttpParams;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import unnamed.ServerConfig;
import unnamed.SessionCheckTask;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import unnamed.TrustStoreSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Login screen. It checks credentials, falls back to offline mode when there is no network, and
 * builds the shared HTTP client that other classes reach through getHttpClient.
 */
public class StartActivity extends Activity implements View.OnClickListener
{
	private Button loginButton = null;
	private Button signupButton = null;
	private Button infoButton = null;
	private Button about2sButton = null;
	private Button quitButton = null;
	private String username = "";
	private EditText usernameInput;
	private EditText passwordInput;
	private RelativeLayout backgroundLayout = null;
	private String password = "";
	private String sessionId = "";
	private String csrfToken = "";
	private RelativeLayout progressLayout = null;
	private boolean offlineMode = new ServerConfig().isOfflineMode();
	private boolean csrfTokenReceived = false;
	private boolean debugEnabled = new ServerConfig().isTestMode(); // is test/debug enabled
	private HttpPost loginRequest = null; // login form request, aborted at pause
	private SharedPreferences prefs = null; // default preferences
	private String serverUrl = new ServerConfig().getLoginUrl();
	private static DefaultHttpClient httpClient = null;
	
	/**
     * Creates a socket factory for HTTPS backed by the bundled trust store.
     * @return socket factory
     */
    private SSLSocketFactory createSslSocketFactory() 
    {
    	try 
    	{
            // The password must match the one the bundled BKS store was written with, or load
            // fails.
            final char[] TRUSTSTORE_PASSWORD = "KEYSTORE_PASSWORD".toCharArray();
            final KeyStore keyStore = KeyStore.getInstance("BKS");
    		final Resources resources = this.getApplicationContext().getResources();
    		final int truststoreId = R.raw.mystore;
    		final InputStream truststoreStream = resources.openRawResource(truststoreId);
    		// The raw resource stream is closed in finally, so it is released even when load
    		// throws.
    		try 
    		{
                keyStore.load(truststoreStream, TRUSTSTORE_PASSWORD);
            } 
    		finally 
    		{
                truststoreStream.close();
            }

            return new TrustStoreSocketFactory(keyStore);
        } 
    	catch (Exception e) 
    	{
            // Any keystore or resource failure is rethrown unchecked, so onCreate fails instead of
            // building a client without HTTPS.
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * These static accessors take the activity instance and expose its private fields to other
	 * classes.
	 */
	public static void setLoginRequest(StartActivity self, HttpPost object)
	{
		self.loginRequest = object;
	}
	
	public static void setSessionId(StartActivity self, String sessionId)
	{
		self.sessionId = sessionId;
	}
	
	public static void savePreference(StartActivity self, String key, String text)
	{
		self.savePreference(key, text);
	}
	
	/**
	 * Requires prefs, which is only set in onCreate. commit writes synchronously, so each value is
	 * stored before the next call.
	 */
	private void savePreference(String key, String text)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(key, text);
		editor.commit(); // save new values
	}

	public static boolean isCsrfTokenReceived(StartActivity self)
	{
		return self.csrfTokenReceived;
	}
	
	public static DefaultHttpClient getHttpClient()
	{
		return httpClient;
	}
	
	public static String getServerUrl(StartActivity self)
	{
		return self.serverUrl;
	}
	
	public static void setCsrfToken(StartActivity self, String csrfToken)
	{
		self.csrfToken = csrfToken;
	}
	
	public static boolean isDebugEnabled(StartActivity self)
	{
		return self.debugEnabled;
	}
	
	/**
	 * Only ever sets the flag to true. No code here clears it again.
	 */
	public static void setCsrfTokenReceived(StartActivity self)
	{
		self.csrfTokenReceived = true;
	}
	
	/**
	 * Check for active network connection
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// This is null when there is no default network. A connection that is still being set up
		// also counts as available.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			return true;
		
		return false;
	}

    public static RelativeLayout getProgressLayout(StartActivity self)
    {
    	return self.progressLayout;
    }
    
    public static String getUsername(StartActivity self)
    {
    	return self.username;
    }
	
	/**
	 * Null and non-bitmap backgrounds are left unchanged.
	 */
	public static void fixBackgroundRepeat(View view)
	{
	    Drawable bg = view.getBackground();
	    if(bg!=null)
	    {
	        if(bg instanceof BitmapDrawable)
	        {
	            BitmapDrawable bmp = (BitmapDrawable) bg;
	            bmp.mutate(); // make sure that we aren't sharing state anymore
	            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        }
	    }
	}
	
	public static String getPassword(StartActivity self)
	{
		return self.password;
	}
	
	public static String getSessionId(StartActivity self)
	{
		return self.sessionId;
	}
	
	public static String getCsrfToken(StartActivity self)
	{
		return self.csrfToken;
	}
	
	public static HttpPost getLoginRequest(StartActivity self)
	{
		return self.loginRequest;
	}
	
	public static EditText getUsernameInput(StartActivity self)
	{
		return self.usernameInput;
	}

	public static EditText getPasswordInput(StartActivity self)
	{
		return self.passwordInput;
	}
	
	/**
	 * Enter offline mode
	 */
	public final void enterOfflineMode()
	{
		// Writes offline placeholders in place of credentials and session values, then replaces
		// this screen with BtC.
		Toast.makeText(this, "you are in offline-mode: not connected to server", Toast.LENGTH_LONG).show();
		
		savePreference("user", "offline");
		savePreference("pwd", "offline");
		savePreference("sessionid", "offline");
		savePreference("csrftoken", "offline");
		
		startActivity(new Intent(this.getApplicationContext(), BtC.class));
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Focus is read before dispatch, so a touch that moves focus is still judged against the
		// field that had it.
		final View v = this.getCurrentFocus(); // get currently focused view
		final boolean returner = super.dispatchTouchEvent(ev);

		// hide the keyboard when touching outside the focused text field
		if (v instanceof EditText)
		{
			View w = this.getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the coordinate space of the view's parent, which
			// is what getLeft/getRight/getTop/getBottom use. Example: view at screen x 100 with
			// getLeft 20 and a tap at raw x 150 gives x 70.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only when the finger is lifted outside the field, not while
			// dragging.
			if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) )
			{ 
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		
		return returner;
	}
	
	public void onClick(View v)
	{
		final int id = v.getId();
		
		switch (id)
		{
			case R.id.quitButton:
			{
				this.finish();
				break;
			}
			
			case R.id.loginButton:
			{
				// check if network available
				if (this.isNetworkAvailable())
				{
					this.username = this.usernameInput.getText().toString(); // grab username
					this.password = this.passwordInput.getText().toString(); // grab password
					
					// Both fields need at least 5 characters before a request is started.
					// Otherwise both are cleared and focus returns to the username.
					if ((this.username.length() >= 5) && (this.password.length() >= 5)) // credentials seem valid
					{
						this.progressLayout.setVisibility(View.VISIBLE);
						// The progress overlay is shown before the task starts. onResume hides it
						// again.
						new SessionCheckTask(this).execute();
					} // end if
					else // invalid credentials
					{
						Toast.makeText(this, "username and password must have a minimum of 5 letters", Toast.LENGTH_LONG).show();
						this.usernameInput.requestFocus(); // focus on username input
						this.usernameInput.setText(""); // clear username input
						this.passwordInput.setText(""); // clear password input
					} // end else
				}
				else // no network available
				{
					// A stored width greater than 0 is taken as proof of an earlier sign-up. The
					// default 0 means none.
					if (this.prefs.getInt("width", 0) > 0) // user has signed up before
						enterOfflineMode();
					else
						Toast.makeText(this, "please sign up before", Toast.LENGTH_LONG).show();
				} // end else
				
				break;
			}
			
			case R.id.signupButton:
			{	
				if (this.isNetworkAvailable()) // check for network connection
				{
					Context context = this.getApplicationContext(); // grab context
					Intent intent = new Intent(context, SigninActivity.class); // declare intent
					
					this.startActivity(intent); // launch new activity
					this.finish();
				} // end if
				else // no network available
					Toast.makeText(this, "your internet is not available. you have to be online to sign up", Toast.LENGTH_LONG).show();
				
				break;
			}
			
			case R.id.infoButton:
			{
				// Enters offline mode without checking the network or the sign-up state.
				enterOfflineMode();
				
				break;
			}
			
			case R.id.about2sButton:
			{
				String baseUrl = String.valueOf(new ServerConfig().getBaseUrl()); // get base url
				// No separator is added between the base URL and "about". String.valueOf turns a
				// null base into the text "null".
				String url = new StringBuilder(baseUrl).append("about").toString(); // build url
				Intent intent = new Intent(Intent.ACTION_VIEW); // declare intent
			    
				intent.setData(Uri.parse(url)); // parse url
			    startActivity(intent); // open url
				
				break;
			}
			
			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order must
		// stay.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.setContentView(R.layout.activity_start); // set layout from xml file
		
		// SchemeRegistry: register http and https ports ------------------------------------------------------------------------------------------------------------------
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", this.createSslSocketFactory(), 443));

		// HttpParams: instantiate and create the shared http client -------------------------------------------------------------------------------------------------------------------------
		final BasicHttpParams params = new BasicHttpParams();
		final ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		// Replaces the static client every time the activity is created. Callers of getHttpClient
		// get null until the first onCreate.
		httpClient = new DefaultHttpClient(connectionManager, params);
		
		this.loginButton = (Button)this.findViewById(R.id.loginButton); // get button from xml file
		this.signupButton = (Button)this.findViewById(R.id.signupButton); // get button from xml file
		this.infoButton = (Button)this.findViewById(R.id.infoButton); // get button from xml file
		this.quitButton = (Button)this.findViewById(R.id.quitButton); // get button from xml file
		this.about2sButton = (Button)this.findViewById(R.id.about2sButton); // get button from xml file
		this.backgroundLayout = (RelativeLayout)this.findViewById(R.id.prefBg);
		StartActivity.fixBackgroundRepeat(this.backgroundLayout); // make sure background pattern tiles
		this.loginButton.setOnClickListener(this); // listen for clicking events to react on
		this.signupButton.setOnClickListener(this); // listen for clicking events to react on
		this.about2sButton.setOnClickListener(this); // listen for clicking events to react on
		this.infoButton.setOnClickListener(this); // listen for clicking events to react on
		this.quitButton.setOnClickListener(this); // listen for clicking events to react on
		this.usernameInput = (EditText)this.findViewById(R.id.editTextUsername); // get input from xml file
		this.passwordInput = (EditText)this.findViewById(R.id.editTextPassword); // get input from xml file
		this.progressLayout = (RelativeLayout)this.findViewById(R.id.progressWrapperShare);
		this.progressLayout.setVisibility(View.GONE); // hide progress layout
		// Must run before any savePreference call, since that uses prefs.
		this.prefs = super.getSharedPreferences("preferences", Context.MODE_PRIVATE); // get preferences
		
		// reset preferences
		this.savePreference("user", "");
		this.savePreference("pwd", "");
		this.savePreference("sessionid", "");
		this.savePreference("csrftoken", "");
		
		// Must exist before onPause and onResume call CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this); // prepare WebView cookie synchronization
		
		// In offline mode the placeholders overwrite the values just reset, and the login screen
		// is skipped.
		if (this.offlineMode)
		{
			this.savePreference("user", "offline");
			this.savePreference("pwd", "offline");
			this.savePreference("sessionid", "offline");
			this.savePreference("csrftoken", "offline");
			
			startActivity(new Intent(this.getApplicationContext(), BtC.class));
			finish();
		} // end if
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		super.getMenuInflater().inflate(R.menu.activity_start, menu);
		return true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		CookieSyncManager.getInstance().stopSync(); // stop cookie synchronization
		
		// Any exception from closing is ignored, so pausing before a web session was set does not
		// crash.
		try {
			this.loginRequest.abort();
		} catch (Exception error) {}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		CookieSyncManager.getInstance().startSync(); // start cookie synchronization
		this.progressLayout.setVisibility(View.GONE); // hide progress layout
	}
	
    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this); // start tracking
        // The Flurry session opened here is closed in onStop, so each visible period is one
        // session.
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
