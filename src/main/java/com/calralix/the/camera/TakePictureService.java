/*
 * Bound service that, when created, reads the saved back and front camera width and height from
 * the private "preferences" store into fields. It gives every client the same binder and logs
 * unbinding only in test mode.
 */
package com.calralix.the.camera;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import unnamed.ServerConfig;
import unnamed.EmptyBinder;

public class TakePictureService extends Service
{
	private EmptyBinder binder = new EmptyBinder();
	private SharedPreferences prefs = null; // default preferences
	private static boolean debugEnabled = new ServerConfig().isTestMode(); // is test/debug enabled
	private int width = 0; // width from preferences
	private int height = 0; // height from preferences
	private int widthFront = 0; // front width from preferences
	private int heightFront = 0; // front height from preferences

	@Override
	public IBinder onBind(Intent intent) 
	{
		return this.binder;
	}

	@Override
	public void onCreate()
	{
		this.prefs = this.getSharedPreferences("preferences", MODE_PRIVATE); // get preferences
		// A missing key reads as 0, so a zero size means no value has been saved yet.
		this.width = this.prefs.getInt("width", 0);
		this.height = this.prefs.getInt("height", 0);
		this.widthFront = this.prefs.getInt("widthfront", 0);
		this.heightFront = this.prefs.getInt("heightfront", 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		final String TAG = "TakePictureService";

		// The static flag is read once, when the class loads, so a change to the test mode setting
		// takes effect only after the process restarts.
		if (debugEnabled)
			Log.i(TAG, "Service unbound!!!!!!!!!!!!");

		// Returning true asks the system to call onRebind when a client binds again after all
		// clients had unbound.
		return true;
	}
}
