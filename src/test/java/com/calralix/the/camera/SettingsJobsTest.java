/*
 * Tests the settings screen opened from the camera screen: settings builds it from the intent the
 * prefs button starts, and click taps a view and then runs the main looper so that posted work
 * completes. The tests read the stored prefs, toasts, dialogs and the intents started on leaving.
 * For saving, they open the camera screen again from the returned intent to see the settings take
 * effect.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs of the settings screen (PreferencesActivity), opened from the camera screen: save, confirm, info, about, cancel, logoff. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends CameraHost
{
	static PreferencesActivity settings()
	{
		BtC btc = camera();
		btc.findViewById(R.id.prefsButton).performClick();
		return Robolectric.buildActivity(PreferencesActivity.class, Jobs.next(btc, PreferencesActivity.class)).setup().get();
	}

	static void click(PreferencesActivity a, int id)
	{
		a.findViewById(id).performClick();
		// Idling lets the dialogs and handlers posted by the tap run before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedSettingsAreUsedByTheCamera()
	{
		PreferencesActivity a = settings();
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(2000);
		((SeekBar) a.findViewById(R.id.seekBar2)).setProgress(300);
		// flash, mirror and sound are on at first
		click(a, R.id.checkBoxFlash);
		click(a, R.id.CBmirrorImage);
		click(a, R.id.checkBoxTurnOver);
		click(a, R.id.buttonSave);
		assertEquals("settings saved", ShadowToast.getTextOfLatestToast());
		assertEquals("2000", prefs().getString("camera", null));
		assertEquals("300", prefs().getString("animation", null));
		// Each default is true, so only a stored false passes.
		assertFalse(prefs().getBoolean("flash", true) || prefs().getBoolean("mirror", true) || prefs().getBoolean("sound", true));
		Intent back = Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());

		// the camera screen: no auto flash, 2000 ms between the pictures, the front picture not mirrored
		BtC btc = Robolectric.buildActivity(BtC.class, back).setup().get();
		// The stored flash setting reaches the camera as flash mode off.
		assertEquals("off", BtC.getCamera(btc).getParameters().getFlashMode());
		takePair(btc, 2000);
		assertEquals("48x64 GG RG", look(hq(btc) + "_2.jpg"));
	}

	@Test
	public void latencyBelow500IsConfirmedBeforeLeaving()
	{
		PreferencesActivity a = settings();
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(499);
		click(a, R.id.buttonSave);
		// The value is stored before the dialog is answered, and the screen stays open with no
		// toast.
		assertEquals("499", prefs().getString("camera", null));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("camera latency time", shadowOf(confirm).getTitle());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The negative button here is the one that accepts the low latency and leaves.
		Jobs.click(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("settings saved", ShadowToast.getTextOfLatestToast());
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void infoAboutCancelAndBack()
	{
		PreferencesActivity a = settings();
		click(a, R.id.buttonInfo);
		assertEquals("privacy information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(a, R.id.about2sButton);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("https://camshare.example/about", about.getDataString());

		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(4000);
		click(a, R.id.checkBoxFlash);
		click(a, R.id.buttonCancel);
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
		assertFalse(prefs().contains("camera") || prefs().contains("flash"));
		a = settings();
		// Back leaves to the camera screen just as cancel does.
		a.onBackPressed();
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoffRemovesTokensAndExpiresFacebookSession() throws Exception
	{
		// a Facebook login as the app's dialog does it, and stored Twitter and Tumblr logins
		HttpURLConnection dialog = (HttpURLConnection) new URL("https://m.facebook.com/dialog/oauth?display=touch"
				+ "&redirect_uri=fbconnect://success&type=user_agent&client_id=4711&scope=publish_stream").openConnection();
		// Without following the redirect, the Location header can be read, and the token is cut
		// out of its access_token parameter.
		dialog.setInstanceFollowRedirects(false);
		String token = dialog.getHeaderField("Location").replaceAll(".*access_token=([^&]*).*", "$1");
		String[] tokens = { "twitter_access_token", "twitter_access_token_secret", "tumblr_access_token", "tumblr_access_token_secret", "access_token" };
		for (String key : tokens)
			prefs().edit().putString(key, key.equals("access_token") ? token : "t0k3n").commit();
		// 5184000000 ms is 60 days, so the stored session has not expired yet.
		prefs().edit().putLong("access_expires", System.currentTimeMillis() + 5184000000L).commit();

		PreferencesActivity a = settings();
		click(a, R.id.buttonLogoff);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("logoff user!", shadowOf(confirm).getTitle());
		// Here too, the negative button confirms.
		Jobs.click(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("thank you and bye bye", ShadowToast.getTextOfLatestToast());
		Jobs.next(a, StartActivity.class);
		assertTrue(a.isFinishing());
		for (String key : tokens)
			assertFalse(key, prefs().contains(key));
		// access_expires is set to 0 rather than removed.
		assertEquals(0, prefs().getLong("access_expires", -1));
		// The server-side expiry comes from background work, so it is waited for.
		Jobs.waitFor("the Facebook session expired", () -> (Boolean) StandInServer.facebookTokens().get(token).get("expired"));
	}
}
