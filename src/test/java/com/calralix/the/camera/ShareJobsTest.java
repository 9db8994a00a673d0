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
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import unnamed.UploadQueueDatabase;

/** Issue 6: the share screen and its targets (own server, Twitter, Tumblr, Facebook) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest
{
	static final String STAMP = "2s_26-12-15_10-11-12";
	Application app;
	SharedPreferences prefs;
	String motif, back;

	@Before
	public void setUp() throws Exception
	{
		Jobs.server();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as on a device, a file that is missing or no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// the pair as the camera writes it: HQ/<stamp>_1.jpg, _2.jpg and the LQ copies
		File base = new File(Environment.getExternalStorageDirectory(), "camshare");
		motif = jpeg(new File(base, "HQ/" + STAMP + "_1.jpg"), 640, 480, Color.RED);
		back = jpeg(new File(base, "HQ/" + STAMP + "_2.jpg"), 640, 480, Color.BLUE);
		jpeg(new File(base, "LQ/" + STAMP + "_1.jpg"), 320, 240, Color.RED);
		jpeg(new File(base, "LQ/" + STAMP + "_2.jpg"), 320, 240, Color.BLUE);
		login();
	}

	static String jpeg(File file, int width, int height, int color) throws Exception
	{
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/** Logs in through the login screen (SessionCheckTask, LoginTask2) with an account the stand-in knows. */
	void login()
	{
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("password", "secret1");
		account.put("email", "sharer@mail.example");
		StandInServer.accounts().put("sharer", account);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		((EditText) start.findViewById(R.id.editTextUsername)).setText("sharer");
		((EditText) start.findViewById(R.id.editTextPassword)).setText("secret1");
		start.findViewById(R.id.loginButton).performClick();
		Jobs.waitFor("login", () -> prefs.getString("sessionid", "").length() > 0);
	}

	/** The share screen as ChoicesActivity's "duo" button opens it, with the pair shown. */
	ShareActivity openShare()
	{
		Intent choices = new Intent(app, ChoicesActivity.class).putExtra("motif", motif).putExtra("back", back).putExtra("imageStamp", STAMP);
		ChoicesActivity chooser = Robolectric.buildActivity(ChoicesActivity.class, choices).setup().get();
		chooser.findViewById(R.id.buttonDuo).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		while (shadowOf(chooser).getNextStartedActivityForResult() != null)
			; // the host lists every start there too; only the logins' starts matter from here
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		Jobs.waitFor("pair shown", () -> share.findViewById(R.id.shareHide).getVisibility() == View.VISIBLE);
		return share;
	}

	UploadQueueDatabase row()
	{
		UploadQueueDatabase db = new UploadQueueDatabase(app, "test");
		db.loadRowByPath(motif);
		return db;
	}

	/** A dialog button as the user taps it (the dialog's handler runs the listener). */
	static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void openShareScreen()
	{
		ShareActivity share = openShare();
		File ext = Environment.getExternalStorageDirectory();
		assertTrue(new File(ext, "camshare/2in1/" + STAMP + ".jpg").length() > 0);
		assertTrue(new File(ext, "camshare/stamp/" + STAMP + ".jpg").length() > 0);
		UploadQueueDatabase row = row();
		assertEquals(back, row.getBackPath());
		assertEquals(new File(ext, "camshare/2in1/" + STAMP + ".jpg").getPath(), row.getBothPath());
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hi there!", shadowOf(hint).getTitle().toString());
		View root = share.getWindow().getDecorView();
		String first = text(root, R.id.textOption);
		share.findViewById(R.id.imageViewNext).performClick();
		String second = text(root, R.id.textOption);
		assertTrue(first + " / " + second, (first + second).contains("front side up") && (first + second).contains("back side up"));
		share.findViewById(R.id.imageViewPrevious).performClick();
		assertEquals(first, text(root, R.id.textOption));
		share.findViewById(R.id.touchWrapper).performClick();
		assertEquals(second, text(root, R.id.textOption));
	}

	/** The upload service, reachable for bindService as the system would bind it. */
	ServiceController<UploadService> service()
	{
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.get().onBind(null));
		return service;
	}

	/** A bound upload service that does nothing with the start message (the upload itself is not looked at). */
	void idleService()
	{
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), new Messenger(new Handler()).getBinder());
	}

	/**
	 * Runs the main looper up to the share screen's startService and starts the service with that intent, as the
	 * system does before the bound connection delivers the upload message.
	 */
	void started(ServiceController<UploadService> service)
	{
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
		service.withIntent(intent).startCommand(0, 1);
	}

	static Map<String, Object> uploadOf(String description)
	{
		for (Map<String, Object> upload : StandInServer.uploads())
			if (description.equals(((Map<?, ?>) upload.get("fields")).get("description")))
				return upload;
		return null;
	}

	@Test
	public void shareToOwnServer() throws Exception
	{
		ServiceController<UploadService> service = service();
		ShareActivity share = openShare();
		((CheckBox) share.findViewById(R.id.shareLocation)).setChecked(true);
		((CheckBox) share.findViewById(R.id.shareCaption)).setChecked(true);
		((CheckBox) share.findViewById(R.id.sharePrivacy)).setChecked(true);
		share.findViewById(R.id.buttonShareUpload).performClick();
		assertEquals(View.VISIBLE, share.findViewById(R.id.gpsLayer).getVisibility());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1372);
		fix.setLongitude(16.3738);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Jobs.waitFor("fix shown", () -> text(share.getWindow().getDecorView(), R.id.textGps3).contains("48.1372"));
		share.findViewById(R.id.gpsaccept).performClick();
		assertEquals("48/1,8/1,13/1", new ExifInterface(motif).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals("16/1,22/1,25/1", new ExifInterface(back).getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		AlertDialog caption = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("please enter description", shadowOf(caption).getTitle().toString());
		((EditText) shadowOf(caption).getView()).setText("our first pair");
		caption.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		started(service);
		shadowOf(Looper.getMainLooper()).idle();
		UploadQueueDatabase row = row();
		assertEquals("our first pair", row.getDescription());
		assertTrue(row.isPublic());
		assertEquals("48.1372", row.getLatitude());
		assertTrue(row.isUploadIt());
		assertEquals(BtC.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		Jobs.waitFor("upload on the stand-in", () -> uploadOf("our first pair") != null && row().isTwoSidez());
		Map<String, Object> upload = uploadOf("our first pair");
		assertEquals("sharer", upload.get("account"));
		assertEquals(Boolean.TRUE, upload.get("public"));
		assertEquals("48.1372", ((Map<?, ?>) upload.get("fields")).get("location_altitude"));
	}

	/** The target dialog, opened with the Facebook box ticked and "share". */
	static AlertDialog targets(ShareActivity share)
	{
		((CheckBox) share.findViewById(R.id.shareFacebook)).setChecked(true);
		share.findViewById(R.id.buttonShareUpload).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(5, dialog.getListView().getCount());
		return dialog;
	}

	/** The web login the share screen opened: its page loaded as the WebView would, up to the callback. */
	static void webLogin(ShareActivity share, Class<? extends Activity> web, int webViewId, boolean allow) throws Exception
	{
		Jobs.waitFor("web login opened", () -> shadowOf(share).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(web.getName(), request.intent.getComponent().getClassName());
		ActivityController<? extends Activity> page = Robolectric.buildActivity(web, request.intent).setup();
		if (allow)
		{
			WebView view = (WebView) page.get().findViewById(webViewId);
			String url = shadowOf(view).getLastLoadedUrl();
			assertTrue(url, url.matches("http://(api\\.twitter|www\\.tumblr)\\.com/oauth/auth(enticate|orize)\\?oauth_token=[\\w-]+"));
			HttpURLConnection authorize = (HttpURLConnection) new URL(url).openConnection();
			authorize.setInstanceFollowRedirects(false);
			assertEquals(302, authorize.getResponseCode());
			shadowOf(view).getWebViewClient().onPageFinished(view, authorize.getHeaderField("Location"));
		}
		else
			page.get().onBackPressed();
		assertTrue(page.get().isFinishing());
		shadowOf(share).receiveResult(request.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
	}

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
		ServiceController<UploadService> service = service();
		ShareActivity share = openShare();
		AlertDialog dialog = targets(share);
		shadowOf(dialog).clickOnItem(2);
		webLogin(share, TwitterWebActivity.class, R.id.webview, true);
		Jobs.waitFor("twitter token", () -> prefs.getString("twitter_access_token", null) != null);
		assertTrue(((Map<?, ?>) StandInServer.state().get("twitterTokens")).containsKey(prefs.getString("twitter_access_token", "")));
		assertNotNull(prefs.getString("twitter_access_token_secret", null));
		assertEquals("Twitter login successful", ShadowToast.getTextOfLatestToast());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(service);
		Jobs.waitFor("tweeted", () -> row().isExistsOnTwitter());
		String hash = row().getPublicHash();
		Map<String, Object> tweet = find(StandInServer.tweets(), "text", hash);
		assertTrue(String.valueOf(tweet), tweet.get("text").toString().startsWith("http://twitpic.com/"));
		Map<String, Object> pic = find(StandInServer.twitpics(), "url", tweet.get("text").toString().split(" ")[0]);
		assertNotNull(pic);
		assertTrue(((byte[]) pic.get("media")).length > 0);
	}

	@Test
	public void shareToTumblr() throws Exception
	{
		ServiceController<UploadService> service = service();
		ShareActivity share = openShare();
		AlertDialog dialog = targets(share);
		shadowOf(dialog).clickOnItem(3);
		webLogin(share, TumblrWebActivity.class, R.id.webviewTumblr, true);
		Jobs.waitFor("tumblr login", () -> "logged into tumblr".equals(ShadowToast.getTextOfLatestToast()));
		String token = prefs.getString("tumblr_access_token", null);
		assertTrue(((Map<?, ?>) StandInServer.state().get("tumblrTokens")).containsKey(token));
		String blog = row().queryBlogName();
		assertTrue(blog, blog.matches("user\\d+\\.tumblr\\.com/"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(service);
		Jobs.waitFor("posted to tumblr", () -> row().isExistsOnTumblr());
		String hash = row().getPublicHash();
		Map<String, Object> post = find(StandInServer.tumblrPosts(), "link", hash);
		assertEquals(blog, post.get("blog") + ".tumblr.com/");
		assertEquals("https://camshare.example/media/images/" + hash + "_1.jpg", post.get("source"));
	}

	@Test
	public void shareToFacebook() throws Exception
	{
		ServiceController<UploadService> service = service();
		ShareActivity share = openShare();
		AlertDialog dialog = targets(share);
		shadowOf(dialog).clickOnItem(0);
		Jobs.waitFor("facebook profile", () -> row().queryFbData() != null);
		String token = prefs.getString("access_token", null);
		Map<String, Object> issued = StandInServer.facebookTokens().get(token);
		assertTrue(Math.abs(prefs.getLong("access_expires", 0) - (Long) issued.get("expires")) < 60000);
		String uid = (String) ((Map<?, ?>) issued.get("user")).get("id");
		assertEquals(uid + "-01/31/1980-" + "4" + uid.substring(1) + "-2" + uid.substring(1) + "-3" + uid.substring(1) + ";", row().queryFbData());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(service);
		Jobs.waitFor("posted to facebook", () -> row().isExistsOnFacebook());
		Map<String, Object> post = find(StandInServer.facebookPosts(), "link", "https://camshare.example/public_post/" + row().getPublicHash());
		assertEquals(uid, post.get("user"));
		assertTrue(post.get("message").toString().startsWith("click at the image to take a look behind the photo!"));
	}

	/** The ticks the target dialog shows (the list checks the items as it lays them out). */
	static String ticks(AlertDialog dialog)
	{
		android.widget.ListView list = dialog.getListView();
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
		ShareActivity share = openShare();
		AlertDialog dialog = targets(share);
		shadowOf(dialog).clickOnItem(1);
		shadowOf(dialog).clickOnItem(2);
		assertEquals("-xx--", ticks(dialog));
		webLogin(share, TwitterWebActivity.class, R.id.webview, false);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());
		assertEquals("-x---", ticks(again));
		shadowOf(again).clickOnItem(3);
		webLogin(share, TumblrWebActivity.class, R.id.webviewTumblr, false);
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("-x---", ticks(third));
		assertNull(prefs.getString("twitter_access_token", null));
		third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent email = shadowOf(share).getNextStartedActivity();
		assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
		assertTrue(email.getBooleanExtra("shareFB", false));
		assertFalse(email.getBooleanExtra("shareTwitter", true));
		assertFalse(email.getBooleanExtra("shareTumblr", true));
		UploadQueueDatabase row = row();
		assertFalse(row.isUploadTwitter() || row.isUploadTumblr() || row.isUploadFacebook());
	}

	@Test
	public void emailTargetHandsOverToEmailActivity()
	{
		ShareActivity share = openShare();
		AlertDialog dialog = targets(share);
		shadowOf(dialog).clickOnItem(4);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent email = shadowOf(share).getNextStartedActivity();
		assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
		assertTrue(email.getBooleanExtra("shareEmail", false));
		assertFalse(email.getBooleanExtra("shareFB", true));
		assertEquals(motif, email.getStringExtra("id"));
		assertEquals("", email.getStringExtra("public_hash"));
		assertTrue(share.isFinishing());
		UploadQueueDatabase row = row();
		assertTrue(row.isUploadEmail() && row.isUploadIt());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cancelAndBackLeaveTheScreenAndLikePageOpens()
	{
		ShareActivity share = openShare();
		share.findViewById(R.id.buttonShareCancel).performClick();
		assertEquals("for sharing images you can also go to the gallery", ShadowToast.getTextOfLatestToast());
		assertEquals(BtC.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());
		ShareActivity other = openShare();
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertFalse(row().isUploadIt());
		LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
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
		click(dialog, button);
		assertEquals(BtC.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		return row().getDescription();
	}

	@Test
	public void captionLimits()
	{
		idleService();
		// the field takes 144 letters, but only 1..143 are stored; "Cancel" keeps what is stored and still shares
		assertNull(caption(new String(new char[150]).replace('\0', 'a'), DialogInterface.BUTTON_NEGATIVE));
		String longest = new String(new char[143]).replace('\0', 'b');
		assertEquals(longest, caption(longest, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(longest, caption("", DialogInterface.BUTTON_NEGATIVE));
		assertEquals(longest, caption("other", DialogInterface.BUTTON_POSITIVE));
		assertTrue(row().isUploadIt());
	}

	@Test
	public void storedLoginsAreReused() throws Exception
	{
		idleService();
		ShareActivity first = openShare();
		AlertDialog dialog = targets(first);
		shadowOf(dialog).clickOnItem(0);
		Jobs.waitFor("facebook profile", () -> row().queryFbData() != null);
		shadowOf(dialog).clickOnItem(2);
		webLogin(first, TwitterWebActivity.class, R.id.webview, true);
		Jobs.waitFor("twitter token", () -> prefs.getString("twitter_access_token", null) != null);
		shadowOf(dialog).clickOnItem(3);
		webLogin(first, TumblrWebActivity.class, R.id.webviewTumblr, true);
		Jobs.waitFor("tumblr token", () -> prefs.getString("tumblr_access_token", null) != null);
		first.finish();
		// the next screen: no login page, no new Facebook token, the stored profile is not fetched again
		row().setFbDataPref("kept-profile;");
		int facebookTokens = StandInServer.facebookTokens().size();
		ShareActivity second = openShare();
		AlertDialog targets = targets(second);
		shadowOf(targets).clickOnItem(0);
		shadowOf(targets).clickOnItem(2);
		shadowOf(targets).clickOnItem(3);
		AtomicBoolean flushed = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> flushed.set(true)); // after a profile fetch, had one started
		Jobs.waitFor("background tasks", flushed::get);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(second).peekNextStartedActivityForResult());
		assertEquals(facebookTokens, StandInServer.facebookTokens().size());
		assertEquals("kept-profile;", row().queryFbData());
		click(targets, DialogInterface.BUTTON_POSITIVE);
		UploadQueueDatabase row = row();
		assertTrue(row.isUploadFacebook() && row.isUploadTwitter() && row.isUploadTumblr());
	}

	@Test
	public void rejectedPostsAreNotCountedAndQueuedAgain()
	{
		// tokens as the logins store them, but ones the stand-in never issued
		prefs.edit().putString("twitter_access_token", "42-unknown").putString("twitter_access_token_secret", "s")
				.putString("tumblr_access_token", "unknown").putString("tumblr_access_token_secret", "s")
				.putString("access_token", "EAAunknown").putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
		new UploadQueueDatabase(app, "test").setBlogName("someone.tumblr.com/");
		ServiceController<UploadService> service = service();
		ShareActivity share = openShare();
		AlertDialog dialog = targets(share);
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		shadowOf(dialog).clickOnItem(3);
		assertNull(shadowOf(share).peekNextStartedActivityForResult());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(service);
		Jobs.waitFor("queue done", () -> broadcast("q empty"));
		UploadQueueDatabase row = row();
		assertTrue(row.isTwoSidez());
		assertTrue(broadcast("twitter failure") && broadcast("tumblr failure") && broadcast("manyUploadErrors"));
		assertFalse(row.isExistsOnTwitter() || row.isExistsOnTumblr());
		// the failed steps are queued again for the next run
		assertTrue(row.isUploadTwitter() && row.isUploadTumblr());
		assertNull(find(StandInServer.tweets(), "text", row.getPublicHash()));
		assertNull(find(StandInServer.facebookPosts(), "link", row.getPublicHash()));
	}

	boolean broadcast(String action)
	{
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}
}
