/*
 * Runs the capture-to-upload screens as a user would under Robolectric, against StandInServer. The
 * static helpers are shared with ShareJobsTest: writePair puts a JPEG pair into the HQ and LQ
 * folders, queue adds its row to the "test" UploadQueueDatabase as the share screen would, and
 * prepare then serve take the system's place in bindService and startService so UploadService runs
 * its pass. The static service field holds that one service across calls, and settle waits for its
 * pass to end so it cannot finish inside the next test. Broadcasts, the notification ticker and
 * the server's records show the outcome.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import unnamed.UploadQueueDatabase;

/** The jobs of the review / rotate / delete / upload / status / e-mail screens, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest
{
	@Before
	public void setUp()
	{
		// Clears any service left by an earlier test, so settle waits only on one this test
		// prepared and prepare builds a new one.
		service = null;
		Jobs.server();
		// Mounted external storage lets writePair and the app write under camshare.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Lets the service finish its pass, so no task of this test ends in the next one. */
	@After
	public void settle()
	{
		// With no service prepared there is no pass to wait for.
		if (service != null)
			Jobs.waitFor("the end of the service's pass", () -> !UploadService.isRunning(service.get()));
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE);
	}

	/** Writes a pair where the camera writes it (HQ 64x48 / 48x64, LQ half size); returns the HQ base name. */
	static String writePair(String stamp) throws IOException
	{
		String app = Environment.getExternalStorageDirectory() + "/camshare";
		for (String q : new String[] { "HQ", "LQ" })
		{
			new File(app + "/" + q).mkdirs();
			// f halves the sizes for LQ, so 64x48 and 48x64 become 32x24 and 24x32.
			int f = q.equals("HQ") ? 1 : 2;
			ImageIO.write(new BufferedImage(64 / f, 48 / f, BufferedImage.TYPE_INT_RGB), "jpg", new File(app + "/" + q + "/2s_" + stamp + "_1.jpg"));
			ImageIO.write(new BufferedImage(48 / f, 64 / f, BufferedImage.TYPE_INT_RGB), "jpg", new File(app + "/" + q + "/2s_" + stamp + "_2.jpg"));
		}
		return app + "/HQ/2s_" + stamp;
	}

	/** Width and height of the pair's front, then of its back. */
	static int[] sizes(String name) throws IOException
	{
		// Reads both files back, so the rotate test can see whether they were turned.
		BufferedImage front = ImageIO.read(new File(name + "_1.jpg")), back = ImageIO.read(new File(name + "_2.jpg"));
		return new int[] { front.getWidth(), front.getHeight(), back.getWidth(), back.getHeight() };
	}

	/** Logs in through the login screen with an account the stand-in knows; returns the account name. */
	static String login()
	{
		// Creates the account on the server with password secret5.
		String name = LoginJobsTest.account("secret5");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		((EditText) start.findViewById(R.id.editTextUsername)).setText(name);
		((EditText) start.findViewById(R.id.editTextPassword)).setText("secret5");
		start.findViewById(R.id.loginButton).performClick();
		// The login screen finishes once the server accepts the login.
		Jobs.waitFor("login", () -> start.isFinishing());
		assertTrue(prefs().getString("sessionid_value", "").length() > 0);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the camera screen
		return name;
	}

	/** UploadActivity as CaptureCallback opens it after a capture. */
	static UploadActivity review(String name)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class);
		intent.putExtra("name", name);
		// The stamp is the file base name after the last slash.
		intent.putExtra("imageStamp", name.substring(name.lastIndexOf('/') + 1));
		intent.putExtra("imgOrientation", "1");
		return Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
	}

	static Bitmap shown(Activity a, int id)
	{
		// A null drawable means that side has not loaded yet; the review test polls on this.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	static void idle(long ms)
	{
		// Advances the main looper's clock by ms and runs the tasks due within it, such as the
		// flip animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void reviewPairShowsBothSidesFlipsQueuesAndReportsShots() throws Exception
	{
		String account = login();
		String name = writePair("26-12-15_10-00-00");
		UploadActivity a = review(name);
		Jobs.waitFor("both sides", () -> shown(a, R.id.previewViewFront) != null && shown(a, R.id.previewViewBack) != null);
		// As written, the front is 64 wide and the back 48.
		assertEquals(64, shown(a, R.id.previewViewFront).getWidth());
		assertEquals(48, shown(a, R.id.previewViewBack).getWidth());
		UploadQueueDatabase db = new UploadQueueDatabase(a, "test");
		db.loadRowByPath(name + "_1.jpg");
		assertEquals(name + "_2.jpg", db.getBackPath());
		// The pair gets one row, not one per side.
		assertEquals(1, db.getFileCount());
		// The screen reports the shot to the server, and the account's count reaches 1.
		Jobs.waitFor("shot count at the stand-in", () -> Long.valueOf(1).equals(StandInServer.shots().get(account)));

		View front = a.findViewById(R.id.polaroidWrapperFront), back = a.findViewById(R.id.polaroidWrapperBack);
		// A tap on the helper wrapper flips to the back; idling 1000 ms lets the flip finish, and
		// a second tap flips back.
		a.findViewById(R.id.polaroidHelperWrapper).performClick();
		idle(1000);
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		a.findViewById(R.id.polaroidHelperWrapper).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, front.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
		a.findViewById(R.id.buttonSaveShare).performClick();
		Intent choices = Jobs.next(a, ChoicesActivity.class);
		assertEquals(name + "_1.jpg", choices.getStringExtra("motif"));
		assertEquals(name + "_2.jpg", choices.getStringExtra("back"));
	}

	@Test
	public void rotateTurnsBothFilesAndKeepsTheCorrection() throws Exception
	{
		String name = writePair("26-12-15_10-01-00");
		UploadActivity a = review(name);
		// "skip" and Back turn neither file and return to the review
		for (int exit : new int[] { R.id.buttonRotator3, 0 })
		{
			a.findViewById(R.id.rotateButton).performClick();
			RotatorActivity r = Robolectric.buildActivity(RotatorActivity.class, Jobs.next(a, RotatorActivity.class)).setup().get();
			// Rotator1 turns only the preview; neither exit saves it.
			r.findViewById(R.id.buttonRotator1).performClick();
			if (exit == 0)
				r.onBackPressed();
			else
				r.findViewById(exit).performClick();
			a = Robolectric.buildActivity(UploadActivity.class, Jobs.next(r, UploadActivity.class)).setup().get();
			// Both files are unchanged after each exit.
			assertArrayEquals(new int[] { 64, 48, 48, 64 }, sizes(name));
		}
		a.findViewById(R.id.rotateButton).performClick();
		RotatorActivity r = Robolectric.buildActivity(RotatorActivity.class, Jobs.next(a, RotatorActivity.class)).setup().get();
		r.findViewById(R.id.buttonRotator1).performClick();
		// Rotator2 saves: one quarter turn swaps the width and height of both files, 64x48
		// becoming 48x64.
		r.findViewById(R.id.buttonRotator2).performClick();
		Jobs.waitFor("save", () -> r.isFinishing());
		assertArrayEquals(new int[] { 48, 64, 64, 48 }, sizes(name));
		// The correction is stored under the imgOrientation key "1" as degrees.
		assertEquals("90", prefs().getString("1", ""));
		Intent back = Jobs.next(r, UploadActivity.class);
		assertEquals("1", back.getStringExtra("imgOrientation"));

		UploadActivity again = Robolectric.buildActivity(UploadActivity.class, back).setup().get();
		assertEquals(1, db().getFileCount()); // still one row for the pair
		again.findViewById(R.id.rotateButton).performClick();
		RotatorActivity r2 = Robolectric.buildActivity(RotatorActivity.class, Jobs.next(again, RotatorActivity.class)).setup().get();
		r2.findViewById(R.id.buttonRotator1).performClick();
		// Two more turns add 180, so 90 becomes 270; the files turn half a circle and keep their
		// sizes.
		r2.findViewById(R.id.buttonRotator1).performClick();
		r2.findViewById(R.id.buttonRotator2).performClick();
		Jobs.waitFor("second save", () -> r2.isFinishing());
		assertEquals("270", prefs().getString("1", ""));
		assertArrayEquals(new int[] { 48, 64, 64, 48 }, sizes(name));
	}

	@Test
	public void deleteRemovesThePairItsCopiesAndThe2in1() throws Exception
	{
		String name = writePair("26-12-15_10-02-00");
		String app = Environment.getExternalStorageDirectory() + "/camshare";
		new File(app + "/2in1").mkdirs();
		// A 2in1 file of the same stamp is written so that its deletion can be checked too.
		ImageIO.write(new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(app + "/2in1/2s_26-12-15_10-02-00.jpg"));
		UploadActivity a = review(name);
		a.findViewById(R.id.buttonUploadDelete).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the deletion run before the files are checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (String f : new String[] { "HQ/2s_26-12-15_10-02-00_1.jpg", "HQ/2s_26-12-15_10-02-00_2.jpg", "LQ/2s_26-12-15_10-02-00_1.jpg",
				"LQ/2s_26-12-15_10-02-00_2.jpg", "2in1/2s_26-12-15_10-02-00.jpg" })
			assertFalse(f, new File(app + "/" + f).exists());
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
	}

	/** Queues the pair for the own server as ShareActivity does (2in1 image, caption, public, display order, upload_it). */
	static String queue(String name) throws IOException
	{
		// The stamp is the base name after the last slash, and the 2in1 file is named after it.
		String stamp = name.substring(name.lastIndexOf('/') + 1), both = Environment.getExternalStorageDirectory() + "/camshare/2in1/" + stamp + ".jpg";
		new File(both).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(both));
		UploadQueueDatabase db = db();
		String front = name + "_1.jpg";
		// The row is keyed by the front path, and every setter below takes that key.
		db.insertPhoto(front, name + "_2.jpg");
		db.setBothPath(front, both);
		db.setDescription(front, "two sides");
		db.setPublic(front, true);
		db.setDisplayOption(front, "1");
		// upload_it marks the row as pending; the service clears it on success, and so does
		// removing the row on the status screen.
		db.setStatus(front, "upload_it", true);
		return front;
	}

	static UploadQueueDatabase db()
	{
		// A new helper on each call; the database name "test" is the same one ShareJobsTest reads.
		return new UploadQueueDatabase(RuntimeEnvironment.getApplication(), "test");
	}

	/**
	 * The one UploadService shared by prepare, serve and settle; it is static so that
	 * ShareJobsTest reaches it through these helpers.
	 */
	static ServiceController<UploadService> service;

	/** Android's part of bindService: the service (created once) answers every bind with its Messenger's binder. */
	static void prepare()
	{
		// Rebuilt only when absent or destroyed, so a later prepare in the same test reuses the
		// running service.
		if (service == null || UploadService.isDestroyed(service.get()))
			service = Robolectric.buildService(UploadService.class).create();
		// Every bindService for UploadService gets the binder that onBind returns.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.get().onBind(null));
	}

	/**
	 * Android's part of startService: runs the main looper up to the app's startService and calls onStartCommand with
	 * its intent, as the system does before the bound connection delivers a message.
	 */
	static UploadService serve()
	{
		// Runs at most 100 main-looper tasks; if none of them calls startService, the next line
		// gets no intent and the test fails.
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
		// Delivers the app's own intent with flags 0 and start id 1.
		return service.withIntent(started).startCommand(0, 1).get();
	}

	/** The broadcasts sent so far (the service also sends from its background threads). */
	static List<Intent> broadcasts()
	{
		while (true)
			try
			{
				// Copies the shadow's list; a background send during the copy throws
				// ConcurrentModificationException and the loop reads again.
				List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
				sent.removeIf(java.util.Objects::isNull);
				return sent;
			}
			catch (ConcurrentModificationException e)
			{
				// sent meanwhile: read again
			}
	}

	/**
	 * Returns the first broadcast with this action, or null.
	 */
	static Intent broadcast(String action)
	{
		for (Intent i : broadcasts())
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	/** The account's latest upload on the stand-in. */
	static Map<String, Object> uploadOf(String account)
	{
		// Later records replace earlier ones, so the last match wins; null if the account has
		// none.
		Map<String, Object> last = null;
		for (Map<String, Object> u : StandInServer.uploads())
			if (account.equals(u.get("account")))
				last = u;
		return last;
	}

	@Test
	public void uploadThroughTheServiceStoresThePairAndMovesTheRowToHistory() throws Exception
	{
		String account = login();
		String name = writePair("26-12-15_11-00-00");
		String front = queue(name);
		UploadStatusActivity status = Robolectric.buildActivity(UploadStatusActivity.class).setup().get();
		prepare();
		// Start binds to the service, and serve then delivers the start intent.
		status.findViewById(R.id.buttonStart).performClick();
		UploadService s = serve();
		Jobs.waitFor("q empty", () -> broadcast("q empty") != null);

		Map<String, Object> upload = uploadOf(account);
		assertNotNull(upload);
		String lq = Environment.getExternalStorageDirectory() + "/camshare/LQ/" + name.substring(name.lastIndexOf('/') + 1);
		// The LQ copies are what gets uploaded, byte for byte.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(lq + "_1.jpg").toPath()), (byte[]) upload.get("front"));
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(lq + "_2.jpg").toPath()), (byte[]) upload.get("back"));
		assertEquals("two sides", ((Map<?, ?>) upload.get("fields")).get("description"));
		assertEquals(true, upload.get("public"));
		UploadQueueDatabase db = db();
		db.loadRowByPath(front);
		assertTrue(db.isTwoSidez());
		assertEquals(upload.get("hash"), db.getPublicHash());
		// The row keeps the front's path on the server, built from the hash.
		assertEquals("images/" + upload.get("hash") + "_1.jpg", db.getPathToFront());
		assertFalse(db.isUploadIt());
		assertEquals(upload.get("hash"), broadcast("own server success").getStringExtra("url"));
		// The row moved into history as its only entry.
		assertArrayEquals(new long[] { db.getCurrentId() }, db.getHistoryIds());
		// The pass leaves its result in the ticker of notification 1234.
		assertEquals("camshare:OK ", ticker(s));
		assertFalse(UploadService.isRunning(s));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("starting upload..."));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("upload to uploads.example completed"));

		// a start with nothing queued leaves the service ready for the next pair
		prepare();
		status.findViewById(R.id.buttonStart).performClick();
		serve();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UploadService.isRunning(s));
	}

	static String ticker(UploadService s)
	{
		// Reads the ticker of notification 1234; the test fails if the service never posted it.
		return shadowOf((android.app.NotificationManager) s.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(1234).tickerText.toString();
	}

	@Test
	public void uploadRejectedByTheServerLeavesTheRowQueued() throws Exception
	{
		String front = queue(writePair("26-12-15_11-02-00")); // nobody logged in: no session for the stand-in
		int before = StandInServer.uploads().size();
		UploadStatusActivity status = Robolectric.buildActivity(UploadStatusActivity.class).setup().get();
		prepare();
		status.findViewById(R.id.buttonStart).performClick();
		UploadService s = serve();
		Jobs.waitFor("q empty", () -> broadcast("q empty") != null);
		assertNotNull(broadcast("own server failure"));
		assertEquals(null, broadcast("own server success"));
		// No upload record was added.
		assertEquals(before, StandInServer.uploads().size());
		UploadQueueDatabase db = db();
		db.loadRowByPath(front);
		assertTrue(db.isUploadIt());
		assertFalse(db.isTwoSidez());
		// A failed upload leaves the hash empty.
		assertEquals("", db.getPublicHash());
		assertEquals(0, db.getHistoryCount());
		assertEquals("camshare:fail ", ticker(s));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("error, upload to uploads.example failed. Please try again later"));
	}

	@Test
	public void statusScreenListsRowsRemovesAPendingOneAndClearsTheHistory() throws Exception
	{
		// Two pending rows at different times.
		String first = queue(writePair("26-12-15_12-00-00")), second = queue(writePair("26-12-15_12-05-00"));
		UploadQueueDatabase db = db();
		String done = writePair("26-12-15_12-10-00") + "_1.jpg";
		// A third row, marked two-sided with a back path of "x" and put into history, acts as a
		// finished upload.
		db.insertPhoto(done, "x");
		db.setFlag(done, "twosidez", true);
		db.loadRowByPath(done);
		db.addToHistory(db.getCurrentId());
		UploadStatusActivity status = Robolectric.buildActivity(UploadStatusActivity.class).setup().get();
		android.widget.ListView list = status.findViewById(R.id.listView);
		// The list holds all three rows, the pending ones first.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((String) list.getAdapter().getItem(0)).contains("12:00:00"));
		// A pending row ends with dashes for every target and "still to be uploaded."; a finished
		// one shows OK for the own server.
		assertTrue(((String) list.getAdapter().getItem(0)).endsWith("Pictobox -    Facebook: -    Tumblr: -    Twitter: - \nstill to be uploaded."));
		assertTrue(((String) list.getAdapter().getItem(2)).endsWith("Pictobox OK   Facebook: -    Tumblr: -    Twitter: - \nfinished uploading."));

		removeRow(status, list, 0, "12:00:00");
		assertEquals(2, list.getAdapter().getCount());
		db.loadRowByPath(first);
		assertFalse(db.isUploadIt());
		removeRow(status, list, 0, "12:05:00"); // the titles follow the list as it is now
		db.loadRowByPath(second);
		assertFalse(db.isUploadIt());
		assertEquals(1, list.getAdapter().getCount());
		org.robolectric.shadows.ShadowAlertDialog.reset();
		list.performItemClick(null, 0, 0); // a finished row offers nothing
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

		// Clear empties both the list and the history table.
		status.findViewById(R.id.buttonClear).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.getHistoryCount());

		// The screen answers this broadcast with a toast advising the user to log in again.
		status.sendBroadcast(new Intent("manyUploadErrors"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("consider logging off and on again (settings), if the upload errors persist"));
	}

	@Test
	public void stopEndsARunningPassAndOffersStartAgain() throws Exception
	{
		queue(writePair("26-12-15_11-04-00"));
		UploadStatusActivity status = Robolectric.buildActivity(UploadStatusActivity.class).setup().get();
		prepare();
		status.findViewById(R.id.buttonStart).performClick();
		serve();
		View stop = status.findViewById(R.id.buttonStop);
		for (int i = 0; i < 100 && stop.getVisibility() != View.VISIBLE; i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // connected: the start is sent, Stop shows
		android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(status, UploadService.class);
		// Listing the service as running lets the screen see it when Stop is pressed.
		shadowOf((android.app.ActivityManager) status.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		stop.performClick();
		assertEquals(View.VISIBLE, status.findViewById(R.id.buttonStart).getVisibility());
		assertEquals(View.GONE, stop.getVisibility());
		// Stop called stopService on UploadService.
		assertEquals(UploadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	static void removeRow(UploadStatusActivity status, android.widget.ListView list, int position, String time)
	{
		// Resetting the dialogs makes the latest one the dialog this click opened.
		org.robolectric.shadows.ShadowAlertDialog.reset();
		list.performItemClick(null, position, position);
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("remove file from queue", shadowOf(dialog).getTitle().toString());
		// The message names the row's time, so the right row is being removed.
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(time));
		// The negative button removes the row from the queue.
		dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** EmailActivity as ShareActivity opens it for the e-mail and/or Facebook-app targets, shown once the service runs. */
	static ActivityController<EmailActivity> share(String front, boolean email, boolean facebookApp)
	{
		UploadQueueDatabase db = db();
		// Marks the row for e-mail before the screen reads it.
		db.setStatus(front, "upload_email", true);
		db.loadRowByPath(front);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class);
		intent.putExtra("shareEmail", email);
		intent.putExtra("shareFB", facebookApp);
		intent.putExtra("id", front);
		intent.putExtra("caption", "two sides");
		intent.putExtra("bmpBothStr", db.getBothPath());
		intent.putExtra("public_hash", db.getPublicHash());
		prepare();
		ActivityController<EmailActivity> c = Robolectric.buildActivity(EmailActivity.class, intent).create();
		// onCreate binds to the service and starts it, so serve runs before the screen is started
		// and resumed.
		serve();
		return c.start().resume().visible();
	}

	/** The screen the e-mail screen started; it covers that screen, so Android pauses it (its receiver stops listening). */
	static Intent sent(ActivityController<EmailActivity> c)
	{
		Intent[] sent = new Intent[1];
		// The array carries the intent out of the polling lambda.
		Jobs.waitFor("share intent", () -> (sent[0] = shadowOf(c.get()).getNextStartedActivity()) != null);
		c.pause();
		return sent[0];
	}

	@Test
	public void emailShareSendsThe2in1AndThePublicLinkAbortStopsTheService() throws Exception
	{
		String account = login();
		String front = queue(writePair("26-12-15_13-00-00"));
		ActivityController<EmailActivity> c = share(front, true, false);
		Intent mail = sent(c);
		// The hash comes from the upload that the service's pass made.
		String hash = (String) uploadOf(account).get("hash");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		UploadQueueDatabase db = db();
		db.loadRowByPath(front);
		assertEquals(android.net.Uri.fromFile(new File(db.getBothPath())), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The text is the caption followed by the public link built from the hash.
		assertEquals("two sides - please also visit https://camshare.example/public_post/" + hash, mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals("camshare", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Resuming the screen acts as the return from the mail app.
		EmailActivity a = c.resume().get(); // back from the mail app
		a.findViewById(R.id.emailAbort).performClick();
		// Abort stops the upload service.
		assertEquals(UploadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		Jobs.next(a, BtC.class);
		assertEquals(null, shadowOf(a).getNextStartedActivity()); // one camera screen, not two
		assertTrue(a.isFinishing());
	}

	@Test
	public void facebookAppShareGetsTheLinkAndAFailedUploadSharesNoLink() throws Exception
	{
		String account = login();
		Intent none = sent(share(queue(writePair("26-12-15_13-04-00")), false, true)); // no Facebook app installed
		// With no Facebook app, the screen falls back to BtC and shows a toast.
		assertEquals(BtC.class.getName(), none.getComponent().getClassName());
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Cannot open Facebook App. Is it installed?"));
		android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		app.activityInfo.packageName = "com.facebook.katana";
		app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		// A resolve entry for text/plain sends makes the Facebook package the app that the screen
		// finds.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		Intent post = sent(share(queue(writePair("26-12-15_13-01-00")), false, true));
		assertEquals("com.facebook.katana", post.getComponent().getPackageName());
		// The Facebook app gets the public link, ending in a slash.
		assertEquals("https://camshare.example/public_post/" + uploadOf(account).get("hash") + "/", post.getStringExtra(Intent.EXTRA_TEXT));

		prefs().edit().clear().commit(); // logged out: the stand-in refuses the upload
		Intent mail = sent(share(queue(writePair("26-12-15_13-02-00")), true, false));
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// With no hash, the link ends in a space where the hash would go.
		assertEquals("two sides - please also visit https://camshare.example/public_post/ ", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		Intent fb = sent(share(queue(writePair("26-12-15_13-03-00")), false, true));
		// A failed upload means no link to share, so the screen falls back to BtC with its own
		// toast.
		assertEquals(BtC.class.getName(), fb.getComponent().getClassName());
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("sorry. can't open Facebook App because the upload to photoshare.example was unsuccessfull. please try again later"));
	}
}
