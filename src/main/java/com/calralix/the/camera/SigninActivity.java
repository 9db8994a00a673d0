/*
 * Runs account sign-up: it shows a terms dialog each time it resumes and checks the entered
 * username, password, confirmation and email locally. When all checks pass, it shows a progress
 * overlay and starts CsrfTokenTask with this activity. The HTTP client is built in onCreate, with
 * HTTPS bound to a socket factory made from a bundled keystore, and is kept in a static field. The
 * other fields are exposed through static accessors, so code outside the class can read the
 * entered values and store the token and session id. onCreate also blanks the stored login values
 * in the shared preferences file.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.params.BasicHttpParams;

import unnamed.NoOpClickListener;
import unnamed.CsrfTokenTask;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.conn.ssl.SSLSocketFactory;
import unnamed.NoOpCancelListener;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import unnamed.ServerConfig;
import unnamed.SigninFinishListener;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import unnamed.TrustStoreSocketFactory;

public class SigninActivity extends Activity implements View.OnClickListener {

	// Controls
	private EditText usernameField = null;
	private EditText passwordField = null;
	private EditText passwordConfirmField = null;
	private EditText emailField = null;
	private Button signupButton = null;
	private Button cancelButton = null;
	/**
	 * Static, so every instance and getHttpClient share one client; each onCreate replaces it with
	 * a new one.
	 */
	private static DefaultHttpClient httpClient = null;
	/**
	 * Starts empty and changes only through setCsrfToken; sessionId below likewise changes only
	 * through setSessionId.
	 */
	private String csrfToken = "";
	private String sessionId = "";

	/**
	 * Copied from ServerConfig.isTestMode in the constructor and read through isDebugEnabled.
	 */
	private boolean debugEnabled;

	/**
	 * Read once when the class loads, so all instances share one signup address.
	 */
	private static String signupUrl;

	static {
		new ServerConfig();
		signupUrl = ServerConfig.getSignupUrl();
	}

	private RelativeLayout progressWrapper = null;

	private String usernameValue = "";
	private String passwordValue = "";
	private String confirmValue = "";

	private String emailValue = "";
	
	private boolean csrfTokenReceived = false;

	/**
	 * Compiled in the constructor. matches() is used on it, so the whole address must fit the
	 * pattern, not just part of it.
	 */
	private Pattern emailPattern;
	
	private AlertDialog termsDialog = null;
	
	/**
	 * commit writes synchronously to the same preferences file RotatorActivity uses.
	 */
	private void savePreference(String key, String value) {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"preferences", MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();				
		editor.putString(key, value);
		editor.commit();		

	}	

	/**
	 * Create socket factory, which accepts our server's certificate
	 * 
	 * @return custom socket factory
	 */
	private SSLSocketFactory createSocketFactory() {
		// Setup SSL
		KeyStore trustStore;
		try {
			// The trust store is loaded as a BKS keystore from the raw resource.
			trustStore = KeyStore.getInstance("BKS");
			final InputStream in = getApplicationContext().getResources()
					.openRawResource(R.raw.mystore);
			try {
				trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
			} finally {
				in.close();
			}
			return new TrustStoreSocketFactory(trustStore);
		} catch (Exception e) {
			// Any failure is rethrown unchecked, so onCreate fails instead of building a client
			// without HTTPS.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Display offline notification and continue offline
	 */
	public final void showServerDown() {
		// The three long toasts queue and show one after another; meanwhile the activity opens BtC
		// and finishes.
		Toast.makeText(
				this,
				"server is down. you can use the app offline but you can't post to...",
				Toast.LENGTH_LONG).show();
		Toast.makeText(this, "...to snapshare.example, Facebook and Tumblr :-/",
				Toast.LENGTH_LONG).show();
		Toast.makeText(this,
				"however, you can share images with Twitter and email.",
				Toast.LENGTH_LONG).show();
		Intent intent = new Intent(getApplicationContext(),
				BtC.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Hide the soft keyboard when touching outside the focused text field
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		if (v instanceof EditText) {
			// Focus is read again because the super dispatch may have moved it.
			v = getCurrentFocus();
			int[] l = { 0, 0 };
			v.getLocationOnScreen(l);
			// Converts the raw screen point into the view's parent coordinates by adding getLeft
			// and subtracting the on-screen x. Example: a view with left 40 drawn at screen x 40
			// maps a raw x of 30 to 30, which is left of getLeft and so outside the field.
			float eX = ev.getRawX() + v.getLeft() - l[0];
			float eY = ev.getRawY() + v.getTop() - l[1];
			// Only a finger lift outside the field's bounds hides the keyboard; touches inside
			// keep it open.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& ((eX < v.getLeft() || eX >= v.getRight()) || (eY < v
							.getTop() || eY > v.getBottom()))) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}

	/**
	 * Sign up / Create account, send data to server, if valid
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton: {
			startActivity(new Intent(SigninActivity.this,
					StartActivity.class));
			finish();
			break;
		}
		case R.id.signupButton: {
			// The network check comes first; without a network nothing is validated or sent.
			final ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			final boolean networkAvailable = networkInfo != null
					&& networkInfo.isConnectedOrConnecting();

			if (networkAvailable == true) {
				usernameValue = usernameField.getText().toString();
				passwordValue = passwordField.getText().toString();
				confirmValue = passwordConfirmField.getText().toString();
				emailValue = emailField.getText().toString();

				// Every rule below runs even after one fails, so one click can show several
				// toasts; the request is sent only if all of them pass.
				boolean submitFields = true;

				// The comparison is case-sensitive, so 'Alice1' and 'alice1' pass this rule.
				if (usernameValue.equals(passwordValue) == true) {
					passwordField.setText("");
					passwordConfirmField.setText("");
					Toast.makeText(
									this,
									"username and password must not be the same word",
									Toast.LENGTH_LONG).show();
					submitFields = false;
				}
				if ((usernameField.getText().toString()).contains(" ")) {
					Toast.makeText(this,
							"username must not contain white spaces",
							Toast.LENGTH_LONG).show();
					submitFields = false;
				}
				// Length counts characters, so 'ab cd' has 5 and passes this check but fails the
				// space check above.
				if (usernameValue.length() < 5) {
					Toast.makeText(this,
							"username must have a minimum of 5 letters",
							Toast.LENGTH_LONG).show();
					submitFields = false;
				}
				if (passwordValue.length() < 6) {
					passwordField.setText("");
					passwordConfirmField.setText("");
					Toast.makeText(this,
							"password must have a minimum of 6 letters",
							Toast.LENGTH_LONG).show();
					submitFields = false;
				}

				if (!passwordValue.equals(confirmValue)) {
					Toast.makeText(this,
							"retyped password does not match password",
							Toast.LENGTH_LONG).show();
					passwordField.setText("");
					passwordConfirmField.setText("");
					submitFields = false;
				}

				final Matcher matcher = emailPattern
						.matcher(emailValue);

				if (!matcher.matches()) {
					Toast.makeText(this, "not a valid eMail address",
							Toast.LENGTH_LONG).show();
					submitFields = false;
				}

				// Send data to server
				if (submitFields == true) {
					progressWrapper.setVisibility(View.VISIBLE);
					// The overlay is not hidden again in this method; the task gets the activity
					// itself to work with.
					new CsrfTokenTask(SigninActivity.this).execute(new String[0]);
				}
				break;
			} else {
				Toast.makeText(this, "your internet is not available. you have to be online to sign up", Toast.LENGTH_LONG).show();							
				break;
			}
		}
		default:
			break;
		}
	}
	
	/**
	 * These static helpers give code outside the class access to this activity's private fields
	 * and preference writer; each takes the instance explicitly.
	 */
	public static void savePreferenceFor(SigninActivity signinActivity,
			String key, String value) {
		
		signinActivity.savePreference(key, value);

    }

	public static boolean isDebugEnabled(SigninActivity signinActivity) {
		
		return signinActivity.debugEnabled;

    }
	
	/**
	 * Returns null until the first onCreate builds the client.
	 */
	public static DefaultHttpClient getHttpClient() {
		
		return httpClient;

    }
	
	public static String getSignupUrl() {
		
		return signupUrl;

    }
	
	public static String getUsernameValue(SigninActivity signinActivity) {
		
		return signinActivity.usernameValue;

    }
	
	public static String getPasswordValue(SigninActivity signinActivity) {
		
		return signinActivity.passwordValue;

    }
	
	public static String getEmailValue(SigninActivity signinActivity) {
		
		return signinActivity.emailValue;

    }
	
	public static String getCsrfToken(SigninActivity signinActivity) {		
		return signinActivity.csrfToken;
    }	
	
	public static String getSessionId(SigninActivity signinActivity) {
		return signinActivity.sessionId;
    }
		
	/**
	 * csrfTokenReceived only ever becomes true here; nothing in this class resets it.
	 */
	public static void setCsrfTokenReceived(SigninActivity signinActivity) {
		signinActivity.csrfTokenReceived = true;
    }

	public static RelativeLayout getProgressWrapper(SigninActivity signinActivity) {
		return signinActivity.progressWrapper;
    }

	public static boolean isCsrfTokenReceived(SigninActivity signinActivity) {
		return signinActivity.csrfTokenReceived;
    }

	public static void setCsrfToken(SigninActivity signinActivity, String csrfToken) {
		signinActivity.csrfToken = csrfToken;
    }

	public static void setSessionId(SigninActivity signinActivity, String sessionId) {
		signinActivity.sessionId = sessionId;
    }

	public SigninActivity() {

		new ServerConfig();
		debugEnabled = ServerConfig.isTestMode();
				
		// The local part allows 1 to 256 letters, digits and the characters + . _ % -. The domain
		// starts with a letter or digit followed by up to 64 letters, digits or hyphens. It needs
		// one or more further dot-labels, each starting with a letter or digit and allowing up to
		// 25 more characters.
		emailPattern =	Pattern
								.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
										+ "\\@"
										+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
										+ "(" + "\\."
										+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_signin);

		// Plain HTTP stays on port 80 with the default factory; HTTPS on 443 uses the
		// keystore-backed factory.
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", createSocketFactory(),
				443));
		final BasicHttpParams connectionParams = new BasicHttpParams();
		// The thread-safe manager lets the shared static client serve background tasks as well as
		// the main thread.
		final ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
				connectionParams, schemeRegistry);
		httpClient = new DefaultHttpClient(connManager, connectionParams);

		usernameField = (EditText) findViewById(R.id.editTextUsername);
		passwordField = (EditText) findViewById(R.id.editTextPassword);
		passwordConfirmField = (EditText) findViewById(R.id.editTextPassword2);
		emailField = (EditText) findViewById(R.id.editTextEmail);

		signupButton = (Button) findViewById(R.id.signupButton);
		signupButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		progressWrapper = (RelativeLayout) findViewById(R.id.progressWrapperShare);
		progressWrapper.setVisibility(View.GONE);

		// Blanks the stored login values and sets autofocus to disabled each time the screen is
		// created.
		savePreferenceFor(this, "user", "");
		savePreferenceFor(this, "pwd", "");
		savePreferenceFor(this, "sessionid", "");
		savePreferenceFor(this, "csrftoken", "");
		savePreferenceFor(this, "autofocus", "disabled");

		// Creates the singleton that onPause stops and onResume starts again.
		CookieSyncManager.createInstance(this);
		// Shown here but hidden again in onResume, which always follows onCreate, so it covers
		// only startup until the screen resumes.
		progressWrapper.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop the cookie manager synchronization as soon as
		// the activity becomes invisible.		
		CookieSyncManager.getInstance().stopSync();
		// dismissed here, so no dialog window is left behind; onResume shows it again
		if (termsDialog != null)
			termsDialog.dismiss();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Synchronize the cookie manager synchronization as soon as
		// the activity becomes visible.				
		CookieSyncManager.getInstance().startSync();
		progressWrapper.setVisibility(View.GONE);	
		// A new terms dialog is built and shown on every resume; its reference is kept so onPause
		// can dismiss it.
		final AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this); 
		builder.setTitle("Terms of use");
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View viewTerms = inflater.inflate(R.layout.terms, null);
		builder.setView(viewTerms); 
		// The positive button, labelled quit, gets a SigninFinishListener for this activity, and
		// accept is the negative button.
		builder.setPositiveButton("quit", new SigninFinishListener(SigninActivity.this));
		builder.setNegativeButton("accept", new NoOpClickListener());
		builder.setOnCancelListener(new NoOpCancelListener());
		termsDialog = builder.show();
	}
	
	 @Override
	  public void onStart() {
	    super.onStart();
		  // As in RotatorActivity, analytics sessions are started in onStart and ended in onStop.
		  EasyTracker.getInstance().activityStart(this);	    
	    //flurry start
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
		  EasyTracker.getInstance().activityStop(this);
	    //flurry end
		FlurryAgent.onEndSession(this);
	  }	

}
