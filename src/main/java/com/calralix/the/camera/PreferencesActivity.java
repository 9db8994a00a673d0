/*
 * Settings screen that reads camera latency, animation latency, flash, mirror and sound from the
 * "preferences" SharedPreferences file, lets the user change them with seek bars and check boxes,
 * and writes them back on save. It also logs the user out by blanking the stored name and password
 * and clearing the Twitter, Tumblr and Facebook tokens. A broadcast receiver that drives a
 * progress bar is registered in onResume and unregistered in onPause, and a flag keeps these two
 * calls paired. If no user name is stored, onCreate sends the user to StartActivity instead.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

import unnamed.SettingsSavedListener;
import unnamed.NoOpClickListener;
import unnamed.LogoffConfirmListener;
import unnamed.TokenRequestListener;
import unnamed.ServerConfig;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class PreferencesActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener {
	/**
	 * Read once per instance and used only to decide whether failures are logged.
	 */
	private final boolean debugMode = new ServerConfig().isTestMode();
	/**
	 * These starting values are replaced in onCreate by the stored values or the defaults 3000 and
	 * 400.
	 */
	private int cameraLatency = 1000;
	private int animationLatency = 120;
	private SeekBar cameraSeekBar = null;
	private SeekBar animationSeekBar = null;
	private TextView cameraLatencyText = null;
	private TextView animationLatencyText = null;
	private Button saveButton = null;
	private Button cancelButton = null;
	private Button infoButton = null;
	private Button aboutButton = null;

	/**
	 * Set by the first save or cancel tap so that repeated taps cannot start BtC twice; nothing in
	 * this class resets it.
	 */
	private boolean saving = false;

	private CheckBox flashCheckBox = null;
	private CheckBox mirrorCheckBox = null;
	private CheckBox soundCheckBox = null;
	/**
	 * Replaced in onCreate by the stored values, which default to true.
	 */
	private boolean soundOn = false;
	private boolean flashOn = false;
	private boolean mirrorOn = true;

	private Button logoffButton = null;
	private String userName = null;
	private TextView userNameText = null;
	/**
	 * Tracks whether the receiver is registered, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Passed as the scheduler when the receiver is registered, so onReceive runs on the thread
	 * that created the activity.
	 */
	private final Handler handler = new Handler();
	private ProgressBar progressBar = null;
	private BroadcastReceiver progressReceiver = null;

	/**
	 * delete the value for the given preference
	 * 
	 * @param prefName
	 */
	public static void clearStringPreference(final PreferencesActivity activity, final String prefName) {
		// Passing null to putString removes the key from SharedPreferences.
		activity.putStringPreference(prefName, null);

	}

	public static boolean isDebugMode(final PreferencesActivity activity) {
		return activity.debugMode;
	}

	/**
	 * reset the long value of the given preference to 0
	 * 
	 * @param prefName
	 */
	public static void resetLongPreference(final PreferencesActivity activity, final String prefName) {
		// Stores 0 instead of removing the key, and logout treats a stored 0 as no expiry time.
		activity.putZeroLong(prefName);
	}

	/**
	 * Method to perform logout of facebook etc.
	 */
	public final void logout() {
		// Empty strings are stored here, not null, so these keys stay in the file with blank
		// values.
		putStringPreference("name", "");
		putStringPreference("password", "");

		// TWITTER
		try {
			// A fresh Twitter instance is built only to drop its token and shut down; the stored
			// Twitter tokens are cleared below even if this block throws.
			final Twitter mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(new ServerConfig().getKey3(),
					new ServerConfig().getKey4());
			// invalidate access token
			mTwitter.setOAuthAccessToken(null);
			mTwitter.shutdown();
		} catch (final Exception e) {
		}

		putStringPreference("twitter_access_token", null);
		putStringPreference("twitter_access_token_secret", null);

		// TUMBLR
		putStringPreference("tumblr_access_token", null);
		putStringPreference("tumblr_access_token_secret", null);

		// FACEBOOK
		try {
			// The Facebook session is rebuilt from the stored token and expiry time so that the
			// asynchronous logout acts on the same session.
			final SharedPreferences preferences = getSharedPreferences(
					"preferences", MODE_PRIVATE);

			final Facebook mFacebookSession = new Facebook(
					new ServerConfig().getKey5());

			final String token = preferences.getString("access_token", null);
			final long expireTimestamp = preferences.getLong("access_expires", 0);
			// A missing token (null) or expiry time (0) leaves that part of the session unset.
			if (token != null) {
				mFacebookSession.setAccessToken(token);
			}
			if (expireTimestamp != 0) {
				mFacebookSession.setAccessExpires(expireTimestamp);
			}
			final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
					mFacebookSession);
			// The logout runs asynchronously, so the stored session is cleared right away without
			// waiting for the listener's result.
			mAsyncRunner.logout(getApplicationContext(),
					new TokenRequestListener(this, mFacebookSession));
			// remove the stored Facebook session
			putStringPreference("access_token", null);
			// If any call above throws, control skips these two lines and the stored Facebook
			// token and expiry time stay in place.
			putZeroLong("access_expires");

		} catch (final Exception e) {
			if (debugMode) {
				Log.w("PreferencesActivity", "error logging out of Facebook");
			}
		}
	}

	private void putZeroLong(final String name) {
		final SharedPreferences preferences = getSharedPreferences("preferences",
				MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putLong(name, 0);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here and in the other put helpers.
		editor.commit();
	}

	/**
	 * Method to store a string value, like the password, in the preferences
	 * file
	 * 
	 * @param String
	 *          , String
	 */
	private void putStringPreference(final String name, final String value) {
		final SharedPreferences preferences = getSharedPreferences("preferences",
				MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * Method to store a boolean value in the preferences file
	 */
	private void putBooleanPreference(final String name, final boolean value) {
		final SharedPreferences preferences = getSharedPreferences("preferences",
				MODE_PRIVATE);
		final Editor editor = preferences.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	/**
	 * return to the main screen
	 */
	@Override
	public void onBackPressed() {

		// Back always starts BtC and finishes this screen rather than popping the back stack.
		final Intent intent = new Intent(getApplicationContext(),
				BtC.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Method to handle the click on a button (save, cancel, logoff, info,
	 * aboutButton)
	 * 
	 * @param view
	 *          , the clicked button
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.buttonSave:
			if (!this.saving) {
				this.saving = true;

				// store all values
				putBooleanPreference("sound", this.soundCheckBox.isChecked());
				putBooleanPreference("flash", this.flashCheckBox.isChecked());
				putBooleanPreference("mirror", this.mirrorCheckBox.isChecked());
				putStringPreference("camera", String.valueOf(this.cameraLatency));
				putStringPreference("animation", String.valueOf(this.animationLatency));

				// A camera latency of 300 ms shows the warning dialog, and leaving the screen is
				// then left to the dialog's listener; 500 ms or more shows the toast and returns
				// to BtC at once.
				if (this.cameraLatency < 500) {
					final AlertDialog dialog = new Builder(this).create();

					dialog.setTitle("camera latency time");
					dialog
							.setMessage("if the back image is too dark, try increasing the camera latency time");

					// setButton2 fills the negative button slot of the old AlertDialog API.
					dialog.setButton2("ok", new SettingsSavedListener(this));
					dialog.show();
				} else {
					Toast.makeText(this, "settings saved", Toast.LENGTH_SHORT).show();

					final Context context = this.getApplicationContext();
					final Intent pIntent = new Intent(context,
							BtC.class);
					startActivity(pIntent);
					this.finish();
				}
			}
			break;

		case R.id.buttonLogoff:

			final AlertDialog logoffDialog = new Builder(this).create();

			logoffDialog.setTitle("logoff user!");
			logoffDialog.setMessage("do you really want to logoff?");

			// Cancel takes the neutral slot and logoff the negative slot; nothing happens until
			// the user picks one.
			logoffDialog.setButton3("cancel", new NoOpClickListener());
			logoffDialog.setButton2("logoff", new LogoffConfirmListener(this));

			logoffDialog.show();

			break;

		case R.id.buttonInfo:

			final Builder alertDialogBuilder = new Builder(this);

			alertDialogBuilder.setTitle("privacy information");

			// set custom dialog message
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Inflating with a null root ignores the root layout params of the privacy view, which
			// the dialog then sizes.
			final View privacyLayout = inflater.inflate(R.layout.privacy,
					null);
			alertDialogBuilder.setView(privacyLayout);
			alertDialogBuilder.setNegativeButton("ok",
					new NoOpClickListener());

			// show alert
			alertDialogBuilder.show();
			break;

		case R.id.about2sButton:
			final String baseURL = new ServerConfig().getBaseUrl();
			// The base URL and "about" are joined as they are, with no separator added.
			final String url = baseURL + "about";
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			startActivity(browserIntent);
			break;

		case R.id.buttonCancel:
			// This shares the saving flag with save, so a cancel tap after a save does nothing.
			if (!this.saving) {
				this.saving = true;

				final Context context = this.getApplicationContext();
				final Intent pIntent = new Intent(context,
						BtC.class);
				startActivity(pIntent);
				this.finish();
			}
			break;

		default:
			break;

		}

	}

	/**
	 * Method to create the preferences
	 * 
	 * @param Bundle
	 *          save as to resume the data after pause
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, like every window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preferences);

		this.saveButton = (Button) findViewById(R.id.buttonSave);
		this.saveButton.setOnClickListener(this);

		this.aboutButton = (Button) findViewById(R.id.about2sButton);
		this.aboutButton.setOnClickListener(this);

		this.infoButton = (Button) findViewById(R.id.buttonInfo);
		this.infoButton.setOnClickListener(this);

		this.cancelButton = (Button) findViewById(R.id.buttonCancel);
		this.cancelButton.setOnClickListener(this);

		this.flashCheckBox = (CheckBox) findViewById(R.id.checkBoxFlash);
		this.mirrorCheckBox = (CheckBox) findViewById(R.id.CBmirrorImage);

		this.soundCheckBox = (CheckBox) findViewById(R.id.checkBoxTurnOver);

		this.cameraSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		// The seek bar positions are the latencies in milliseconds: 0 to 5000 for the camera and 0
		// to 2000 for the animation.
		this.cameraSeekBar.setMax(5000);
		this.animationSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		this.animationSeekBar.setMax(2000);

		this.cameraLatencyText = (TextView) findViewById(R.id.textViewCameraLatency);
		this.animationLatencyText = (TextView) findViewById(R.id.textViewAnimationLatency);

		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.GONE);

		final SharedPreferences preferences = getSharedPreferences(
				"preferences", MODE_PRIVATE);

		// Latencies are stored as decimal strings; the save branch writes them with
		// String.valueOf, so parseInt can read them back.
		this.cameraLatency = Integer.parseInt(preferences.getString("camera",
				"3000"));

		this.animationLatency = Integer.parseInt(preferences.getString("animation",
				"400"));

		this.flashOn = preferences.getBoolean("flash", true);
		this.soundOn = preferences.getBoolean("sound", true);
		this.mirrorOn = preferences.getBoolean("mirror", true);

		this.soundCheckBox.setChecked(this.soundOn);

		this.flashCheckBox.setChecked(this.flashOn);
		this.mirrorCheckBox.setChecked(this.mirrorOn);

		// SeekBar clamps progress to its maximum, so a stored 7000 shows as 5000 while
		// cameraLatency stays 7000 until the bar moves.
		this.cameraSeekBar.setProgress(this.cameraLatency);
		// The listener is attached after setProgress, so the initial progress does not run
		// onProgressChanged.
		this.cameraSeekBar.setOnSeekBarChangeListener(this);

		this.animationSeekBar.setProgress(this.animationLatency);
		this.animationSeekBar.setOnSeekBarChangeListener(this);

		// The labels show the raw stored strings, not the clamped seek bar positions.
		this.cameraLatencyText
				.setText(String.valueOf(preferences.getString("camera", "3000"))
						+ " ms");
		this.animationLatencyText.setText(String.valueOf(preferences.getString(
				"animation", "400"))
				+ " ms");

		this.logoffButton = (Button) findViewById(R.id.buttonLogoff);
		this.logoffButton.setOnClickListener(this);

		// The receiver is only created here; onResume registers it.
		this.progressReceiver = new ProgressBroadcastReceiver(this.progressBar);

		this.userName = preferences.getString("user", "");
		this.userNameText = (TextView) findViewById(R.id.userNameBox);
		this.userNameText.setText(this.userName);

		// With no stored user, the password is blanked and StartActivity replaces this screen,
		// even though the rest of onCreate has already run.
		if (this.userName.length() == 0) {
			// no user logged in: go to the start screen
			putStringPreference("password", "");
			final Context context = this.getApplicationContext();
			final Intent pIntent = new Intent(context, StartActivity.class);
			startActivity(pIntent);
			this.finish();

		}
	}

	/**
	 * Method to unregister the progress receiver on pause
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering only when the flag is set pairs each onPause with the registration made in
		// onResume.
		if (this.receiverRegistered) {
			unregisterReceiver(this.progressReceiver);
			this.receiverRegistered = false;
		}
	}

	/**
	 * Method to change the latency for the camera or the animation when a seek
	 * bar is moved
	 * 
	 * @param seekBar
	 *          the moved seek bar
	 * @param progress
	 *          the new latency in ms
	 * @param fromUser
	 *          not used
	 */
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		// The new position is copied straight into the latency, so 0 ms is possible and is saved
		// as "0".
		switch (seekBar.getId()) {
		case R.id.seekBar1:
			this.cameraLatencyText.setText(String.valueOf(progress) + " ms");
			this.cameraLatency = progress;

			break;

		case R.id.seekBar2:
			this.animationLatencyText.setText(String.valueOf(progress) + " ms");
			this.animationLatency = progress;
			break;

		default:
			break;
		}
	}

	/**
	 * Method to resume a created activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		final IntentFilter filter = new IntentFilter();
		// Each action is a plain string that must match the sender's action exactly for the
		// broadcast to be delivered here.
		filter.addAction("start email client in EmailActivity");
		filter.addAction("own server start");
		filter.addAction("own server success");
		filter.addAction("own server failure");
		filter.addAction("notify bytes");
		filter.addAction("facebook success");
		filter.addAction("facebook failure");
		filter.addAction("facebook start");
		filter.addAction("tumblr success");
		filter.addAction("tumblr failure");
		filter.addAction("tumblr start");
		filter.addAction("twitter success");
		filter.addAction("twitter failure");
		filter.addAction("twitter start");
		filter.addAction("tumblr failure");
		filter.addAction("the service has been quit");
		filter.addAction("2sidez server is down");

		// The flag stops the receiver from being registered twice if onResume runs again without a
		// matching onPause.
		if (!this.receiverRegistered) {
			registerReceiver(this.progressReceiver, filter, null, this.handler);
			this.receiverRegistered = true;
		}

	}

	/**
	 * EasyTracker reports the activity start to Google Analytics.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop, so each session covers one period
		// while the screen is visible.
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {

	}

}
