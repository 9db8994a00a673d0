/*
 * Drives the login screens against StandInServer and checks what each path leaves behind: the
 * toasts shown, the form fields, the shared preferences and the server's own session and CSRF
 * state. Helpers create accounts straight in the server's account map, type into the form, wait
 * for the camera screen to start and cut the shared HTTP client off from the server. Each test
 * then taps buttons and waits with Jobs.waitFor for the background login to finish.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login screen's jobs (StartActivity, and the old login screen oldstuff) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest
{
	/**
	 * Toast text of offline mode, which login ends in whenever the network or the server is
	 * missing.
	 */
	static final String OFFLINE = "you are in offline-mode: not connected to server";

	/**
	 * Runs before every test, so the server is up whichever test runs first.
	 */
	@Before
	public void server()
	{
		Jobs.server();
	}

	/** A new account on the server (as a sign-up leaves it); returns its name. */
	static String account(String password)
	{
		// A base-36 nanosecond stamp keeps names unique across tests that share one server, and
		// the prefix alone already gives the five letters the form requires.
		String name = "user" + Long.toString(System.nanoTime(), 36);
		Map<String, Object> account = new HashMap<>();
		account.put("password", password);
		account.put("email", name + "@mail.example");
		// The server keeps accounts as maps holding password and email, keyed by name.
		StandInServer.accounts().put(name, account);
		return name;
	}

	static SharedPreferences prefs()
	{
		// The same "preferences" file the assertions read for the stored user, password and
		// cookies.
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	static void type(Activity activity, String name, String password)
	{
		((EditText) activity.findViewById(R.id.editTextUsername)).setText(name);
		((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
	}

	static String text(Activity activity, int id)
	{
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the activity starts another one, which must be the camera screen. */
	static void toCamera(Activity activity)
	{
		// peekNextStartedActivity leaves the intent queued, so Jobs.next can still take it and
		// check its class.
		Jobs.waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Jobs.next(activity, BtC.class);
	}

	/** Routes the client through a loopback port nothing listens on: for it the server is down. */
	static void serverDown(DefaultHttpClient client) throws Exception
	{
		// Port 0 picks a free loopback port; the socket closes at the end of the try block, so
		// afterwards nothing listens there and every request through the proxy is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// Setting the default proxy on the client's parameters sends all its requests through
			// that port, whatever host they name.
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", socket.getLocalPort()));
		}
	}

	@SuppressWarnings("unchecked")
	static String sessionAccount(String sessionid)
	{
		// The server state maps session ids to session maps whose "account" entry names the
		// logged-in account.
		Map<String, Object> session = ((Map<String, Map<String, Object>>) StandInServer.state().get("sessions")).get(sessionid);
		// Null when the server knows no such session, so a stale or made-up id fails the
		// comparison in the tests.
		return session == null ? null : (String) session.get("account");
	}

	/** An existing account logs in; the prefs hold the user and the server's cookies; camera screen. */
	@Test
	public void logIn()
	{
		String name = account("secret1");
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		type(activity, name, "secret1");
		activity.findViewById(R.id.loginButton).performClick();
		toCamera(activity);
		assertEquals("welccome, " + name + " !", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		SharedPreferences prefs = prefs();
		assertEquals(name, prefs.getString("user", null));
		assertEquals("secret1", prefs.getString("pwd", null));
		// The stored sessionid must be a live session of this account on the server, not just any
		// string.
		assertEquals(name, sessionAccount(prefs.getString("sessionid", null)));
		// The stored csrftoken must be one that the server issued.
		assertTrue(((Map<?, ?>) StandInServer.state().get("csrf")).containsKey(prefs.getString("csrftoken", null)));
		// the cookie prefs (prefix, cookie name = the pref holding its value) from which uploads rebuild the cookies
		for (String[] cookie : new String[][] { { "sessionid", "sessionid" }, { "csrf", "csrftoken" } })
		{
			// For the pair {sessionid, sessionid}, for example, the prefs must hold sessionid_name
			// = "sessionid" and a sessionid_value equal to the stored sessionid pref.
			assertEquals(cookie[1], prefs.getString(cookie[0] + "_name", null));
			assertEquals(prefs.getString(cookie[1], null), prefs.getString(cookie[0] + "_value", null));
			assertEquals("camshare.example", prefs.getString(cookie[0] + "_domain", null));
			assertEquals("/", prefs.getString(cookie[0] + "_path", null));
		}
	}

	/**
	 * A wrong password clears the form and stores nothing; the right one then logs in on the same screen, with the
	 * CSRF token it fetched first (SessionCheckTask fetches none then).
	 */
	@Test
	public void wrongPasswordThenRight()
	{
		String name = account("secret2");
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		type(activity, name, "secret3");
		activity.findViewById(R.id.loginButton).performClick();
		// The toast and the hidden progress both come from the background task's result, so each
		// is waited for before the form is checked.
		Jobs.waitFor("the failure toast", () -> ShadowToast.showedToast("username and/or password incorrect"));
		Jobs.waitFor("the progress to hide", () -> activity.findViewById(R.id.progressWrapperShare).getVisibility() == View.GONE);
		assertEquals("", text(activity, R.id.editTextUsername));
		assertEquals("", text(activity, R.id.editTextPassword));
		// After a failure the prefs hold empty strings rather than missing keys, since getString
		// with a null default returns "" here.
		assertEquals("", prefs().getString("user", null));
		assertEquals("", prefs().getString("sessionid", null));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Same activity instance: the state left by the failed try must not block a second login.
		type(activity, name, "secret2");
		activity.findViewById(R.id.loginButton).performClick();
		toCamera(activity);
		assertEquals(name, sessionAccount(prefs().getString("sessionid", null)));
	}

	/** Names or passwords under 5 letters: the app's message, the form cleared, no request. */
	@Test
	public void shortFieldsAreRefused()
	{
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Each row is one refused form: a four-letter name with a valid password, then a valid
		// name with a four-letter password.
		for (String[] form : new String[][] { { "abcd", "secret" }, { "abcde", "abcd" } })
		{
			// Reset so that the latest toast belongs to this row, not to the previous one.
			ShadowToast.reset();
			type(activity, form[0], form[1]);
			activity.findViewById(R.id.loginButton).performClick();
			assertEquals("username and password must have a minimum of 5 letters", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(activity, R.id.editTextUsername));
			assertEquals("", text(activity, R.id.editTextPassword));
			assertEquals(View.GONE, activity.findViewById(R.id.progressWrapperShare).getVisibility());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The offline button stores the placeholders and opens the camera; a new login screen resets the user. */
	@Test
	public void offlineButton()
	{
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The offline button has the id infoButton on this screen.
		activity.findViewById(R.id.infoButton).performClick();
		toCamera(activity);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// All four login keys get the same placeholder.
		for (String key : new String[] { "user", "pwd", "sessionid", "csrftoken" })
			assertEquals("offline", prefs().getString(key, null));

		// Only creating a new StartActivity, without any tap, empties the user again.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals("", prefs().getString("user", null));
	}

	/** No network: offline mode after an earlier sign-up, else "please sign up before"; no sign-up either. */
	@Test
	public void noNetwork()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		type(activity, "someone", "secret");
		activity.findViewById(R.id.loginButton).performClick();
		// Without network and without the width pref, login is refused outright, and so is
		// sign-up.
		assertEquals("please sign up before", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.signupButton).performClick();
		assertEquals("your internet is not available. you have to be online to sign up", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		prefs().edit().putInt("width", 480).commit(); // what the camera screen stores on its first start
		// With width present, the same tap now leads to offline mode and the camera screen instead
		// of the sign-up message.
		activity.findViewById(R.id.loginButton).performClick();
		toCamera(activity);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals("offline", prefs().getString("user", null));
		assertEquals("offline", prefs().getString("sessionid", null));
	}

	/** The server down at login, also after a first try (the form is then posted at once): offline mode, no crash. */
	@Test
	public void serverDownGoesOffline() throws Exception
	{
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity keeps one static client, so cutting it off after the screen exists affects
		// the login that follows.
		serverDown(StartActivity.getHttpClient());
		type(activity, account("secret4"), "secret4");
		activity.findViewById(R.id.loginButton).performClick();
		toCamera(activity);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals("offline", prefs().getString("user", null));
		assertTrue(activity.isFinishing());

		// Second case: the wrong password first reaches the server, and the server then goes down
		// before the right password is sent.
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		String name = account("secret6");
		type(again, name, "secret7");
		again.findViewById(R.id.loginButton).performClick();
		// Waiting for this toast makes sure the first request has finished before the client is
		// cut off.
		Jobs.waitFor("the failure toast", () -> ShadowToast.showedToast("username and/or password incorrect"));
		serverDown(StartActivity.getHttpClient());
		type(again, name, "secret6");
		again.findViewById(R.id.loginButton).performClick();
		toCamera(again);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals("offline", prefs().getString("user", null));
	}

	/** About opens the server's about page in the browser. */
	@Test
	public void about()
	{
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		activity.findViewById(R.id.about2sButton).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://camshare.example/about", intent.getDataString());
	}

	/** The old login screen logs in through OldstuffLoginTask as StartActivity does. */
	@Test
	public void oldLoginScreen()
	{
		String name = account("secret5");
		// oldstuff is started like any activity; its login must leave the same prefs as
		// StartActivity's.
		oldstuff activity = Robolectric.buildActivity(oldstuff.class).setup().get();
		type(activity, name, "secret5");
		activity.findViewById(R.id.loginButton).performClick();
		toCamera(activity);
		assertEquals("welccome, " + name + " !", ShadowToast.getTextOfLatestToast());
		assertEquals(name, prefs().getString("user", null));
		assertEquals(name, sessionAccount(prefs().getString("sessionid", null)));
		// The old screen's csrftoken pref must equal the csrf cookie value it stored.
		assertEquals(prefs().getString("csrf_value", null), prefs().getString("csrftoken", null));
	}
}
