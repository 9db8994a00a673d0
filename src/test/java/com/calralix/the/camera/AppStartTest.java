/*
 * Robolectric test that brings StartActivity up through setup. It checks the two text fields,
 * checks that all five buttons are visible buttons and that the progress wrapper starts hidden,
 * then clicks Quit and expects the activity to be finishing.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts: the launcher activity resumes showing the login form; Quit closes it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherShowsLoginForm()
	{
		// setup() drives the activity through create, start, resume and visible, so the views
		// exist before any assertion runs.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.editTextUsername) instanceof EditText);
		assertTrue(activity.findViewById(R.id.editTextPassword) instanceof EditText);
		for (int id : new int[] { R.id.loginButton, R.id.signupButton, R.id.infoButton, R.id.about2sButton, R.id.quitButton })
		{
			View button = activity.findViewById(id);
			assertTrue(button instanceof Button);
			assertEquals(View.VISIBLE, button.getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.progressWrapperShare).getVisibility());
		// performClick runs the Quit handler synchronously, so isFinishing can be checked right
		// after.
		activity.findViewById(R.id.quitButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
