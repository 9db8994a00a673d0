/*
 * Seeds the server's upload list with two public pairs, then checks how FeaturedActivity pages
 * through them. upload stores a pair whose front is width x height and whose back is height x
 * width. The width of each shown image therefore tells which pair and which side is on screen.
 * page waits for loading to end, goTo drives the go-to dialog and counter reads the shown number.
 * The tests combine these to step through the feed, reach its end and feed it bad input.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The public feed (FeaturedActivity) read from the stand-in server, after pairs were uploaded to it. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedJobsTest
{
	/**
	 * newer is uploaded second, and the feed shows it as No.1.
	 */
	String older, newer;

	@Before
	public void setUp()
	{
		Jobs.server();
		older = upload(40, 30);
		newer = upload(50, 20);
	}

	/** A public pair as the server stores an upload (its feed pages are built from these); returns its hash. */
	static String upload(int width, int height)
	{
		Map<String, Object> u = new ConcurrentHashMap<>();
		// A random 32-character hex hash keeps posts apart; the tests build the expected image and
		// post links from it.
		u.put("hash", UUID.randomUUID().toString().replace("-", ""));
		u.put("account", "feed");
		u.put("public", true);
		u.put("fields", new HashMap<>());
		for (String side : new String[] { "front", "back" })
		{
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// The front is width wide and the back height wide: upload(50, 20) gives a 50x20 front
			// and a 20x50 back.
			Bitmap.createBitmap(side.equals("front") ? width : height, side.equals("front") ? height : width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			u.put(side, jpeg.toByteArray());
		}
		// The list is shared with the server, so the new entry is available to the next feed page
		// it builds.
		StandInServer.uploads().add(u);
		return (String) u.get("hash");
	}

	static int publicPosts()
	{
		// Counts only entries whose public flag is Boolean.TRUE.
		int n = 0;
		for (Map<String, Object> u : StandInServer.uploads())
			if (Boolean.TRUE.equals(u.get("public")))
				n++;
		return n;
	}

	static int width(FeaturedActivity a, int view)
	{
		return ((BitmapDrawable) ((ImageView) a.findViewById(view)).getDrawable()).getBitmap().getWidth();
	}

	/** Waits for a page: its front and back shown, or the end-of-feed toast. */
	static void page(FeaturedActivity a, boolean end)
	{
		// Done when the progress wrapper is gone and either the front view is visible or, for the
		// end, the end-of-feed toast is the latest one.
		Jobs.waitFor("a feed page", () -> a.findViewById(R.id.progressWrapper1).getVisibility() == View.GONE && (end
				? "no more recent duographs".equals(ShadowToast.getTextOfLatestToast()) : a.findViewById(R.id.previewViewFront).getVisibility() == View.VISIBLE));
	}

	static String counter(FeaturedActivity a)
	{
		return ((TextView) a.findViewById(R.id.textCounter)).getText().toString();
	}

	void goTo(FeaturedActivity a, String number)
	{
		// Tapping the counter opens the go-to dialog, whose view is taken to be an EditText.
		a.findViewById(R.id.textCounter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("go to specific duograph", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(number);
		Jobs.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void showsTheRecentPublicPosts()
	{
		// Reaches the feed as a user does, through BtC's sidez button, and builds the screen from
		// the intent that button starts.
		Intent intent = GalleryJobsTest.fromBtC(R.id.sidezButton, FeaturedActivity.class);
		FeaturedActivity a = Robolectric.buildActivity(FeaturedActivity.class, intent).setup().get();
		assertEquals("fetching recent public posts from posts.example", ShadowToast.getTextOfLatestToast());
		page(a, false);
		// No.1 is the newer pair: a 50-wide front and a 20-wide back.
		assertEquals("duograph No.1", counter(a));
		assertEquals(50, width(a, R.id.previewViewFront));
		assertEquals(20, width(a, R.id.previewViewBack));

		a.findViewById(R.id.imageViewNext).performClick();
		page(a, false);
		assertEquals("duograph No.2", counter(a));
		assertEquals(40, width(a, R.id.previewViewFront));
		View polaroid = a.findViewById(R.id.polaroidHelperWrapper);
		// A drag to the right steps back to No.1; the drag to the left below steps forward again.
		GalleryJobsTest.swipe(polaroid, 50, 400); // previous
		page(a, false);
		assertEquals("duograph No.1", counter(a));
		GalleryJobsTest.swipe(polaroid, 400, 50); // next
		page(a, false);
		a.findViewById(R.id.imageViewPrevious).performClick();
		page(a, false);
		assertEquals(50, width(a, R.id.previewViewFront));

		// a tap turns the polaroid to its back
		polaroid.performClick();
		// The turn animation needs the clock to run; 1000 ms lets it finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.polaroidWrapperBack).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.polaroidWrapperFront).getVisibility());

		// The post link is built from the hash of the pair on screen, which is newer.
		String post = "https://ph.example/public_post/" + newer + "/";
		a.findViewById(R.id.browserButton).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(post, browser.getDataString());
		shadowOf(a).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(post, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// One past the number of public posts lands after the last page, so the end-of-feed toast
		// is expected.
		goTo(a, String.valueOf(publicPosts() + 1));
		page(a, true);
		// At the end the front image is cleared and navigation is no longer in progress.
		assertNull(((ImageView) a.findViewById(R.id.previewViewFront)).getDrawable());
		assertFalse(FeaturedActivity.isNavigating(a));
		a.onBackPressed();
		Jobs.next(a, BtC.class);
		assertTrue(a.isFinishing());
	}

	/**
	 * PageFetchTask: the first image link is the front, the next the back, the post link the hash; names whose lengths
	 * differ by more than 2 end the feed (page 0 here, past the last page in the job test). A go-to entry that is no
	 * number loads page 1 and keeps the index, so Previous then clamps at 1.
	 */
	@Test
	public void pageParsingAndTheEndOfTheFeed()
	{
		// Built without an intent, straight to the first page.
		FeaturedActivity a = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		page(a, false);
		goTo(a, "2");
		page(a, false);
		assertEquals("duograph No.2", counter(a));
		// Page 2 is older: its front, back and post links all carry older's hash.
		assertEquals("https://ph.example/media/images/" + older + "_1.jpg", FeaturedActivity.getFrontUrl(a));
		assertEquals("https://ph.example/media/images/" + older + "_2.jpg", FeaturedActivity.getBackUrl(a));
		assertEquals("https://ph.example/public_post/" + older + "/", FeaturedActivity.getCurrentUrl(a));
		// older's back is 30 wide, the height it was uploaded with.
		assertEquals(30, width(a, R.id.previewViewBack));

		// Page 0 is treated as the end of the feed and hides the front view.
		goTo(a, "0");
		page(a, true);
		assertEquals("duograph No.0", counter(a));
		assertEquals(View.GONE, a.findViewById(R.id.previewViewFront).getVisibility());
		// "x" is no number: page 1 loads, yet the index is 0, and the counter shows No.1.
		goTo(a, "x");
		page(a, false);
		assertEquals("duograph No.1", counter(a));
		assertEquals(0, FeaturedActivity.getImageIndex(a));
		// Previous from index 0 is clamped to 1, which shows newer's 50-wide front again.
		a.findViewById(R.id.imageViewPrevious).performClick();
		page(a, false);
		assertEquals(1, FeaturedActivity.getImageIndex(a));
		assertEquals(50, width(a, R.id.previewViewFront));
	}
}
