package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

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
	String older, newer;

	@Before
	public void setUp() throws IOException
	{
		Jobs.server();
		String session = signUp();
		older = upload(session, 40, 30);
		newer = upload(session, 50, 20);
	}

	static String call(String url, String type, byte[] body, String cookie) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body);
			}
		}
		String set = String.valueOf(c.getHeaderField("Set-Cookie")).replaceFirst(";.*", "");
		c.getInputStream().readAllBytes();
		return set;
	}

	/** A new account on the stand-in, signed up as the app does: its session cookie and CSRF token. */
	static String signUp() throws IOException
	{
		String csrf = call("https://camshare.example/signup/json/", null, null, null);
		String name = "feed" + System.nanoTime();
		String form = "username=" + name + "&password=secret1&email=f%40example.com&" + csrf.replace("csrftoken", "csrfmiddlewaretoken");
		return call("https://camshare.example/signup/json/", "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8), csrf) + "; " + csrf;
	}

	/** A public pair uploaded through the upload endpoint; returns its hash. */
	static String upload(String cookies, int width, int height) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String b = "----feed";
		for (String part : new String[] { "front_image", "back_image" })
		{
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + part + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			Bitmap.createBitmap(part.startsWith("f") ? width : height, part.startsWith("f") ? height : width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, body);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		String csrf = cookies.replaceFirst(".*csrftoken=", "");
		for (String[] f : new String[][] { { "csrfmiddlewaretoken", csrf }, { "public", "on" }, { "description", " " } })
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		int before = StandInServer.uploads().size();
		call("https://camshare.example/upload/json/", "multipart/form-data; boundary=" + b, body.toByteArray(), cookies);
		Map<String, Object> u = StandInServer.uploads().get(StandInServer.uploads().size() - 1);
		assertEquals(before + 1, StandInServer.uploads().size());
		return (String) u.get("hash");
	}

	static int publicPosts()
	{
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
		Jobs.waitFor("a feed page", () -> a.findViewById(R.id.progressWrapper1).getVisibility() == View.GONE && (end
				? "no more recent duographs".equals(ShadowToast.getTextOfLatestToast()) : a.findViewById(R.id.previewViewFront).getVisibility() == View.VISIBLE));
	}

	static String counter(FeaturedActivity a)
	{
		return ((TextView) a.findViewById(R.id.textCounter)).getText().toString();
	}

	void goTo(FeaturedActivity a, String number)
	{
		a.findViewById(R.id.textCounter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("go to specific duograph", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(number);
		GalleryJobsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void showsTheRecentPublicPosts()
	{
		Intent intent = GalleryJobsTest.fromBtC(R.id.sidezButton);
		FeaturedActivity a = Robolectric.buildActivity(FeaturedActivity.class, intent).setup().get();
		assertEquals("fetching recent public posts from posts.example", ShadowToast.getTextOfLatestToast());
		page(a, false);
		assertEquals("duograph No.1", counter(a));
		assertEquals(50, width(a, R.id.previewViewFront));
		assertEquals(20, width(a, R.id.previewViewBack));

		a.findViewById(R.id.imageViewNext).performClick();
		page(a, false);
		assertEquals("duograph No.2", counter(a));
		assertEquals(40, width(a, R.id.previewViewFront));
		View polaroid = a.findViewById(R.id.polaroidHelperWrapper);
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, a.findViewById(R.id.polaroidWrapperBack).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.polaroidWrapperFront).getVisibility());

		String post = "https://ph.example/public_post/" + newer + "/";
		a.findViewById(R.id.browserButton).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(post, browser.getDataString());
		shadowOf(a).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(post, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		goTo(a, String.valueOf(publicPosts() + 1));
		page(a, true);
		assertNull(((ImageView) a.findViewById(R.id.previewViewFront)).getDrawable());
		assertFalse(FeaturedActivity.isNavigating(a));
	}

	/**
	 * PageFetchTask: the first image link is the front, the next the back, the post link the hash; names whose lengths
	 * differ by more than 2 end the feed (past the last page, page 0, negative pages). A go-to entry that is no
	 * number loads page 1 and keeps the index, so Previous then clamps at 1.
	 */
	@Test
	public void pageParsingAndTheEndOfTheFeed()
	{
		FeaturedActivity a = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		page(a, false);
		goTo(a, "2");
		page(a, false);
		assertEquals("duograph No.2", counter(a));
		assertEquals("https://ph.example/media/images/" + older + "_1.jpg", FeaturedActivity.getFrontUrl(a));
		assertEquals("https://ph.example/media/images/" + older + "_2.jpg", FeaturedActivity.getBackUrl(a));
		assertEquals("https://ph.example/public_post/" + older + "/", FeaturedActivity.getCurrentUrl(a));
		assertEquals(30, width(a, R.id.previewViewBack));

		for (String n : new String[] { "0", "-3" })
		{
			ShadowToast.reset();
			goTo(a, n);
			page(a, true);
			assertEquals("duograph No." + n, counter(a));
			assertEquals(View.GONE, a.findViewById(R.id.previewViewFront).getVisibility());
		}
		goTo(a, "x");
		page(a, false);
		assertEquals("duograph No.1", counter(a));
		assertEquals(-3, FeaturedActivity.getImageIndex(a));
		a.findViewById(R.id.imageViewPrevious).performClick();
		page(a, false);
		assertEquals(1, FeaturedActivity.getImageIndex(a));
		assertEquals(50, width(a, R.id.previewViewFront));
	}
}
