/*
 * Drives the share screen end to end under Robolectric, against StandInServer. Each test reuses
 * UploadJobsTest's setup to start the server, write a camera pair to external storage and log in,
 * then opens ShareActivity the way ChoicesActivity does. The helpers run in a fixed order: targets
 * prepares the bound upload service before it opens the screen and ticks targets, webLogin
 * finishes any login page the screen started, and send presses share and hands the service its
 * start intent. Results are read back from the UploadQueueDatabase row keyed by the front path,
 * from the preferences and from the records StandInServer keeps.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import unnamed.UploadQueueDatabase;

/** The share screen and its targets (own server, Twitter, Tumblr, Facebook) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest
{
	/**
	 * Stamp handed to ChoicesActivity; the screens name the 2in1 and stamp files after it. setUp
	 * drops its leading "2s_" before calling writePair, which adds it back, so the pair and these
	 * files share one base name.
	 */
	static final String STAMP = "2s_26-12-15_10-11-12";
	Application app;
	SharedPreferences prefs;
	String motif, back, account;
	/**
	 * Set only by targets, so the Twitter, Tumblr and cancel tests can hand webLogin the same
	 * screen; openShare returns its own instance and leaves this field alone.
	 */
	ShareActivity share;

	@Before
	public void setUp() throws Exception
	{
		new UploadJobsTest().setUp(); // the stand-in server, external storage, no upload service yet
		app = RuntimeEnvironment.getApplication();
		// The same preferences file that UploadJobsTest.prefs reads; tests write login tokens and
		// option flags here to steer the screen.
		prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// as on a device, a file that is missing or no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// writePair returns the HQ base path; the front and back files add _1.jpg and _2.jpg to
		// it.
		String name = UploadJobsTest.writePair(STAMP.substring(3));
		motif = name + "_1.jpg";
		back = name + "_2.jpg";
		// Logged in, the server accepts uploads; captionLimits clears the preferences again to run
		// logged out.
		account = UploadJobsTest.login();
	}

	/** Lets the upload service finish its pass, so no task of this test ends in the next one. */
	@After
	public void settle()
	{
		// A fresh UploadJobsTest works here because settle reads only the static service, so it
		// waits on the service that prepare created in this test.
		new UploadJobsTest().settle();
	}

	/** The share screen as ChoicesActivity's "duo" button opens it, with the pair shown. */
	ShareActivity openShare()
	{
		Intent choices = new Intent(app, ChoicesActivity.class).putExtra("motif", motif).putExtra("back", back).putExtra("imageStamp", STAMP);
		ChoicesActivity chooser = Robolectric.buildActivity(ChoicesActivity.class, choices).setup().get();
		chooser.findViewById(R.id.buttonDuo).performClick();
		// Jobs.next takes the intent ChoicesActivity started for ShareActivity, and the share
		// screen is built from that intent.
		Intent intent = Jobs.next(chooser, ShareActivity.class);
		while (shadowOf(chooser).getNextStartedActivityForResult() != null)
			; // the host lists every start there too; only the logins' starts matter from here
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// Clicks made before shareHide turns visible would act on a screen whose pair is not
		// loaded yet.
		Jobs.waitFor("pair shown", () -> share.findViewById(R.id.shareHide).getVisibility() == View.VISIBLE);
		return share;
	}

	/**
	 * Opens the "test" database on each call and loads the row keyed by the front path, so every
	 * call sees what the screen or service last wrote; the waits below poll it this way.
	 */
	UploadQueueDatabase row()
	{
		UploadQueueDatabase db = new UploadQueueDatabase(app, "test");
		db.loadRowByPath(motif);
		return db;
	}

	/**
	 * Callers pass the decor view as the root.
	 */
	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void openShareScreen()
	{
		ShareActivity share = openShare();
		File ext = Environment.getExternalStorageDirectory();
		// Opening the screen writes both the 2in1 image and the stamp image, each named after
		// STAMP.
		assertTrue(new File(ext, "camshare/2in1/" + STAMP + ".jpg").length() > 0);
		assertTrue(new File(ext, "camshare/stamp/" + STAMP + ".jpg").length() > 0);
		UploadQueueDatabase row = row();
		assertEquals(back, row.getBackPath());
		// The front's queue row already points at the back and at the 2in1 file.
		assertEquals(new File(ext, "camshare/2in1/" + STAMP + ".jpg").getPath(), row.getBothPath());
		// The first-time hint is the latest dialog shown.
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hi there!", shadowOf(hint).getTitle().toString());
		View root = share.getWindow().getDecorView();
		String first = text(root, R.id.textOption);
		share.findViewById(R.id.imageViewNext).performClick();
		String second = text(root, R.id.textOption);
		// The two option texts must cover both sides, in either order.
		assertTrue(first + " / " + second, (first + second).contains("front side up") && (first + second).contains("back side up"));
		share.findViewById(R.id.imageViewPrevious).performClick();
		assertEquals(first, text(root, R.id.textOption));
		// With two options, a tap on touchWrapper also advances, so it lands on the second option
		// again.
		share.findViewById(R.id.touchWrapper).performClick();
		assertEquals(second, text(root, R.id.textOption));
	}

	@Test
	public void shareToOwnServer() throws Exception
	{
		// The service must be ready to bind before share is pressed, because share binds to it.
		UploadJobsTest.prepare();
		ShareActivity share = openShare();
		// offline, "share" only says so
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network is what the screen treats as offline; the saved info is put back
		// afterwards for the real share.
		shadowOf(network).setActiveNetworkInfo(null);
		share.findViewById(R.id.buttonShareUpload).performClick();
		assertTrue(ShadowToast.showedToast("the internet ist not available."));
		// No service start was recorded, so nothing was queued.
		assertNull(shadowOf(app).peekNextStartedService());
		shadowOf(network).setActiveNetworkInfo(online);
		((CheckBox) share.findViewById(R.id.shareLocation)).setChecked(true);
		((CheckBox) share.findViewById(R.id.shareCaption)).setChecked(true);
		((CheckBox) share.findViewById(R.id.sharePrivacy)).setChecked(true);
		// With location ticked, share first shows the GPS layer and waits for a fix; the caption
		// dialog comes only after it.
		share.findViewById(R.id.buttonShareUpload).performClick();
		assertEquals(View.VISIBLE, share.findViewById(R.id.gpsLayer).getVisibility());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1372);
		fix.setLongitude(-16.3738); // west: the sign goes into the reference tag
		fix.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the screen's location listener; the wait then polls
		// the text on the layer.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Jobs.waitFor("fix shown", () -> text(share.getWindow().getDecorView(), R.id.textGps3).contains("48.1372"));
		share.findViewById(R.id.gpsaccept).performClick();
		// 48.1372 gives 48 degrees, 0.1372*60 = 8.232 minutes and 0.232*60 = 13.92 seconds; the
		// expected 13/1 shows that the seconds are cut, not rounded. Both files of the pair are
		// tagged.
		assertEquals("48/1,8/1,13/1", new ExifInterface(motif).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals("N", new ExifInterface(motif).getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		// 16.3738 gives 0.3738*60 = 22.428 minutes and 0.428*60 = 25.68 seconds, stored as 25/1,
		// while the west sign goes into W.
		assertEquals("16/1,22/1,25/1", new ExifInterface(back).getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		assertEquals("W", new ExifInterface(back).getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		AlertDialog caption = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("please enter description", shadowOf(caption).getTitle().toString());
		((EditText) shadowOf(caption).getView()).setText("our first pair");
		// The negative button saves the typed caption and goes on to share; captionLimits shows
		// that the positive one keeps the caption already stored.
		caption.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// By now the screen has called startService; serve hands that intent to the prepared
		// service.
		UploadJobsTest.serve();
		shadowOf(Looper.getMainLooper()).idle();
		UploadQueueDatabase row = row();
		assertEquals("our first pair", row.getDescription());
		assertTrue(row.isPublic());
		// The latitude is stored as the decimal string of the fix, not as the EXIF fraction.
		assertEquals("48.1372", row.getLatitude());
		assertTrue(row.isUploadIt());
		Jobs.next(share, BtC.class);
		// The row turns two-sided only when the service's upload succeeds, so both conditions
		// together mean the pass reached the server.
		Jobs.waitFor("upload on the stand-in", () -> UploadJobsTest.uploadOf(account) != null && row().isTwoSidez());
		Map<String, Object> upload = UploadJobsTest.uploadOf(account);
		assertEquals("our first pair", ((Map<?, ?>) upload.get("fields")).get("description"));
		assertEquals(Boolean.TRUE, upload.get("public"));
		// The server receives the stored latitude under the field location_altitude.
		assertEquals("48.1372", ((Map<?, ?>) upload.get("fields")).get("location_altitude"));

		// the uploaded pair once more: "no" leaves it off the own server's queue, "ok" uploads it again
		settle();
		// With location and caption off, share goes straight to the already-uploaded question.
		prefs.edit().putBoolean("location", false).putBoolean("caption", false).commit();
		for (int answer : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE })
		{
			ShareActivity again = openShare();
			again.findViewById(R.id.buttonShareUpload).performClick();
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("image already uploaded", shadowOf(asked).getTitle().toString());
			asked.getButton(answer).performClick();
			UploadJobsTest.serve();
			Jobs.next(again, BtC.class);
			shadowOf(Looper.getMainLooper()).idle();
			// Each round waits for the service pass to end before the next screen opens, so the
			// two answers cannot overlap.
			settle();
			// uploadOf returns the newest record, which stays the same map object unless a new
			// upload arrived; identity therefore tells whether this answer uploaded again.
			assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, UploadJobsTest.uploadOf(account) != upload);
		}
	}

	/** "accept" on the GPS layer before any fix: the pair and its stamp get no position. */
	@Test
	public void acceptBeforeAFixWritesNoPosition() throws Exception
	{
		ShareActivity share = openShare();
		((CheckBox) share.findViewById(R.id.shareLocation)).setChecked(true);
		share.findViewById(R.id.buttonShareUpload).performClick();
		// Accept is pressed with no location simulated.
		share.findViewById(R.id.gpsaccept).performClick();
		// All three images the screen could tag are checked for a latitude.
		for (String file : new String[] { motif, back, new File(Environment.getExternalStorageDirectory(), "camshare/stamp/" + STAMP + ".jpg").getPath() })
			assertNull(file, new ExifInterface(file).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
	}

	/** The share screen (upload service ready) and its target dialog, opened with the Facebook box ticked and "share"; picks the targets given. */
	AlertDialog targets(int... picks)
	{
		// Share binds to the service, so it has to be ready before the screen opens.
		UploadJobsTest.prepare();
		share = openShare();
		((CheckBox) share.findViewById(R.id.shareFacebook)).setChecked(true);
		share.findViewById(R.id.buttonShareUpload).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The tests use index 0 for the Facebook login, 1 for the Facebook-app share handed to
		// EmailActivity, 2 for Twitter, 3 for Tumblr and 4 for e-mail.
		assertEquals(5, dialog.getListView().getCount());
		for (int pick : picks)
			shadowOf(dialog).clickOnItem(pick);
		return dialog;
	}

	/** "share" in the target dialog, as far as the upload service's start. */
	static void send(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// serve runs the main looper until the screen calls startService, then starts the service
		// with that intent.
		UploadJobsTest.serve();
	}

	/** The web login the share screen opened: its page loaded as the WebView would, up to the callback. */
	static void webLogin(ShareActivity share, Class<? extends Activity> web, int webViewId, boolean allow) throws Exception
	{
		// The login page is started for a result from the share screen, possibly after background
		// work, so this polls until it appears.
		Jobs.waitFor("web login opened", () -> shadowOf(share).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(web.getName(), request.intent.getComponent().getClassName());
		ActivityController<? extends Activity> page = Robolectric.buildActivity(web, request.intent).setup();
		if (allow)
		{
			WebView view = (WebView) page.get().findViewById(webViewId);
			// Opens the page's last URL by hand with redirects off. The server answers with a
			// redirect whose Location is the callback, and handing that to onPageFinished is what
			// the WebView would report.
			HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
			authorize.setInstanceFollowRedirects(false);
			shadowOf(view).getWebViewClient().onPageFinished(view, authorize.getHeaderField("Location"));
		}
		else
			page.get().onBackPressed();
		assertTrue(page.get().isFinishing());
		// Delivers the page's result code and data to the share screen, as Android does when the
		// page returns.
		shadowOf(share).receiveResult(request.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
	}

	/**
	 * Returns the first record whose field, read as a string, contains part, or null if none does;
	 * a missing field reads as "null".
	 */
	static Map<String, Object> find(java.util.List<Map<String, Object>> records, String key, String part)
	{
		for (Map<String, Object> record : records)
			if (String.valueOf(record.get(key)).contains(part))
				return record;
		return null;
	}

	@Test
	public void shareToTwitter() throws Exception
	{
		// Ticking Twitter opens its login page at once.
		AlertDialog dialog = targets(2);
		webLogin(share, TwitterWebActivity.class, R.id.webview, true);
		Jobs.waitFor("twitter token", () -> prefs.getString("twitter_access_token", null) != null);
		// The stored token is one that the server issued.
		assertTrue(((Map<?, ?>) StandInServer.state().get("twitterTokens")).containsKey(prefs.getString("twitter_access_token", "")));
		assertNotNull(prefs.getString("twitter_access_token_secret", null));
		assertEquals("Twitter login successful", ShadowToast.getTextOfLatestToast());
		send(dialog);
		Jobs.waitFor("tweeted", () -> row().isExistsOnTwitter());
		// The public hash comes from the own-server upload, and the tweet text carries it.
		String hash = row().getPublicHash();
		Map<String, Object> tweet = find(StandInServer.tweets(), "text", hash);
		assertTrue(String.valueOf(tweet), tweet.get("text").toString().startsWith("http://twitpic.com/"));
		// The first space-separated word of the tweet is the picture link, which finds the
		// uploaded media record.
		Map<String, Object> pic = find(StandInServer.twitpics(), "url", tweet.get("text").toString().split(" ")[0]);
		assertNotNull(pic);
		assertTrue(((byte[]) pic.get("media")).length > 0);
	}

	@Test
	public void shareToTumblr() throws Exception
	{
		AlertDialog dialog = targets(3);
		webLogin(share, TumblrWebActivity.class, R.id.webviewTumblr, true);
		// The toast appears once the login callback has been handled; the token is stored by then.
		Jobs.waitFor("tumblr login", () -> "logged into tumblr".equals(ShadowToast.getTextOfLatestToast()));
		String token = prefs.getString("tumblr_access_token", null);
		assertTrue(((Map<?, ?>) StandInServer.state().get("tumblrTokens")).containsKey(token));
		// The blog name is kept in the queue database as user<digits>.tumblr.com/.
		String blog = row().queryBlogName();
		assertTrue(blog, blog.matches("user\\d+\\.tumblr\\.com/"));
		send(dialog);
		Jobs.waitFor("posted to tumblr", () -> row().isExistsOnTumblr());
		String hash = row().getPublicHash();
		Map<String, Object> post = find(StandInServer.tumblrPosts(), "link", hash);
		// The post record holds the bare blog name, so the suffix is added back before comparing.
		assertEquals(blog, post.get("blog") + ".tumblr.com/");
		// The post's source is the front image on the own server, named after the hash with
		// _1.jpg.
		assertEquals("https://camshare.example/media/images/" + hash + "_1.jpg", post.get("source"));
	}

	@Test
	public void shareToFacebook() throws Exception
	{
		// No login page opens here: ticking Facebook logs in and fetches the profile in the
		// background.
		AlertDialog dialog = targets(0);
		Jobs.waitFor("facebook profile", () -> row().queryFbData() != null);
		String token = prefs.getString("access_token", null);
		Map<String, Object> issued = StandInServer.facebookTokens().get(token);
		// The stored expiry may differ from the server's by the time between issuing and storing,
		// so up to a minute is allowed.
		assertTrue(Math.abs(prefs.getLong("access_expires", 0) - (Long) issued.get("expires")) < 60000);
		String uid = (String) ((Map<?, ?>) issued.get("user")).get("id");
		String profile = row().queryFbData(); // id-birthday-location-employer-concentration;
		// The profile is the user id, then four dash-led fields and a closing semicolon.
		assertTrue(profile, profile.matches(uid + "(-[^-;]+){4};"));
		send(dialog);
		Jobs.waitFor("posted to facebook", () -> row().isExistsOnFacebook());
		// The post is found by the public link built from the row's hash.
		Map<String, Object> post = find(StandInServer.facebookPosts(), "link", "https://camshare.example/public_post/" + row().getPublicHash());
		assertEquals(uid, post.get("user"));
		assertTrue(post.get("message").toString().startsWith("click at the image to take a look behind the photo!"));
	}

	@Test
	public void facebookProfileWithoutItsFieldsStoresThemEmpty()
	{
		// a stored token the server refuses: its answer lacks every field of the profile
		prefs.edit().putString("access_token", "EAAunknown").putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
		targets(0);
		Jobs.waitFor("facebook profile", () -> row().queryFbData() != null);
		// The id and all four fields are empty, which leaves four dashes and the semicolon.
		assertEquals("----;", row().queryFbData());
	}

	/** The ticks the target dialog shows (the list checks the items as it lays them out). */
	static String ticks(AlertDialog dialog)
	{
		android.widget.ListView list = dialog.getListView();
		// Builds one character per item, x for checked and - for unchecked; "-xx--" means items 1
		// and 2.
		String ticks = "";
		for (int i = 0; i < list.getCount(); i++)
		{
			list.getAdapter().getView(i, null, list);
			ticks += list.isItemChecked(i) ? "x" : "-";
		}
		return ticks;
	}

	@Test
	public void cancelledLoginUnticksItsBox() throws Exception
	{
		AlertDialog dialog = targets(1, 2);
		// Items 1 and 2 are ticked, and Twitter's login page is open.
		assertEquals("-xx--", ticks(dialog));
		webLogin(share, TwitterWebActivity.class, R.id.webview, false);
		// A cancelled login reopens the target list as a new dialog, with that item unticked.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());
		assertEquals("-x---", ticks(again));
		// Ticks Tumblr, whose login is then cancelled too.
		shadowOf(again).clickOnItem(3);
		webLogin(share, TumblrWebActivity.class, R.id.webviewTumblr, false);
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("-x---", ticks(third));
		assertNull(prefs.getString("twitter_access_token", null));
		// Only item 1 is left, so share goes on to EmailActivity.
		Jobs.click(third, DialogInterface.BUTTON_POSITIVE);
		Intent email = Jobs.next(share, EmailActivity.class);
		// Item 1 becomes shareFB; the cancelled targets are off both in the extras and in the row.
		assertTrue(email.getBooleanExtra("shareFB", false));
		assertFalse(email.getBooleanExtra("shareTwitter", true));
		assertFalse(email.getBooleanExtra("shareTumblr", true));
		UploadQueueDatabase row = row();
		assertFalse(row.isUploadTwitter() || row.isUploadTumblr() || row.isUploadFacebook());
	}

	@Test
	public void emailTargetHandsOverToEmailActivity()
	{
		AlertDialog dialog = targets(4);
		Jobs.click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent email = Jobs.next(share, EmailActivity.class);
		assertTrue(email.getBooleanExtra("shareEmail", false));
		assertFalse(email.getBooleanExtra("shareFB", true));
		assertEquals(motif, email.getStringExtra("id"));
		// Nothing has been uploaded yet, so the hash is empty.
		assertEquals("", email.getStringExtra("public_hash"));
		assertTrue(share.isFinishing());
		UploadQueueDatabase row = row();
		assertTrue(row.isUploadEmail() && row.isUploadIt());
		// The share screen starts no service for this target.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cancelAndBackLeaveTheScreenAndLikePageOpens()
	{
		ShareActivity share = openShare();
		share.findViewById(R.id.buttonShareCancel).performClick();
		assertEquals("for sharing images you can also go to the gallery", ShadowToast.getTextOfLatestToast());
		Jobs.next(share, BtC.class);
		assertTrue(share.isFinishing());
		ShareActivity other = openShare();
		other.onBackPressed();
		assertTrue(other.isFinishing());
		// Neither Cancel nor Back marks the row for upload.
		assertFalse(row().isUploadIt());
		LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
		// LikeActivity loads a public post page into its own web view.
		String url = shadowOf(LikeActivity.getWebView(like)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://photostamp.example/public_post/"));
	}

	/** Shares with the caption option, typing the given text and pressing the given button; returns the stored caption. */
	String caption(String typed, int button)
	{
		ShareActivity share = openShare();
		((CheckBox) share.findViewById(R.id.shareCaption)).setChecked(true);
		share.findViewById(R.id.buttonShareUpload).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		// The button press is followed by serve, the return to BtC and settle, so the share is
		// finished before the row is read and each call in captionLimits sees the caption the
		// previous one stored.
		dialog.getButton(button).performClick();
		UploadJobsTest.serve();
		Jobs.next(share, BtC.class);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		return row().getDescription();
	}

	@Test
	public void captionLimits()
	{
		prefs.edit().clear().commit(); // logged out: the stand-in refuses each upload, so the pair is never "already uploaded"
		UploadJobsTest.prepare();
		// the field takes 144 letters, but only 1..143 are stored; "Cancel" keeps what is stored and still shares
		assertNull(caption(new String(new char[150]).replace('\0', 'a'), DialogInterface.BUTTON_NEGATIVE));
		String longest = new String(new char[143]).replace('\0', 'b');
		assertEquals(longest, caption(longest, DialogInterface.BUTTON_NEGATIVE));
		// An empty caption leaves the stored one.
		assertEquals(longest, caption("", DialogInterface.BUTTON_NEGATIVE));
		// The positive button keeps the stored caption, even with new text typed.
		assertEquals(longest, caption("other", DialogInterface.BUTTON_POSITIVE));
		// Every one of these shares still marks the row for upload.
		assertTrue(row().isUploadIt());
	}

	@Test
	public void storedLoginsAreReusedAndRejectedPostsAreQueuedAgain()
	{
		// tokens and profile as the logins store them, but tokens the stand-in never issued
		prefs.edit().putString("twitter_access_token", "42-unknown").putString("twitter_access_token_secret", "s")
				.putString("tumblr_access_token", "unknown").putString("tumblr_access_token_secret", "s")
				.putString("access_token", "EAAunknown").putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
		// The blog name and Facebook profile are stored beforehand, as a finished login would
		// leave them.
		UploadQueueDatabase store = new UploadQueueDatabase(app, "test");
		store.setBlogName("someone.tumblr.com/");
		store.setFbDataPref("kept-profile;");
		// The count of issued Facebook tokens, taken before, shows later that no new login
		// happened.
		int facebookTokens = StandInServer.facebookTokens().size();
		AlertDialog dialog = targets(0, 2, 3);
		// AsyncTask's serial executor runs tasks in order, so this marker runs only after any task
		// queued before it.
		AtomicBoolean flushed = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> flushed.set(true)); // after a profile fetch, had one started
		Jobs.waitFor("background tasks", flushed::get);
		// Runs whatever those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// no login page, no new Facebook token, the stored profile is not fetched again
		assertNull(shadowOf(share).peekNextStartedActivityForResult());
		assertEquals(facebookTokens, StandInServer.facebookTokens().size());
		assertEquals("kept-profile;", row().queryFbData());
		send(dialog);
		UploadQueueDatabase row = row();
		assertTrue(row.isUploadFacebook() && row.isUploadTwitter() && row.isUploadTumblr());
		// The service broadcasts "q empty" once it has worked through the queue.
		Jobs.waitFor("queue done", () -> UploadJobsTest.broadcast("q empty") != null);
		row = row();
		assertTrue(row.isTwoSidez());
		// Each rejected target broadcasts its own failure, and the many-errors notice follows.
		for (String action : new String[] { "twitter failure", "tumblr failure", "manyUploadErrors" })
			assertNotNull(action, UploadJobsTest.broadcast(action));
		assertFalse(row.isExistsOnTwitter() || row.isExistsOnTumblr());
		// the failed steps are queued again for the next run
		assertTrue(row.isUploadTwitter() && row.isUploadTumblr());
		// Neither a tweet nor a Facebook post with the hash reached the server.
		assertNull(find(StandInServer.tweets(), "text", row.getPublicHash()));
		assertNull(find(StandInServer.facebookPosts(), "link", row.getPublicHash()));
	}
}
