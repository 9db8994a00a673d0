/*
 * Checks the photo stamp screen end to end: start opens it as the choices screen does once
 * storage, server and an image pair are set up, open waits for its preview, and the tests read
 * back the preview bitmap. One test follows which files were drawn and what gets shared. Another
 * holds background loading back to show that input is ignored until the images arrive. A third
 * checks pixel positions of the stamp using solid-colour bitmaps.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The photo stamp (PhotoShareActivity): the back image laid on the front, shared as one JPEG. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStampJobsTest
{
	/**
	 * A fresh folder for each test, which start hands to GalleryJobsTest.sdcard.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The stamp screen as ChoicesActivity's "photo" button opens it, its images still loading. */
	static PhotoShareActivity start(TemporaryFolder tmp) throws IOException
	{
		GalleryJobsTest.sdcard(tmp);
		Jobs.server();
		GalleryJobsTest.pair(GalleryJobsTest.MID, 60, 120);
		// Path prefix of the pair's low-quality files, whose _1 and _2 suffixes name the two
		// images the choices screen gets.
		String lq = Environment.getExternalStorageDirectory() + "/camshare/LQ/2s_" + GalleryJobsTest.MID;
		ChoicesActivity choices = ChoicesJobsTest.choices(lq + "_1.jpg", lq + "_2.jpg");
		choices.findViewById(R.id.buttonPhoto).performClick();
		// The stamp screen is built from the very intent ChoicesActivity started, so it gets the
		// extras the app passes.
		return Robolectric.buildActivity(PhotoShareActivity.class, Jobs.next(choices, PhotoShareActivity.class)).setup().get();
	}

	static PhotoShareActivity open(TemporaryFolder tmp) throws IOException
	{
		PhotoShareActivity a = start(tmp);
		// photoView turns visible only once the preview has been made from the loaded images.
		Jobs.waitFor("the stamp preview", () -> a.findViewById(R.id.photoView).getVisibility() == View.VISIBLE);
		return a;
	}

	static Bitmap shown(PhotoShareActivity a)
	{
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.photoView)).getDrawable()).getBitmap();
	}

	static boolean blue(int c)
	{
		// Loose thresholds accept pixels that are near, but not exactly, pure blue or red.
		return Color.blue(c) > 200 && Color.red(c) < 60;
	}

	static boolean red(int c)
	{
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	/** What the host recorded drawing into the shown image, one line per bitmap drawn: the pair's _1/_2 file or the watermark. */
	static String drawn(PhotoShareActivity a)
	{
		// The description has one line per drawn bitmap, and since . stops at a line break each
		// line shrinks to its own match, so a line ending in a _1.jpg path becomes _1.jpg.
		return shadowOf(shown(a)).getDescription().replaceAll(".*(_[12]\\.jpg|/watermark).*", "$1");
	}

	@Test
	public void stampsTheBackOnTheFrontAndShares() throws IOException
	{
		PhotoShareActivity a = open(tmp);
		// endsWith skips earlier lines; the last three give the drawing order of base, overlay and
		// watermark.
		assertTrue(drawn(a), drawn(a).endsWith("_1.jpg\n_2.jpg\n/watermark"));
		a.findViewById(R.id.photoView).performClick(); // swap
		assertTrue(drawn(a), drawn(a).endsWith("_2.jpg\n_1.jpg\n/watermark"));

		a.findViewById(R.id.buttonPickApp).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "camshare/stamp/2s_13-05-02_11-30-00.jpg");
		assertEquals(480, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("share with...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** A bar moved or "share" tapped while the images still load does nothing; the preview then comes as usual. */
	@Test
	public void barsAndShareWaitForTheImages() throws IOException
	{
		List<Runnable> loading = new ArrayList<>();
		// Collecting the AsyncTask runnables instead of running them keeps both images loading for
		// as long as the test needs.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		PhotoShareActivity a = start(tmp);
		((SeekBar) a.findViewById(R.id.sizeBar)).setProgress(5);
		a.findViewById(R.id.buttonPickApp).performClick();
		// Share did nothing while loading, so no chooser was started.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Running the held tasks lets loading finish; the earlier size change must not have broken
		// the preview.
		loading.forEach(Runnable::run);
		Jobs.waitFor("the stamp preview", () -> a.findViewById(R.id.photoView).getVisibility() == View.VISIBLE);
	}

	static Bitmap filled(int color)
	{
		// 480 x 640 is the size the geometry numbers below are worked out for.
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		return b;
	}

	/**
	 * Drawn pixels: the overlay at alpha 220, then opaque; 1/size of its size, top right, 20 px in (flush at size 1;
	 * 0 counts as 1); the watermark in the bottom right corner. The images are handed over as PhotoShareLoadTask does.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stampGeometry()
	{
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoShareActivity.class);
		PhotoShareActivity a = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
		// The static setters hand both images over directly, as the loading task would.
		PhotoShareActivity.setBaseBitmap(a, filled(Color.RED));
		PhotoShareActivity.setOverlayBitmap(a, filled(Color.BLUE));
		a.setupPreview();
		// Pixel (380, 120) lies inside the overlay; with blue drawn over red at alpha 220, its red
		// is about 255 x 35 / 255 = 35 and its blue about 220, hence the bounds 20 to 50 and over
		// 200.
		int blended = shown(a).getPixel(380, 120);
		assertTrue(Integer.toHexString(blended), Color.blue(blended) > 200 && Color.red(blended) > 20 && Color.red(blended) < 50);
		SeekBar alpha = a.findViewById(R.id.alphaBar), size = a.findViewById(R.id.sizeBar);
		alpha.setProgress(255);
		// size 3: a 160 x 213 overlay at x 300..459, y 20..232
		int[][] blueAt = { { 300, 20 }, { 459, 232 } }, redAt = { { 299, 20 }, { 460, 20 }, { 300, 19 }, { 300, 233 }, { 470, 10 } };
		for (int[] p : blueAt)
			assertTrue(p[0] + "," + p[1], blue(shown(a).getPixel(p[0], p[1])));
		for (int[] p : redAt)
			assertTrue(p[0] + "," + p[1], red(shown(a).getPixel(p[0], p[1])));
		size.setProgress(4); // 120 x 160 at x 340..459, y 20..179
		assertTrue(blue(shown(a).getPixel(340, 179)) && red(shown(a).getPixel(339, 100)) && red(shown(a).getPixel(400, 180)));
		for (int s : new int[] { 1, 0 })
		{
			size.setProgress(s); // the whole image
			// Three corners of the image must be blue when the overlay covers all of it.
			assertTrue(blue(shown(a).getPixel(0, 0)) && blue(shown(a).getPixel(479, 0)) && blue(shown(a).getPixel(0, 639)));
		}

		Bitmap mark = BitmapFactory.decodeResource(a.getResources(), R.drawable.watermark);
		Bitmap out = shown(a);
		int checked = 0;
		// Only opaque, non-blue watermark pixels are compared, each against the output pixel
		// shifted by the mark's size from the bottom right corner.
		for (int x = 0; x < mark.getWidth(); x++)
			for (int y = 0; y < mark.getHeight(); y++)
				if (Color.alpha(mark.getPixel(x, y)) == 255 && !blue(mark.getPixel(x, y)))
				{
					assertEquals(mark.getPixel(x, y), out.getPixel(480 - mark.getWidth() + x, 640 - mark.getHeight() + y));
					checked++;
				}
		// At least one pixel must have been compared, or the loop would pass on nothing.
		assertTrue(checked > 0);
	}
}
