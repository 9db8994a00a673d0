/*
 * Sets up a Robolectric device for the camera-screen tests and holds helpers they share.
 * JpegCamera replaces the platform Camera. Its parameters round-trip through a flattened string,
 * and autofocus and takePicture post their callbacks to the main looper. Each picture is a 64x48
 * JPEG with a red top-left quarter; the rest takes a colour chosen by the camera id. setUpDevice
 * runs before every test: it resets the shared picture count, registers two cameras and writes a
 * logged-in session. takePair drives one trigger press through both pictures and the latency
 * between them, and look reduces an image to its size and four quarter colours so tests can read
 * rotation and mirroring.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen's host for the job tests: a device with a back camera (id 0) and a front camera (id 1), a flash,
 * mounted external storage and a session in the prefs as after login (StartLoginSuccessRunnable).
 */
@Config(shadows = CameraHost.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CameraHost
{
	/**
	 * The camera hardware: focus and pictures arrive on the opener's looper; the JPEG is a 64x48 sensor image in the
	 * camera's colour (back blue, front green) with a red top-left quarter.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera
	{
		/**
		 * The real Camera behind this shadow; it is handed to every callback and to the Parameters
		 * constructor.
		 */
		@RealObject
		Camera real;

		/** Pictures taken since the test began. */
		static int pictures = 0;

		/** What setParameters applied; an opened camera starts from the host's defaults with the flash off. */
		String applied = null;

		/**
		 * Builds a new Parameters on every call, so callers never share one. Until setParameters
		 * runs, it holds ShadowCamera's defaults with flash-mode=off appended. As the later entry
		 * in the string, that key overrides any earlier flash mode. Afterwards it holds exactly
		 * the string last applied.
		 */
		@Implementation
		protected Camera.Parameters getParameters()
		{
			// Camera.Parameters has no public constructor, so it is built by reflection with its
			// owning Camera.
			Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class, ReflectionHelpers.ClassParameter.from(Camera.class, real));
			p.unflatten(applied != null ? applied : super.getParameters().flatten() + ";flash-mode=off");
			return p;
		}

		@Implementation
		protected void setParameters(Camera.Parameters p)
		{
			// Only the flattened string is kept; the next getParameters unflattens it, so the
			// screen reads back its own settings, such as the flash mode.
			applied = p.flatten();
		}

		@Implementation
		protected void autoFocus(final Camera.AutoFocusCallback callback)
		{
			// Always reports success, but later on the main looper rather than inside this call; a
			// test must idle the looper before the callback runs.
			new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, real));
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg)
		{
			// A picture after release throws, so a capture that races a release fails the test
			// instead of passing silently.
			if (isReleased())
				throw new RuntimeException("Camera is being used after Camera.release() was called");
			// Counted before the JPEG callback is posted, so takePair can see the first picture
			// before its bytes arrive.
			pictures++;
			// The id kept in ShadowCamera's private field: 0 gives blue pixels, any other id
			// green.
			int id = ReflectionHelpers.getField(this, "id");
			int[] pixels = new int[64 * 48];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = i % 64 < 32 && i / 64 < 24 ? Color.RED : id == 0 ? Color.BLUE : Color.GREEN;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 keeps compression loss small enough that look still reads each quarter's
			// dominant channel.
			Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
			// The bytes are fixed now but delivered on a later looper turn; the shutter and raw
			// callbacks are never called.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), real));
		}
	}

	static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUpDevice()
	{
		Jobs.server();
		// pictures is static and would carry over from the previous test, so it is reset before
		// any camera opens.
		JpegCamera.pictures = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the flash feature reported, the screen ends up in flash mode auto, which the first
		// camera test checks.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Ids 0 and 1 match the colour rule in takePicture: back blue, front green.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// commit writes synchronously, so the session is in place before any activity reads the
		// prefs.
		prefs().edit().putString("user", "alice").putString("sessionid", "s3ss10n").commit();
	}

	/**
	 * Registers facing information for one id; a one-camera test clears all info first and then
	 * calls this once.
	 */
	static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	static SharedPreferences prefs()
	{
		// Every test reads and writes this single preferences file.
		return context().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	static BtC camera()
	{
		// setup drives the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(BtC.class).setup().get();
	}

	static String hq(BtC btc)
	{
		// The photo name is appended without a separator; the camera tests show that it begins
		// with '/', giving a path of the form .../camshare/HQ/2s_<stamp>.
		return Environment.getExternalStorageDirectory() + "/camshare/HQ" + BtC.getPhotoName(btc);
	}

	/** Presses the trigger and lets focus, pictures and the camera latency run; returns the upload screen BtC then started. */
	static Intent takePair(BtC btc, int latency)
	{
		// A snapshot, so the check below counts only the pictures from this press.
		int before = JpegCamera.pictures;
		btc.findViewById(R.id.triggerButton).performClick();
		// A visible wait view marks the first picture as taken; the second must not come until the
		// latency has run.
		Jobs.waitFor("picture 1", () -> btc.findViewById(R.id.waitView).getVisibility() == View.VISIBLE);
		// One millisecond short of the latency: with latency 1500 this idles 1499 ms, and only one
		// new picture may exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(latency - 1));
		assertEquals("picture 2 before the camera latency", before + 1, JpegCamera.pictures);
		// The final millisecond releases the second picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Jobs.waitFor("picture 2", btc::isFinishing);
		// the finished screen's window goes, as on the device: its drawn spinner would move the clock on
		btc.getWindowManager().removeViewImmediate(btc.getWindow().getDecorView());
		// Hands back the intent the finished screen started, expected to be for UploadActivity.
		return Jobs.next(btc, UploadActivity.class);
	}

	/** Size and the colour of each quarter (top-left top-right, bottom-left bottom-right) of a JPEG. */
	static String look(String file)
	{
		// BitmapFactory returns null for a missing or unreadable file, which then fails inside
		// look(Bitmap).
		return look(BitmapFactory.decodeFile(file));
	}

	static String look(Bitmap b)
	{
		String s = b.getWidth() + "x" + b.getHeight();
		for (int i = 0; i < 4; i++)
		{
			// Samples the centre of each quarter: x is at 1/4 or 3/4 of the width and y at 1/4 or
			// 3/4 of the height. For a 48x64 image, i = 1 reads pixel (36, 16).
			int p = b.getPixel((i % 2 * 2 + 1) * b.getWidth() / 4, (i / 2 * 2 + 1) * b.getHeight() / 4);
			int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
			// A space opens each row, giving for example '48x64 BR BB'. Red wins only when it
			// beats both other channels; otherwise green must beat blue, and a green-blue tie
			// gives B.
			s += (i % 2 == 0 ? " " : "") + (r > g && r > bl ? "R" : g > bl ? "G" : "B");
		}
		return s;
	}
}
