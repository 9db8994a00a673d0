/*
 * Drives the sign-up screen from the login screen's sign-up button, through its terms dialog and
 * form, to the server's answer. Each test starts the server, opens the screen with open, which
 * also answers the terms dialog, then fills and submits the form with fill. Results are checked in
 * StandInServer's accounts, the stored preferences, the toasts shown and the screens started.
 * LoginJobsTest supplies the preferences, text reading and the check that the camera screen
 * follows.
 */
package com.calralix.the.camera;

import static com.calralix.the.camera.LoginJobsTest.prefs;
import static com.calralix.the.camera.LoginJobsTest.text;
import static com.calralix.the.camera.LoginJobsTest.toCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The sign-up screen's jobs (SigninActivity, from the login screen's sign-up button) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignupJobsTest
{
	@Before
	public void server()
	{
		Jobs.server();
	}

	/**
	 * The sign-up screen as the login screen's sign-up button opens it, with the given button of its terms dialog
	 * pressed ("accept" is the negative one, "quit" the positive).
	 */
	static SigninActivity open(int button)
	{
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.signupButton).performClick();
		SigninActivity activity = Robolectric.buildActivity(SigninActivity.class, Jobs.next(start, SigninActivity.class)).setup().get();
		// The terms dialog is already showing once the screen is set up, before the form can be
		// used.
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(terms.isShowing());
		assertEquals("Terms of use", shadowOf(terms).getTitle().toString());
		Jobs.click(terms, button);
		return activity;
	}

	static void fill(SigninActivity activity, String name, String password, String repeat, String email)
	{
		((EditText) activity.findViewById(R.id.editTextUsername)).setText(name);
		((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
		((EditText) activity.findViewById(R.id.editTextPassword2)).setText(repeat);
		((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
		// fill always submits, so every call sends the form through the screen's own checks.
		activity.findViewById(R.id.signupButton).performClick();
	}

	static String newName()
	{
		// A fresh name on each call, so accounts made by other tests never collide with it.
		return "new" + Long.toString(System.nanoTime(), 36);
	}

	/** Terms accepted, a valid form: the account exists on the server, prefs and cookies stored, camera screen. */
	@Test
	public void signUp()
	{
		SigninActivity activity = open(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String name = newName();
		fill(activity, name, "secret6", "secret6", name + "@mail.example");
		toCamera(activity);
		assertEquals("welccome, " + name + " !", ShadowToast.getTextOfLatestToast());
		Map<String, Object> account = StandInServer.accounts().get(name);
		assertEquals("secret6", account.get("password"));
		assertEquals(name + "@mail.example", account.get("email"));
		assertEquals(name, prefs().getString("user", null));
		assertEquals("secret6", prefs().getString("pwd", null));
		assertEquals(name + "@mail.example", prefs().getString("email", null));
		// The stored session id maps to the new account on the server.
		assertEquals(name, LoginJobsTest.sessionAccount(prefs().getString("sessionid", null)));
		// The session cookie is stored both under its own name and as sessionid_value, and the two
		// must agree; the CSRF token likewise.
		assertEquals(prefs().getString("sessionid", null), prefs().getString("sessionid_value", null));
		assertEquals(prefs().getString("csrftoken", null), prefs().getString("csrf_value", null));
		assertEquals("/", prefs().getString("sessionid_path", null));
	}

	/** A name already taken: the app's message, no camera screen, the stored user cleared. */
	@Test
	public void nameTaken()
	{
		// The account is created first, so the sign-up request finds the name taken.
		String name = LoginJobsTest.account("secret7");
		SigninActivity activity = open(DialogInterface.BUTTON_NEGATIVE);
		fill(activity, name, "other77", "other77", "someone@mail.example");
		Jobs.waitFor("the taken toast", () -> ShadowToast.showedToast("this name is already taken. please try another one"));
		// The existing account keeps its password.
		assertEquals("secret7", StandInServer.accounts().get(name).get("password"));
		// The stored user is reset to an empty string.
		assertEquals("", prefs().getString("user", null));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/** The form's own checks: one toast per broken rule, passwords cleared, no request. */
	@Test
	public void formChecks()
	{
		SigninActivity activity = open(DialogInterface.BUTTON_NEGATIVE);
		// This form breaks all six rules at once: the name equals the password, contains a space,
		// is short, the password is short, the repeat differs and the address is not valid.
		fill(activity, "ab c", "ab c", "ab cd", "ab c@mail");
		assertToasts("username and password must not be the same word", "username must not contain white spaces",
				"username must have a minimum of 5 letters", "password must have a minimum of 6 letters",
				"retyped password does not match password", "not a valid eMail address");
		assertEquals("", text(activity, R.id.editTextPassword));
		assertEquals("", text(activity, R.id.editTextPassword2));
		// The progress layer stays hidden because no request was made.
		assertEquals(View.GONE, activity.findViewById(R.id.progressWrapperShare).getVisibility());

		String name = newName();
		// Each form breaks exactly one rule: a five-letter password, a repeat that differs, and an
		// address without a proper domain.
		for (String[] form : new String[][] { { "abcde", "12345", "12345", "a@mail.example" }, { name, "secret8", "secret9", "a@mail.example" },
				{ name, "secret8", "secret8", "a@mail" } })
		{
			// Resetting the toasts makes the count below cover only this form.
			ShadowToast.reset();
			fill(activity, form[0], form[1], form[2], form[3]);
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(View.GONE, activity.findViewById(R.id.progressWrapperShare).getVisibility());
		}
		assertFalse(StandInServer.accounts().containsKey(name));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Exactly these toasts were shown. */
	static void assertToasts(String... texts)
	{
		// The count is checked first, so extra toasts fail the test even when all the expected
		// ones appeared.
		assertEquals(texts.length, ShadowToast.shownToastCount());
		for (String text : texts)
			assertTrue(text, ShadowToast.showedToast(text));
	}

	/** The terms' "quit" closes the screen; Cancel goes back to the login screen. */
	@Test
	public void quitAndCancel()
	{
		SigninActivity activity = open(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		activity = open(DialogInterface.BUTTON_NEGATIVE);
		activity.findViewById(R.id.cancelButton).performClick();
		// Cancel starts the login screen again and finishes this one.
		Jobs.next(activity, StartActivity.class);
		assertTrue(activity.isFinishing());
	}

	/** The server down at sign-up: the three "server is down" toasts, the camera screen, no crash. */
	@Test
	public void serverDown() throws Exception
	{
		SigninActivity activity = open(DialogInterface.BUTTON_NEGATIVE);
		// LoginJobsTest.serverDown makes the screen's HTTP client fail.
		LoginJobsTest.serverDown(SigninActivity.getHttpClient());
		fill(activity, newName(), "secret9", "secret9", "x@mail.example");
		// Even with the server down, the screen goes on to the camera.
		toCamera(activity);
		assertToasts("server is down. you can use the app offline but you can't post to...",
				"...to snapshare.example, Facebook and Tumblr :-/", "however, you can share images with Twitter and email.");
	}
}
