/*
 * Opens ChoicesActivity with a motif path and a back path as extras and checks where each of its
 * controls leads. choices builds the screen from such an intent. next checks that the screen
 * started after it carries both paths forward unchanged. The second test waits for the row the
 * back button adds to StandInServer's stats and checks the fields it reports.
 */
package com.calralix.the.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** ChoicesActivity as the gallery's share opens it: photo, duo, or back to the camera. */
@RunWith(RobolectricTestRunner.class)
public class ChoicesJobsTest
{
	static ChoicesActivity choices(String motif, String back)
	{
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChoicesActivity.class);
		// reset is carried through to the duo share screen unchanged, as the first test checks.
		intent.putExtra("motif", motif).putExtra("back", back).putExtra("reset", "do_not_reset");
		return Robolectric.buildActivity(ChoicesActivity.class, intent).setup().get();
	}

	/** The screen the activity started next, given the pair. */
	static Intent next(Activity a, Class<?> expected, String motif, String back)
	{
		Intent intent = Jobs.next(a, expected);
		assertEquals(motif, intent.getStringExtra("motif"));
		assertEquals(back, intent.getStringExtra("back"));
		return intent;
	}

	@Test
	public void photoDuoOrBackToTheCamera()
	{
		// The two paths follow the LQ naming the camera uses for _1 and _2.
		ChoicesActivity a = choices("/sd/camshare/LQ/2s_a_1.jpg", "/sd/camshare/LQ/2s_a_2.jpg");
		a.findViewById(R.id.buttonPhoto).performClick();
		// Photo share receives an empty imageStamp along with both paths.
		assertEquals("", next(a, PhotoShareActivity.class, "/sd/camshare/LQ/2s_a_1.jpg", "/sd/camshare/LQ/2s_a_2.jpg").getStringExtra("imageStamp"));
		a.findViewById(R.id.buttonDuo).performClick();
		assertEquals("do_not_reset", next(a, ShareActivity.class, "/sd/camshare/LQ/2s_a_1.jpg", "/sd/camshare/LQ/2s_a_2.jpg").getStringExtra("reset"));

		// Way 0 cancels the first screen, way 1 taps the back button on a new screen, and way 2
		// uses the system back; each must lead to BtC and finish.
		for (int way = 0; way < 3; way++)
		{
			ChoicesActivity c = way == 0 ? a : choices("m", "b");
			if (way == 2)
				c.onBackPressed();
			else
				c.findViewById(way == 0 ? R.id.choicesCancel : R.id.backButtonChoices).performClick();
			Jobs.next(c, BtC.class);
			assertTrue(c.isFinishing());
		}
	}

	/** The back button reports its action to the stats server: ActionTracker, GeocodeTask, SendUrlTask. */
	@Test
	public void backButtonReportsItsAction()
	{
		Jobs.server();
		// Rows stored before the click are skipped, so only this click's report can match.
		int before = StandInServer.stats().size();
		choices("m", "b").findViewById(R.id.backButtonChoices).performClick();
		// Polls until a row with action "7" appears among the new rows.
		Jobs.waitFor("the stats row", () -> StandInServer.stats().stream().skip(before).anyMatch(r -> "7".equals(r.get("action"))));
		Map<String, Object> row = StandInServer.stats().stream().skip(before).filter(r -> "7".equals(r.get("action"))).findFirst().get();
		assertEquals(Build.MODEL, row.get("device"));
		// No picture was taken in this test, and the row reports 0 shots.
		assertEquals("0", row.get("shots"));
		assertFalse(((String) row.get("deviceid")).isEmpty());
	}
}
