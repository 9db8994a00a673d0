/*
 * Drives UploadService under Robolectric and judges it by two things it leaves behind: the
 * broadcast actions it sends and the queue database rows it changes. Each service test queues
 * photo pairs through UploadJobsTest helpers, starts the service and calls startUpload. It then
 * waits for the "q empty" broadcast before reading the action list and the rows. The last test
 * uses the feed helper to turn a run of actions into the progress a bar shows after each one, for
 * three different receivers.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.EmailStatusReceiver;
import unnamed.UploadQueueDatabase;
import unnamed.UploadStatusReceiver;

/** The rules the upload jobs rest on: the service's step order and verdicts, the answer parsing, the progress arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest
{
	@Before
	public void setUp()
	{
		Jobs.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static UploadService startedService()
	{
		// Runs create and startCommand first, so the service has been through its start-up before
		// a test calls startUpload on the returned instance.
		return Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
	}

	static List<String> actions()
	{
		// Rebuilt from UploadJobsTest.broadcasts on every call, so the condition polled by waitFor
		// sees broadcasts that arrive later, in the order they were sent.
		List<String> actions = new ArrayList<>();
		for (Intent i : UploadJobsTest.broadcasts())
			actions.add(i.getAction());
		return actions;
	}

	@Test
	public void stepsRunOwnServerThenFacebookThenTwitterAndEachItemIsJudgedOnItsOwnTargets() throws Exception
	{
		UploadJobsTest.login();
		// The first pair is flagged for Facebook and Twitter; the second keeps only the own-server
		// step.
		String social = UploadJobsTest.queue(UploadJobsTest.writePair("26-12-15_14-00-00"));
		String own = UploadJobsTest.queue(UploadJobsTest.writePair("26-12-15_14-01-00"));
		UploadQueueDatabase db = UploadJobsTest.db();
		db.setStatus(social, "upload_twitter", true);
		db.setStatus(social, "upload_facebook", true);
		UploadService s = startedService();
		s.startUpload();
		// "q empty" marks the drained queue; any database check made before it could see a row in
		// the middle of its steps.
		Jobs.waitFor("q empty", () -> actions().contains("q empty"));

		List<String> starts = new ArrayList<>();
		for (String a : actions())
			if (a.endsWith(" start"))
				starts.add(a);
		// The social row runs its own-server, Facebook and Twitter steps before the second row
		// starts, so items are handled one at a time.
		assertEquals(Arrays.asList("own server start", "facebook start", "twitter start", "own server start"), starts);
		assertTrue(actions().contains("twitter failure"));
		// the Facebook + Twitter pair failed on Twitter and stays queued for it; the next pair went to the history
		db.loadRowByPath(own);
		// Only the own-server row reaches the history, because the social row still has Twitter
		// pending.
		assertArrayEquals(new long[] { db.getCurrentId() }, db.getHistoryIds());
		db.loadRowByPath(social);
		assertTrue(db.isTwoSidez());
		assertTrue(db.isUploadTwitter());
		assertFalse(db.isTwitterError());
		// The Twitter failure is counted under the twittererrors preference, while the row's own
		// twitter error flag stays false.
		assertEquals(1, UploadJobsTest.prefs().getInt("twittererrors", 0));
		assertFalse(UploadService.isRunning(s));
	}

	@Test
	public void ownServerAnswerCountsOnlyWithUploadTrueAndBothFields() throws Exception
	{
		UploadJobsTest.login();
		String[] answers = { "{\"upload\": true}",
				"{\"upload\": false, \"post_data\": [{\"fields\": {\"public_hash\": \"abc\", \"front_image\": \"images/abc_1.jpg\"}}]}",
				"{\"upload\": true, \"post_data\": [{\"fields\": {\"public_hash\": \"h4sh\", \"front_image\": \"\"}}]}" };
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < answers.length; i++)
			rows.add(UploadJobsTest.queue(UploadJobsTest.writePair("26-12-15_14-1" + i + "-00")));
		UploadService s = startedService();
		// the stand-in stores each upload; its answer is swapped for the one under test
		ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>(Arrays.asList(answers));
		HttpResponseInterceptor swap = (response, context) -> {
			response.getEntity().consumeContent();
			response.setEntity(new StringEntity(pending.poll()));
			// The real body is consumed before it is replaced, and the close header keeps the
			// client from reusing that connection.
			response.setHeader("Connection", "close");
		};
		UploadService.getHttpClient().addResponseInterceptor(swap);
		try
		{
			s.startUpload();
			Jobs.waitFor("q empty", () -> actions().contains("q empty"));
		}
		finally
		{
			// The client is reached through a static getter, so the interceptor is removed in
			// finally to keep it out of later tests.
			UploadService.getHttpClient().removeResponseInterceptorByClass(swap.getClass());
		}

		UploadQueueDatabase db = UploadJobsTest.db();
		// Rows 0 and 1 (upload false, or no post_data) keep upload_it with no hash, so they stay
		// queued.
		for (int i = 0; i < 2; i++)
		{
			db.loadRowByPath(rows.get(i));
			assertFalse(answers[i], db.isTwoSidez());
			assertEquals(answers[i], "", db.getPublicHash());
			assertTrue(answers[i], db.isUploadIt());
		}
		db.loadRowByPath(rows.get(2));
		assertTrue(db.isTwoSidez());
		assertEquals("h4sh", db.getPublicHash());
		// An empty front_image still counts as a success, and the path is stored as given.
		assertEquals("", db.getPathToFront());
		assertEquals(Arrays.asList("own server failure", "own server failure", "own server success"), outcomes());
	}

	static List<String> outcomes()
	{
		List<String> outcomes = new ArrayList<>();
		for (String a : actions())
			if (a.startsWith("own server s") && !a.endsWith("start") || a.equals("own server failure"))
				outcomes.add(a);
		return outcomes;
	}

	/** Sends the actions to the receiver; returns the bar's progress after each. */
	static int[] feed(BroadcastReceiver receiver, Context context, ProgressBar bar, String... actions)
	{
		int[] shown = new int[actions.length];
		for (int i = 0; i < actions.length; i++)
		{
			receiver.onReceive(context, new Intent(actions[i]));
			// A hidden bar is recorded as -1, so a step that hides the bar shows up in the
			// expected arrays.
			shown[i] = bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1;
		}
		return shown;
	}

	@Test
	public void aFailedTumblrPostShowsOneToastThatSaysSo()
	{
		Context app = RuntimeEnvironment.getApplication();
		new ProgressBroadcastReceiver(new ProgressBar(app)).onReceive(app, new Intent("tumblr failure"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("ERROR upload to tumblr failed. Please try again later", ShadowToast.getTextOfLatestToast());
	}

	static String[] bytes(int n, String... before)
	{
		// For example, bytes(30, "own server start") gives 31 actions: the start, then 30
		// notifications.
		String[] all = Arrays.copyOf(before, before.length + n);
		Arrays.fill(all, before.length, all.length, "notify bytes");
		return all;
	}

	@Test
	public void receiversStartAtTheirStepValueCountBytesInThreesAndWrapPast100()
	{
		Context app = RuntimeEnvironment.getApplication();
		ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
		int[] shown = feed(new ProgressBroadcastReceiver(bar), app, bar, bytes(30, "own server start"));
		assertEquals(15, shown[1]); // the bar trails the counter by one notification
		assertEquals(99, shown[29]);
		assertEquals(0, shown[30]); // 102 wrapped to 0
		// A new receiver on the same bar: "facebook success" hides it (-1), and the next
		// notification shows it again, starting from 0.
		assertArrayEquals(new int[] { 35, 35, -1, 0, 25, 55, 55 }, feed(new ProgressBroadcastReceiver(bar), app, bar,
				"facebook start", "notify bytes", "facebook success", "notify bytes", "tumblr start", "twitter start", "notify bytes"));

		UploadStatusActivity status = Robolectric.buildActivity(UploadStatusActivity.class).setup().get();
		ProgressBar statusBar = status.findViewById(R.id.progressBar);
		shown = feed(new UploadStatusReceiver(status), app, statusBar, bytes(30, "own server start"));
		// Here the start action sets the bar to 15 at once, but byte counts still lag one
		// notification, so the same 99 and 0 follow.
		assertEquals(15, shown[0]);
		assertEquals(99, shown[29]);
		assertEquals(0, shown[30]);
		// Facebook, Twitter and Tumblr start at 45, 75 and 15 here; a failure hides the bar.
		assertArrayEquals(new int[] { 45, 75, 15, -1, 0 }, feed(new UploadStatusReceiver(status), app, statusBar,
				"facebook start", "twitter start", "tumblr start", "own server failure", "notify bytes"));

		EmailActivity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
		ProgressBar emailBar = email.findViewById(R.id.progressBar);
		EmailActivity.setProgress(email, 97);
		// From 97, the display shows 97, then 100, then 0: 100 itself is kept, and 103 wraps.
		assertArrayEquals(new int[] { 97, 100, 0 }, feed(new EmailStatusReceiver(email), app, emailBar, bytes(3)));
		// Only own-server and Facebook starts move this bar; Twitter and Tumblr starts leave it at
		// 45.
		assertArrayEquals(new int[] { 15, 45, 45, 45, -1 }, feed(new EmailStatusReceiver(email), app, emailBar,
				"own server start", "facebook start", "twitter start", "tumblr start", "twitter failure"));
	}
}
