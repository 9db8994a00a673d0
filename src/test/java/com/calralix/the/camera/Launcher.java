/*
 * Boots the app the way a launcher would: it finds the activity the manifest registers for MAIN
 * and LAUNCHER, drives it through setup, lays out and draws its window into a 480 x 800 bitmap,
 * and saves that as a PNG. The server is started first so that network calls made while the
 * activity starts have something to answer.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app as its host would (README): the stand-in server, then the manifest's launcher activity driven to
 * resumed; writes target/screen.png and prints which activity shows. Run with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		StandInServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolution goes through the package manager, so the launcher activity comes from the
		// manifest rather than from a named class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		View root = activity.getWindow().getDecorView();
		// No real window lays out the decor view, so it is measured and laid out by hand at
		// exactly 480 x 800 before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, so the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("showing: " + activity.getClass().getName() + " (target/screen.png)");
	}
}
