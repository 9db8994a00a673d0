/*
 * Test helpers that start StandInServer and let the app's background work finish: waitFor
 * alternates running the main looper with short sleeps until a condition holds, while next and
 * click read or drive what an activity and its dialogs do.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared test helpers: the stand-in server, and waiting for the app's background work as its host would run it. */
public final class Jobs
{
	private Jobs()
	{
	}

	/** Starts the stand-in server (once per JVM). */
	public static void server()
	{
		StandInServer.start();
	}

	/** Runs the main looper until the condition holds, for at most 20 s (AsyncTasks and threads run for real). */
	public static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			// Idling first runs whatever background threads posted to the main thread, such as
			// AsyncTask results, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the given one started next, which must be of the expected class. */
	public static Intent next(Activity activity, Class<?> expected)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails with a NullPointerException when no activity was started; the intent is taken off
		// the queue, so a second call sees the next one.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A dialog button as the user taps it (the dialog's handler runs the listener). */
	public static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
