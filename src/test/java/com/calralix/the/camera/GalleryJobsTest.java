/*
 * Writes image pairs into a fresh external-storage folder laid out as the camera leaves them, then
 * drives FlipViewerActivity over them. setUp points storage at a temporary folder and records
 * every MediaPlayer created, so the flip sound can be checked. open writes three pairs and reaches
 * the gallery through BtC's gallery button. settle lets the slide and turn animations run and
 * waits for loading to end. shown reads the front path of whichever of the viewer's two views is
 * current. The tests browse, delete and share pairs and check which files count as a pair.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The gallery (FlipViewerActivity) on JPEG pairs written where the camera writes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryJobsTest.RealViewAnimator.class)
public class GalleryJobsTest
{
	/** Robolectric's ViewAnimator shadow swaps the children without their slide animations; this one lets the real code run. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup
	{
	}

	/**
	 * Stamps in the yy-MM-dd_HH-mm-ss form of the file names; sorting them by name sorts them by
	 * time, with OLD lowest.
	 */
	static final String OLD = "13-05-01_10-00-00", MID = "13-05-02_11-30-00", NEW = "13-05-03_12-45-10";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The LQ folder under this test's storage, set in setUp; it is not created until a pair is
	 * written.
	 */
	File lq;
	/**
	 * Every MediaPlayer created during the test, in creation order.
	 */
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws IOException
	{
		Jobs.server();
		lq = new File(sdcard(tmp), "camshare/LQ");
		// Every media source reports a 300 ms duration and no preparation delay, so players are
		// prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** External storage in a fresh folder (its path without '_', as on a device). */
	static File sdcard(TemporaryFolder tmp) throws IOException
	{
		// newFolder throws if the name already exists, so this runs once per test.
		File ext = tmp.newFolder("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return ext;
	}

	/** A pair as CameraController leaves it: HQ/2s_<stamp>_1.jpg, _2.jpg and the half-size LQ copies. */
	static void pair(String stamp, int width, int height) throws IOException
	{
		// HQ and LQ copies get the same size here; the gallery shows the LQ paths.
		for (String q : new String[] { "HQ", "LQ" })
			for (int n = 1; n <= 2; n++)
				image(new File(Environment.getExternalStorageDirectory(), "camshare/" + q + "/2s_" + stamp + "_" + n + ".jpg"), width, height, Bitmap.CompressFormat.JPEG);
	}

	static void image(File file, int width, int height, Bitmap.CompressFormat format) throws IOException
	{
		// mkdirs creates camshare/HQ or camshare/LQ on first use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
	}

	/** BtC (offline, two cameras) with the button tapped: the intent it starts, for the expected screen. */
	static Intent fromBtC(int button, Class<?> expected)
	{
		// The offline user needs no session, so BtC stays open until the button is tapped.
		CameraHost.prefs().edit().putString("user", "offline").commit();
		// Cameras are registered here because these test classes set up no device of their own.
		CameraHost.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		CameraHost.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		BtC btc = Robolectric.buildActivity(BtC.class).setup().get();
		btc.findViewById(button).performClick();
		assertTrue(btc.isFinishing());
		return Jobs.next(btc, expected);
	}

	/** Lets the clock run (slides, turns) and waits until the viewer has finished loading its images. */
	static void settle(FlipViewerActivity a)
	{
		// One second on the clock covers the slide and turn animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Loading counts as done only when the progress wrapper is gone and the upload root is
		// visible.
		Jobs.waitFor("the gallery images", () -> a.findViewById(R.id.progressWrapper1).getVisibility() == View.GONE
				&& a.findViewById(R.id.uploadRoot).getVisibility() == View.VISIBLE);
	}

	static String shown(FlipViewerActivity a)
	{
		// The viewer alternates between two views; the front path of the current one is the image
		// on screen.
		return FlipViewerActivity.getCurrentView(a) == "View1" ? FlipViewerActivity.getView1FrontPath(a) : FlipViewerActivity.getView2FrontPath(a);
	}

	String lq(String stamp, int n)
	{
		return new File(lq, "2s_" + stamp + "_" + n + ".jpg").getPath();
	}

	static void swipe(View v, float fromX, float toX)
	{
		// Down, a move to the midpoint and up, all within 20 ms at y = 300. Going from 400 to 50
		// is a left swipe, which the tests expect to reach the older pair.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	FlipViewerActivity open() throws IOException
	{
		// OLD and MID are portrait 60x120 and NEW is landscape 120x60, so the views' shape shows
		// which pair is on screen.
		pair(OLD, 60, 120);
		pair(MID, 60, 120);
		pair(NEW, 120, 60);
		FlipViewerActivity a = Robolectric.buildActivity(FlipViewerActivity.class, fromBtC(R.id.galleryButton, FlipViewerActivity.class)).setup().get();
		settle(a);
		return a;
	}

	@Test
	public void browsesThePairsNewestFirst() throws IOException
	{
		FlipViewerActivity a = open();
		// The help dialog appears on the first opening.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hi there!", shadowOf(help).getTitle().toString());
		Jobs.click(help, DialogInterface.BUTTON_NEUTRAL); // never show again
		assertFalse(a.getSharedPreferences("preferences", 0).getBoolean("flipviewer", true));

		TextView counter = a.findViewById(R.id.textCounter);
		View polaroid = a.findViewById(R.id.polaroidHelperWrapper);
		// Three pairs, newest first, so the counter starts at 3 / 3 on NEW.
		assertEquals("3 / 3", counter.getText().toString());
		assertEquals(lq(NEW, 1), shown(a));
		Bitmap front = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.previewViewFront)).getDrawable()).getBitmap();
		assertEquals(120, front.getWidth());
		// the image views take the shown pair's shape: 2:1 here, 1:2 for the portrait pair the seek bar reaches below
		ViewGroup.LayoutParams size = a.findViewById(R.id.previewViewFront).getLayoutParams();
		// For the landscape pair, the height is half the width, within 1 pixel.
		assertEquals(size.width / 2.0, size.height, 1);

		// Each step holds the action, the expected counter and the expected stamp. The whole array
		// is compared, so a failure message names the step.
		String[][] steps = { { "next", "2 / 3", MID }, { "swipe left", "1 / 3", OLD }, { "swipe right", "2 / 3", MID }, { "previous", "3 / 3", NEW } };
		for (String[] step : steps)
		{
			if (step[0].equals("next"))
				a.findViewById(R.id.imageViewNext).performClick();
			else if (step[0].equals("previous"))
				a.findViewById(R.id.imageViewPrevious).performClick();
			else
				swipe(polaroid, step[0].endsWith("left") ? 400 : 50, step[0].endsWith("left") ? 50 : 400);
			settle(a);
			// substring(3, 20) drops '2s_' and keeps the 17-character stamp.
			assertArrayEquals(step, new String[] { step[0], counter.getText().toString(), new File(shown(a)).getName().substring(3, 20) });
		}

		SeekBar bar = a.findViewById(R.id.seekBarImgCount);
		// Progress 2, followed by the stop-tracking call that a finished drag makes, is expected
		// to land on 1 / 3, the oldest pair.
		bar.setProgress(2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle(a);
		assertEquals("1 / 3", counter.getText().toString());
		assertEquals(lq(OLD, 1), shown(a));
		// OLD is portrait: the width is half the height.
		assertEquals(size.height / 2.0, size.width, 1);

		// a tap turns the polaroid, with the flip sound (the first player onResume makes)
		View back = a.findViewById(FlipViewerActivity.getCurrentView(a) == "View1" ? R.id.polaroidWrapperBack : R.id.polaroidWrapperBack2);
		// The player second from last must be prepared before the tap and started by it.
		ShadowMediaPlayer flip = shadowOf(players.get(players.size() - 2));
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(ShadowMediaPlayer.State.PREPARED, flip.getState());
		polaroid.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, flip.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, back.getVisibility());
		a.onBackPressed();
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void imageDialogShowsItsDateDeletesAndShares() throws IOException
	{
		FlipViewerActivity a = open();
		a.findViewById(R.id.imageViewNext).performClick();
		settle(a);
		// After one step the second view holds MID.
		assertEquals("View2", FlipViewerActivity.getCurrentView(a));
		a.findViewById(R.id.deleteButtonGallery).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title gives MID's stamp as yy/MM/dd HH:mm:ss.
		assertEquals("created: 13/05/02 11:30:00", shadowOf(dialog).getTitle().toString());
		Jobs.click(dialog, DialogInterface.BUTTON_NEGATIVE); // delete
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("delete image!", shadowOf(confirm).getTitle().toString());
		// The negative button on the confirmation performs the deletion, and the viewer finishes.
		Jobs.click(confirm, DialogInterface.BUTTON_NEGATIVE);
		// Both of MID's LQ files are gone while NEW's remain.
		assertFalse(new File(lq(MID, 1)).exists());
		assertFalse(new File(lq(MID, 2)).exists());
		assertTrue(new File(lq(NEW, 1)).exists());
		assertTrue(a.isFinishing());

		// the viewer restarts one image before the deleted one
		FlipViewerActivity b = Robolectric.buildActivity(FlipViewerActivity.class, Jobs.next(a, FlipViewerActivity.class)).setup().get();
		settle(b);
		// Two pairs remain, and the restarted viewer shows NEW at 2 / 2.
		assertEquals("2 / 2", ((TextView) b.findViewById(R.id.textCounter)).getText().toString());
		assertEquals(lq(NEW, 1), shown(b));
		b.findViewById(R.id.deleteButtonGallery).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("created: 13/05/03 12:45:10", shadowOf(dialog).getTitle().toString());
		Jobs.click(dialog, DialogInterface.BUTTON_NEUTRAL); // share
		// Sharing carries NEW's two LQ paths to ChoicesActivity.
		ChoicesJobsTest.next(b, ChoicesActivity.class, lq(NEW, 1), lq(NEW, 2));
		assertTrue(b.isFinishing());
	}

	@Test
	public void menuSharesTheShownPair() throws IOException
	{
		FlipViewerActivity a = open();
		a.findViewById(R.id.imageViewNext).performClick();
		settle(a);
		// Photo share leaves the viewer open; duo share finishes it.
		shadowOf(a).clickMenuItem(R.id.menu_photo);
		ChoicesJobsTest.next(a, PhotoShareActivity.class, lq(MID, 1), lq(MID, 2));
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(R.id.menu_duo);
		ChoicesJobsTest.next(a, ShareActivity.class, lq(MID, 1), lq(MID, 2));
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyGalleryGoesBackToTheCamera() throws IOException
	{
		// No pair was written, so the LQ folder does not exist yet.
		FlipViewerActivity a = Robolectric.buildActivity(FlipViewerActivity.class, fromBtC(R.id.galleryButton, FlipViewerActivity.class)).setup().get();
		assertEquals("no images in the gallery yet", ShadowToast.getTextOfLatestToast());
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());

		// a folder that can't be listed (a plain file in its place) is an empty gallery too
		assertTrue(lq.delete() && lq.createNewFile());
		// Built without an intent, straight onto the unlistable folder.
		a = Robolectric.buildActivity(FlipViewerActivity.class).setup().get();
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
	}

	/** Only complete pairs (_1 and _2 with one extension) count, ordered by name, highest first. */
	@Test
	public void pairsAndOrderOfTheGalleryFiles() throws IOException
	{
		// Written out of order on purpose; the viewer must sort the pairs itself.
		pair(MID, 60, 120);
		pair(OLD, 60, 120);
		// A PNG pair counts as long as both halves share the extension.
		image(new File(lq, "2s_13-05-04_09-00-00_1.png"), 60, 120, Bitmap.CompressFormat.PNG);
		image(new File(lq, "2s_13-05-04_09-00-00_2.png"), 60, 120, Bitmap.CompressFormat.PNG);
		image(new File(lq, "2s_13-06-01_09-00-00_1.jpg"), 60, 120, Bitmap.CompressFormat.JPEG); // no _2
		image(new File(lq, "2s_13-06-02_09-00-00_2.jpg"), 60, 120, Bitmap.CompressFormat.JPEG); // no _1
		image(new File(lq, "2s_13-06-03_09-00-00_1.jpg"), 60, 120, Bitmap.CompressFormat.JPEG);
		image(new File(lq, "2s_13-06-03_09-00-00_2.png"), 60, 120, Bitmap.CompressFormat.PNG); // other extension
		FlipViewerActivity a = Robolectric.buildActivity(FlipViewerActivity.class).setup().get();
		settle(a);
		TextView counter = a.findViewById(R.id.textCounter);
		assertEquals("3 / 3", counter.getText().toString());
		// Highest name first: the PNG pair of 13-05-04 comes before MID and OLD, and every 13-06
		// entry is incomplete.
		String[] order = { "2s_13-05-04_09-00-00", "2s_" + MID, "2s_" + OLD };
		for (int i = 0; i < order.length; i++)
		{
			if (i > 0)
			{
				a.findViewById(R.id.imageViewNext).performClick();
				settle(a);
			}
			// substring(0, 20) keeps '2s_' plus the stamp.
			assertEquals(order[i], new File(shown(a)).getName().substring(0, 20));
			String back = FlipViewerActivity.getCurrentView(a) == "View1" ? FlipViewerActivity.getView1BackPath(a) : FlipViewerActivity.getView2BackPath(a);
			// The back path is the front path with _1. turned into _2., keeping the same
			// extension.
			assertEquals(shown(a).replace("_1.", "_2."), back);
		}
	}
}
