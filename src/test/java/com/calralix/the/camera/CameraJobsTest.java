/*
 * Drives the camera screen BtC through whole jobs on the device CameraHost prepares. Each test
 * builds the screen and acts on it through clicks, sensor events, broadcasts or prefs. It then
 * checks the files written to external storage, the intent of the next screen, toasts and view
 * states. The photo tests rely on takePair to release both pictures and on look to read
 * orientation. The red quarter marks the sensor image's top-left corner, so where it lands shows
 * how a picture was turned or mirrored.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import unnamed.UploadQueueDatabase;

/** Jobs of the camera screen (BtC): photo pair, one-camera mode, login gate, navigation, upload progress. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends CameraHost
{
	/**
	 * The casts assume the view already holds a BitmapDrawable; callers wait for that first.
	 */
	static Bitmap shown(UploadActivity a, int id)
	{
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void triggerTakesBackAndFrontPictureAndOpensUploadScreen()
	{
		// Stores the same 1500 that takePair then waits out between the two pictures.
		prefs().edit().putString("camera", "1500").commit();
		BtC btc = camera();
		// JpegCamera opens with the flash off, so auto here must have been set by the screen.
		assertEquals("auto", BtC.getCamera(btc).getParameters().getFlashMode());
		Intent upload = takePair(btc, 1500);

		// lq swaps the folder in the path; stamp drops the leading '/' of the photo name.
		String hq = hq(btc), lq = hq.replace("/camshare/HQ/", "/camshare/LQ/"), stamp = BtC.getPhotoName(btc).substring(1);
		assertEquals(Environment.getExternalStorageDirectory() + "/camshare/HQ/" + stamp, hq);
		// 2s_ followed by a yy-MM-dd_HH-mm-ss time, the same pattern the wait below rebuilds from
		// the clock.
		assertTrue(stamp, stamp.matches("2s_\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
		assertEquals(hq, upload.getStringExtra("name"));
		assertEquals(stamp, upload.getStringExtra("imageStamp"));
		assertEquals("1", upload.getStringExtra("imgOrientation"));
		// _1 the back camera turned upright, _2 the front camera upright and mirrored; LQ copies at half size
		assertEquals("48x64 BR BB", look(hq + "_1.jpg"));
		assertEquals("48x64 GG GR", look(hq + "_2.jpg"));
		// The LQ copies are 24x32 with the same quarter colours as their HQ originals.
		assertEquals("24x32 BR BB", look(lq + "_1.jpg"));
		assertEquals("24x32 GG GR", look(lq + "_2.jpg"));

		UploadActivity pair = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
		// Waits on the back view, then reads both. The front view shows _1, the back-camera
		// picture, and the back view shows _2, the front-camera picture.
		Jobs.waitFor("the pair on the upload screen", () -> ((ImageView) pair.findViewById(R.id.previewViewBack)).getDrawable() instanceof BitmapDrawable);
		assertEquals("48x64 BR BB", look(shown(pair, R.id.previewViewFront)));
		assertEquals("48x64 GG GR", look(shown(pair, R.id.previewViewBack)));

		// back on the camera screen a second later: the next pair is another pair
		Jobs.waitFor("the next second", () -> !new SimpleDateFormat("yy-MM-dd_HH-mm-ss").format(new Date()).equals(stamp.substring(3)));
		Intent next = takePair(camera(), 1500);
		assertNotEquals(hq, next.getStringExtra("name"));
		// Two pairs of two files each leave four files in each folder.
		assertEquals(4, new File(Environment.getExternalStorageDirectory(), "camshare/HQ").list().length);
		assertEquals(4, new File(Environment.getExternalStorageDirectory(), "camshare/LQ").list().length);
	}

	@Test
	public void orientationCorrectionAndMirrorTurnThePictures()
	{
		// A registered accelerometer lets the screen receive the tilt sent below.
		SensorManager sensors = (SensorManager) context().getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// RotatorActivity turned an earlier pair taken right side down (2) by 90 degrees
		prefs().edit().putString("2", "90").commit();

		// right side down: back 90 + 90, front 270 - 90 and mirrored, then both the correction
		BtC btc = camera();
		// Gravity along negative x only, which the test expects the screen to report as
		// orientation 2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -9.8f, 0, 0 }).build());
		assertEquals("2", takePair(btc, 1000).getStringExtra("imgOrientation"));
		// Both pictures stay portrait: red ends bottom-left on the back picture and top-left on
		// the mirrored front one.
		assertEquals("48x64 BB RB", look(hq(btc) + "_1.jpg"));
		assertEquals("48x64 RG GG", look(hq(btc) + "_2.jpg"));

		// left side down (3), no correction stored: back 90 + 270, front 270 - 270 and mirrored
		btc = camera();
		// Gravity along positive x, expected as orientation 3; key "3" has no stored correction,
		// so only the sensor rotations apply.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.8f, 0, 0 }).build());
		assertEquals("3", takePair(btc, 1000).getStringExtra("imgOrientation"));
		// Both pictures come out landscape: red top-left on the back picture, top-right on the
		// front one.
		assertEquals("64x48 RB BB", look(hq(btc) + "_1.jpg"));
		assertEquals("64x48 GR GG", look(hq(btc) + "_2.jpg"));
	}

	@Test
	public void oneCameraTakesBothPicturesAndItsNoticeCanBeSilenced()
	{
		// Leaves only the back camera, id 0, so the screen finds a single camera.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		camera();
		// Building the screen raises the one-camera notice, which is then the latest dialog.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("only one camera", shadowOf(notice).getTitle());
		assertTrue(prefs().getBoolean("mimicmode", false));
		// The neutral button silences the notice, stored as showmimicmode false.
		Jobs.click(notice, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs().getBoolean("showmimicmode", true));

		BtC btc = camera();
		// assertSame shows that no newer dialog was created on the second opening.
		assertSame("the notice stays away", notice, ShadowAlertDialog.getLatestAlertDialog());
		// the one camera takes _1 and _2, neither mirrored; the autofocus of its reopening starts no third picture
		takePair(btc, 1000);
		// Exactly two pictures since setUpDevice reset the count.
		assertEquals(2, JpegCamera.pictures);
		// Both pictures come from camera id 0, so both are blue with a red top-right quarter, and
		// _2 is not mirrored.
		assertEquals("48x64 BR BB", look(hq(btc) + "_1.jpg"));
		assertEquals("48x64 BR BB", look(hq(btc) + "_2.jpg"));
	}

	@Test
	public void withoutSessionTheCameraSendsToLogin()
	{
		// An empty or a named user without a sessionid must be sent to login; the offline user
		// needs no session.
		for (String user : new String[] { "", "alice", "offline" })
		{
			// The sessionid is removed on every pass because setUpDevice stored one.
			prefs().edit().putString("user", user).remove("sessionid").commit();
			BtC btc = camera();
			if (user.equals("offline"))
			{
				// For the offline user, no next screen is started and a camera is open.
				assertNull(shadowOf(btc).getNextStartedActivity());
				assertNotNull(BtC.getCamera(btc));
				continue;
			}
			Jobs.next(btc, StartActivity.class);
			assertEquals("please login", ShadowToast.getTextOfLatestToast());
			assertTrue(btc.isFinishing());
		}
	}

	@Test
	public void buttonsOpenTheirScreensButNotDuringACapture()
	{
		// a finished upload: the upload-status button shows
		new UploadQueueDatabase(context(), "CameraJobsTest").addToHistory(1);
		// buttons[i] must open screens[i], so the two arrays stay in the same order.
		int[] buttons = { R.id.prefsButton, R.id.sidezButton, R.id.galleryButton, R.id.uploadStatus };
		Class<?>[] screens = { PreferencesActivity.class, FeaturedActivity.class, FlipViewerActivity.class, UploadStatusActivity.class };
		for (int i = 0; i < buttons.length; i++)
		{
			// A new screen for each button, since every click finishes the previous one.
			BtC btc = camera();
			assertEquals(View.VISIBLE, btc.findViewById(buttons[i]).getVisibility());
			btc.findViewById(buttons[i]).performClick();
			Jobs.next(btc, screens[i]);
			assertTrue(btc.isFinishing());
		}

		BtC btc = camera();
		// After the trigger a capture is under way. None of the buttons may then start a screen or
		// finish the activity.
		btc.findViewById(R.id.triggerButton).performClick();
		for (int id : buttons)
			btc.findViewById(id).performClick();
		assertNull(shadowOf(btc).getNextStartedActivity());
		assertFalse(btc.isFinishing());
	}

	static void broadcast(String action)
	{
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// asserts.
		context().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadBroadcastsMoveStatusButtonAndProgressBar()
	{
		BtC btc = camera();
		View status = btc.findViewById(R.id.uploadStatus);
		ProgressBar bar = (ProgressBar) btc.findViewById(R.id.progressBar);
		assertEquals(View.GONE, status.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// The start broadcast shows the status button and the bar, with progress at 15.
		broadcast("own server start");
		assertEquals("starting upload...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(15, bar.getProgress());
		// Two byte notices raise the progress from 15 to 18.
		broadcast("notify bytes");
		broadcast("notify bytes");
		assertEquals(18, bar.getProgress());
		broadcast("own server success");
		assertEquals("upload to server completed", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());

		// The same bar serves the next target, restarting at 65 and visible again.
		broadcast("twitter start");
		assertEquals(65, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A failure hides the bar and toasts the error.
		broadcast("twitter failure");
		assertEquals("error upload to Twitter failed. Please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());
	}
}
