/*
 * Login screen: onCreate builds a shared Apache HTTP client whose HTTPS scheme uses a trust store
 * loaded from a raw resource, and stores it in a static field read through getHttpClient. A login
 * click checks the field lengths, shows the progress wrapper and runs OldstuffLoginTask with this
 * activity. Static accessors let code outside the class read the credentials and loginUrl and
 * write sessionId, csrfToken and saved preferences. Each onCreate empties the four stored
 * credential keys; offline mode then writes placeholder values and jumps straight to BtC.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import unnamed.OldstuffLoginTask;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import unnamed.ServerConfig;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import unnamed.TrustStoreSocketFactory;

/*
 * Main page including the Login/Sign up/Info Options and Login Procedure
 */
public class oldstuff extends Activity implements View.OnClickListener {

	// Initializing visible components within the activity
	private Button loginButton = null;
	private Button signupButton = null;
	private Button infoButton = null;
	private EditText usernameField;
	private EditText passwordField;
	/**
	 * Filled from the text fields only when Login is clicked.
	 */
	private String username = "";
	private String password = "";

	// Initializing hidden back-end components
	private String sessionId = "";
	/**
	 * Empty until set through the static setters.
	 */
	private String csrfToken = "";
	private RelativeLayout progressWrapper = null;
	/**
	 * Both values come from ServerConfig when the activity is constructed.
	 */
	private boolean offlineMode = new ServerConfig().isOfflineMode();
	private String loginUrl = new ServerConfig().getLoginUrl();

	public static String getLoginUrl(oldstuff parent) {
		return parent.loginUrl;
	}

	public static void setSessionId(oldstuff parent, String sessionId) {
		parent.sessionId = sessionId;
	}

	public static void savePreferenceFrom(oldstuff parent, String key,
			String value) {
		parent.savePreference(key, value);
	}

	/**
	 * Writes one key to the private "preferences" file; commit writes synchronously before
	 * returning.
	 */
	private void savePreference(String key, String value) {
		SharedPreferences settings = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static EditText getUsernameField(oldstuff parent) {
		return parent.usernameField;
	}

	public static EditText getPasswordField(oldstuff parent) {
		return parent.passwordField;
	}

	public static RelativeLayout getProgressWrapper(oldstuff parent) {
		return parent.progressWrapper;
	}

	/**
	 * Static and replaced on every onCreate; null until the first onCreate runs.
	 */
	private static DefaultHttpClient httpClientHolder = null;

	public static DefaultHttpClient getHttpClient() {
		return httpClientHolder;
	}

	/**
	 * Stores the offline placeholder values rather than empty strings, then opens BtC and finishes
	 * this screen.
	 */
	public final void clearSessionAndOpenMain() {

		savePreference("user", "offline");
		savePreference("pwd", "offlineoff");
		savePreference("sessionid", "offlineofff");
		savePreference("csrftoken", "offlineoffff");

		startActivity(new Intent(getApplicationContext(),
				BtC.class));
		finish();

	}

	public static void setCsrfToken(oldstuff parent, String token) {
		parent.csrfToken = token;
	}

	/**
	 * Loads a BKS trust store from R.raw.mystore and wraps it in TrustStoreSocketFactory. The
	 * stream is closed in finally even when load fails; any failure is rethrown as
	 * RuntimeException, which aborts onCreate.
	 */
	private SSLSocketFactory createSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance("BKS");
			InputStream in = getApplicationContext().getResources()
					.openRawResource(R.raw.mystore);
			try {
				trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
			} finally {
				in.close();
			}
			return new TrustStoreSocketFactory(trustStore);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getUsername(oldstuff parent) {
		return parent.username;
	}

	public static String getPassword(oldstuff parent) {
		return parent.password;
	}

	public static String getSessionId(oldstuff parent) {
		return parent.sessionId;
	}

	public static String getCsrfToken(oldstuff parent) {
		return parent.csrfToken;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loginButton:
			// What happens when the user clicks the login button
			username = usernameField.getText().toString();
			password = passwordField.getText().toString();
			// Both fields need at least five characters; for example, "abcd" shows the toast and
			// clears both fields.
			if (username.length() >= 5 && password.length() >= 5) {
				// Show Progressbar
				progressWrapper.setVisibility(View.VISIBLE);
				// The login task runs asynchronously with this activity as its parent. The progress
				// wrapper stays visible until the activity resumes again.
				new OldstuffLoginTask(this).execute();
				// else show Toast and clear fields
			} else {
				Toast loginFailMessage = Toast
						.makeText(
								this,
								"username and password must have a minimum of 5 letters",
								Toast.LENGTH_LONG);
				loginFailMessage.show();
				usernameField.requestFocus();
				usernameField.setText("");
				passwordField.setText("");
			}
			break;

		// Sign up Button
		case R.id.signupButton:
			Context context = getApplicationContext();
			startActivity(new Intent(context, SigninActivity.class));
			finish();
			break;

		// Info Button
		case R.id.infoButton:
			new ServerConfig();
			// getBaseUrl is static, so the instance created above is not used; "about" is appended
			// and opened through ACTION_VIEW.
			String urlStr = ServerConfig.getBaseUrl() + "about";
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(urlStr));
			startActivity(myIntent);
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		// i want to have the whole layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);
		// keystore

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		// Plain HTTP uses port 80, and HTTPS uses port 443 with the trust store factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		schemeRegistry.register(new Scheme("https",
				createSocketFactory(), 443));

		BasicHttpParams httpParams = new BasicHttpParams();
		// A thread-safe connection manager lets the shared client be used from threads other than
		// the UI thread, such as the async login task.
		ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);
		httpClientHolder = new DefaultHttpClient(connMgr, httpParams);

		// Buttons
		loginButton = (Button) findViewById(R.id.loginButton);
		signupButton = (Button) findViewById(R.id.signupButton);
		infoButton = (Button) findViewById(R.id.infoButton);

		loginButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		// Fields
		usernameField = (EditText) findViewById(R.id.editTextUsername);
		passwordField = (EditText) findViewById(R.id.editTextPassword);

		// Progressbar
		progressWrapper = (RelativeLayout) findViewById(R.id.progressWrapperShare);
		progressWrapper.setVisibility(View.GONE);

		// Every creation clears the stored user, password, session id and CSRF token before any
		// login.
		savePreference("user", "");
		savePreference("pwd", "");
		savePreference("sessionid", "");
		savePreference("csrftoken", "");

		// The instance created here is the one getInstance returns in onPause and onResume.
		CookieSyncManager.createInstance(this);
		// Offline mode skips the login screen after writing placeholder credentials.
		if (offlineMode) {

			savePreference("user", "offline");
			savePreference("pwd", "offlineof");
			savePreference("sessionid", "offlineoff");
			savePreference("csrftoken", "offlineoffff");
			startActivity(new Intent(getApplicationContext(),
					BtC.class));
			finish();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_start, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cookie syncing runs only while the activity is in the foreground.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		// Hides the progress wrapper that the login click showed.
		progressWrapper.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// Flurry Start
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		// Flurry Stop
		FlurryAgent.onEndSession(this);

	}
}
