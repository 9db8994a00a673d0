/*
 * Shows the upload queue stored in UploadQueueDatabase and lets the user start, stop and clear
 * uploads run by UploadService. The activity binds to the service and sends it typed Messages
 * through serviceMessenger, with replyMessenger (wrapping a StatusHandler) set as the reply
 * target. Helper classes such as StatusServiceConnection, StatusHandler, UploadStatusReceiver and
 * QueueItemClickListener get this activity passed in, and reach its private state through the
 * static accessors. serviceBound, serviceMessenger and startPending together track how far the
 * asynchronous bind has got. Status broadcasts reach statusReceiver only between onResume and
 * onPause.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import unnamed.QueueItemClickListener;
import unnamed.ServerConfig;
import unnamed.StatusHandler;
import unnamed.StatusServiceConnection;
import unnamed.UploadQueueDatabase;
import unnamed.UploadStatusReceiver;

public class UploadStatusActivity extends Activity implements View.OnClickListener {

	private ListView listView = null;
	private UploadQueueDatabase uploadHistory = null;
	private Button startButton = null;
	private Button stopButton = null;
	private Button backButton = null;
	private Button clearButton = null;
	/**
	 * titles, itemIds and pendingFlags are rebuilt by refreshList with one entry per list row, in row
	 * order.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Holds "yes" for each pending row and "no" for each finished row, at the same index as titles
	 * and itemIds.
	 */
	private ArrayList<String> pendingFlags = new ArrayList<String>();
	/**
	 * refreshList assigns a new list here rather than clearing it, so a reference taken earlier
	 * through getItemIds keeps the previous rows.
	 */
	private ArrayList<Long> itemIds = new ArrayList<Long>();
	/**
	 * Set to this in onCreate; null before that.
	 */
	private Context context = null;
	private ProgressBar progressBar = null;
	/**
	 * Constructed with this activity, but it is registered only while the activity is resumed.
	 */
	private final BroadcastReceiver statusReceiver = new UploadStatusReceiver(
			this);
	/**
	 * Values used as Message.what for the service; start and clear are also handed out through
	 * getters for helper classes.
	 */
	private static int MSG_START = 1;
	private static int MSG_STOP = 2;
	private static int MSG_CLEAR = 4;
	/**
	 * Pairs registerReceiver with unregisterReceiver, so onPause never unregisters a receiver that
	 * is not registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Created on the thread that builds the activity; passing it to registerReceiver makes
	 * onReceive run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Becomes true as soon as bindService is requested, before the connection completes, so
	 * serviceMessenger can still be null while this is true.
	 */
	private boolean serviceBound = false;
	/**
	 * Read once per activity instance from ServerConfig.isTestMode.
	 */
	private boolean debug = new ServerConfig().isTestMode();
	/**
	 * Only written by setProgress and read by getProgress; the progress bar here is set from the
	 * launch extras instead.
	 */
	private int progress = 0;

	public static boolean isDisabled() {
		return false;
	}

	/*
	 * Connection with the background service
	 */

	/** Messenger for communicating with service. */
	private Messenger serviceMessenger = null;

	/** Messenger that receives the replies of the service. */
	private final Messenger replyMessenger = new Messenger(new StatusHandler(
			this));

	/**
	 * If a start was requested while the service is still in the binding
	 * process, we postpone it until the service has bound.
	 */
	private boolean startPending = false;

	private ArrayAdapter adapter = null;

	/**
	 * Static accessors take the activity as an explicit parameter, so helper classes can read and
	 * change its private fields.
	 */
	public static ProgressBar getProgressBar(UploadStatusActivity parent) {
		return parent.progressBar;
	}

	public static void setProgress(UploadStatusActivity parent,
			int progress) {
		parent.progress = progress;
	}

	public static int getProgress(UploadStatusActivity parent) {
		return parent.progress;
	}

	public static void setServiceMessenger(UploadStatusActivity parent,
			Messenger messenger) {
		parent.serviceMessenger = messenger;
	}

	public static Button getStartButton(UploadStatusActivity parent) {
		return parent.startButton;
	}

	public static Button getStopButton(UploadStatusActivity parent) {
		return parent.stopButton;
	}

	/**
	 * Goes through sendMessageToService, so the message is silently dropped while the service is
	 * not bound.
	 */
	public static void sendMessageFrom(UploadStatusActivity parent,
			int messageType) {
		parent.sendMessageToService(messageType);
	}

	public static int getClearMessageType() {
		return MSG_CLEAR;
	}

	public static int getStartMessageType() {
		return MSG_START;
	}

	public static boolean isDebug(UploadStatusActivity parent) {
		return parent.debug;
	}

	public static boolean isStartPending(UploadStatusActivity parent) {
		return parent.startPending;
	}

	public static void clearStartPending(UploadStatusActivity parent) {
		parent.startPending = false;
	}

	/**
	 * Only resets the flag; it does not call unbindService.
	 */
	public static void clearServiceBound(UploadStatusActivity parent) {
		parent.serviceBound = false;
	}

	public static ArrayList<String> getPendingFlags(
			UploadStatusActivity parent) {
		return parent.pendingFlags;
	}

	public static Context getContext(UploadStatusActivity parent) {
		return parent.context;
	}

	public static ArrayList<String> getTitles(UploadStatusActivity parent) {
		return parent.titles;
	}

	public static boolean checkServiceRunning(UploadStatusActivity parent) {
		return parent.isServiceRunning();
	}

	public static UploadQueueDatabase getUploadHistory(
			UploadStatusActivity parent) {
		return parent.uploadHistory;
	}

	public static ArrayList<Long> getItemIds(UploadStatusActivity parent) {
		return parent.itemIds;
	}

	/**
	 * Turns a file path into "created: date time" by taking the text after the first underscore,
	 * dropping the last six characters, then splitting at the first space. For "x_1-2_3-4.abcde"
	 * the slice is "1-2_3-4", which becomes "1-2 3-4" and returns "created: 1/2 3:4". Any
	 * exception, such as no space in the slice or a path too short, returns " ".
	 */
	private static String describeCreated(String frontPath) {
		String returnString = " ";
		try {
			String trimmed = frontPath.substring(
					frontPath.indexOf("_") + 1, frontPath.length() - 6)
					.replace('_', ' ');

			String date = trimmed.substring(0,
					trimmed.indexOf(" "));
			String time = trimmed.substring(
					trimmed.indexOf(" ") + 1, trimmed.length());
			date = date.replace('-', '/');
			time = time.replace('-', ':');

			returnString = "created: " + date + " " + time;
		} catch (Exception e) {
			// ignore
		}

		return returnString;
	}

	/**
	 * Sends a message of the given type to the service.
	 */
	private void sendMessageToService(int messageType) {
		// Drops the message when not bound or not yet connected; a RemoteException is swallowed,
		// so callers get no signal of failure.
		if (serviceBound && serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null, messageType);
				// Lets the service answer to the StatusHandler behind replyMessenger.
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection serviceConnection = new StatusServiceConnection(
			this);

	/**
	 * Does nothing when already bound, so a repeated Start click does not bind twice.
	 */
	private void bindToService() {
		// Establish a connection with the service using an explicit class.
		if (!serviceBound) {
			// BIND_AUTO_CREATE lets the bind create the service if it is not running.
			bindService(new Intent(this, UploadService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		} else {
		}
	}

	public final void unbindFromService() {
		if (serviceBound) {
			// Detach our existing connection.
			unbindService(serviceConnection);
			serviceBound = false;
			// Clearing the messenger makes later sends no-ops until a new connection supplies one.
			serviceMessenger = null;
		} else {
		}
	}

	/**
	 * Scans every running service through ActivityManager and matches on the UploadService class
	 * name.
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (UploadService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Displays all unfinished uploads followed by the finished uploads of the
	 * history.
	 */
	public final void refreshList() {

		// Rows are rebuilt with pending uploads first, then finished ones; itemIds, titles,
		// pendingFlags and the row texts all stay index-aligned.
		itemIds = new ArrayList<Long>();
		long[] unfinishedIds = uploadHistory.getPendingUploadIds();
		ArrayList<String> listforscreen = new ArrayList<String>();
		pendingFlags.clear();
		titles.clear();
		String description = null;

		if (unfinishedIds != null) {
			for (int index2 = 0; index2 < unfinishedIds.length; index2++) {
				pendingFlags.add("yes");
				// loadRowById moves uploadHistory to this row, so it must come before the getters
				// below, which read the loaded row.
				uploadHistory.loadRowById(unfinishedIds[index2]);
				titles.add(describeCreated(uploadHistory.getFrontPath()));
				itemIds.add(unfinishedIds[index2]);
				// Builds one line with four flags, each shown as OK or "-".
				String status = "upload status: ";
				if (uploadHistory.isTwoSidez()) {
					status = status + "Pictobox OK";
				} else {
					status = status + "Pictobox - ";
				}
				if (uploadHistory.isExistsOnFacebook())
					status += ("   Facebook: OK");
				else
					status += ("   Facebook: - ");
				if (uploadHistory.isExistsOnTumblr())
					status += ("   Tumblr: OK");
				else
					status += ("   Tumblr: - ");
				if (uploadHistory.isExistsOnTwitter())
					status += ("   Twitter: OK");
				else
					status += ("   Twitter: - ");
				description = uploadHistory.getDescription();
				// A null description shows as "- ".
				if (description == null)
					description = "- ";
				listforscreen.add("image "
						+ describeCreated(uploadHistory.getFrontPath())
						+ "\ndescription: " + description + "\n" + status
						+ "\nstill to be uploaded.");

			}
		}

		long[] finishedIds = null;
		// An exception here leaves finishedIds null, so the list shows only the pending rows.
		try {
			finishedIds = uploadHistory.getHistoryIds();
		} catch (Exception e) {

		}
		if (finishedIds != null) {

			for (int index2 = 0; index2 < finishedIds.length; index2++) {
				uploadHistory.loadRowById(finishedIds[index2]);
				titles.add(describeCreated(uploadHistory.getFrontPath()));
				pendingFlags.add("no");
				itemIds.add(finishedIds[index2]);
				String status = "upload status: ";
				if (uploadHistory.isTwoSidez()) {
					status = status + "Pictobox OK";
				} else {
					status = status + "Pictobox - ";
				}
				if (uploadHistory.isExistsOnFacebook())
					status += ("   Facebook: OK");
				else
					status += ("   Facebook: - ");
				if (uploadHistory.isExistsOnTumblr())
					status += ("   Tumblr: OK");
				else
					status += ("   Tumblr: - ");
				if (uploadHistory.isExistsOnTwitter())
					status += ("   Twitter: OK");
				else
					status += ("   Twitter: - ");
				description = uploadHistory.getDescription();
				if (description == null)
					description = "- ";
				listforscreen.add("image "
						+ describeCreated(uploadHistory.getFrontPath())
						+ "\ndescription: " + description + "\n" + status
						+ "\nfinished uploading.");

			}
		}
		// A new adapter over listforscreen replaces the old one each refresh, so row i shows the
		// upload whose id is itemIds[i].
		adapter = new ArrayAdapter<String>(this, R.layout.uploadlistview,
				listforscreen);
		listView.setAdapter(adapter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_upload_status);
		listView = (ListView) findViewById(R.id.listView);
		startButton = (Button) findViewById(R.id.buttonStart);
		stopButton = (Button) findViewById(R.id.buttonStop);
		backButton = (Button) findViewById(R.id.buttonBack);
		clearButton = (Button) findViewById(R.id.buttonClear);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		context = this;

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		uploadHistory = new UploadQueueDatabase(this,
				"UploadStatusActivity");

		// Needs uploadHistory and listView assigned above.
		refreshList();

		listView.setOnItemClickListener(new QueueItemClickListener(this));

		// When the service is already running, binding here lets later messages reach it, and the
		// Stop button is shown instead of Start.
		if (isServiceRunning()) {
			bindToService();
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);

		} else {
			stopButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);
		}

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
		} else {
			// Extras that lack "progress" give 0, but the bar is still shown.
			int progress = extras.getInt("progress");
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_upload_status, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			startActivity(new Intent(getApplicationContext(),
					BtC.class));
			finish();
			break;
		case R.id.buttonClear:
			// clear out the upload history
			uploadHistory.resetHistory();
			// Refreshes after resetHistory so the list matches the database.
			refreshList();
			break;

		case R.id.buttonStart:
			// check if service is running, and start it if not.
			boolean alreadyExists = isServiceRunning();
			if (alreadyExists == false) {
				startService(new Intent(this, UploadService.class));
				if (serviceMessenger != null) {
					startButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
					sendMessageToService(MSG_START);
				} else {
					// if the service is not yet connected, set the flag so
					// that the service will be notified as soon as it
					// connects
					startPending = true;
					bindToService();
				}
			} else {
				if (serviceMessenger != null) {
					sendMessageToService(MSG_START);
					startButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
				} else {
					// if the service is not yet connected, set the flag so
					// that the service will be notified as soon as it
					// connects
					startPending = true;
					bindToService();
				}
			}
			break;
		case R.id.buttonStop:
			// Sends MSG_STOP only if connected, then stops and unbinds the service; when the
			// service is not running the click does nothing.
			if (isServiceRunning()) {
				if (serviceMessenger != null) {
					sendMessageToService(MSG_STOP);
				}
				startButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
				stopService(new Intent(this, UploadService.class));
				unbindFromService();
			} else {
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		java.lang.System.gc();
		// Unbinds on destroy so the connection does not outlive the activity.
		if (serviceBound) {
			unbindFromService();
			serviceBound = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiverRegistered) {
			unregisterReceiver(statusReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lists the status action strings that statusReceiver handles; registration happens only
		// if not already registered.
		IntentFilter statusUpdateFilter = new IntentFilter();
		statusUpdateFilter
				.addAction("start email client in EmailActivity");
		statusUpdateFilter
				.addAction("own server start");
		statusUpdateFilter
				.addAction("own server success");
		statusUpdateFilter
				.addAction("own server failure");
		statusUpdateFilter
		.addAction("notify bytes");
		statusUpdateFilter
				.addAction("facebook success");
		statusUpdateFilter
				.addAction("facebook failure");
		statusUpdateFilter
				.addAction("facebook start");
		statusUpdateFilter
				.addAction("tumblr success");
		statusUpdateFilter
				.addAction("tumblr failure");
		statusUpdateFilter
				.addAction("tumblr start");
		statusUpdateFilter
				.addAction("twitter success");
		statusUpdateFilter
				.addAction("twitter failure");
		statusUpdateFilter
				.addAction("twitter start");
		statusUpdateFilter
				.addAction("tumblr failure");
		statusUpdateFilter
				.addAction("the service has been quit");
		statusUpdateFilter
				.addAction("uplcomlete");
		statusUpdateFilter
				.addAction("2sidez server is down");
		statusUpdateFilter
				.addAction("i am not working");
		statusUpdateFilter
				.addAction("the service has been quit");
		statusUpdateFilter.addAction("q empty");
		statusUpdateFilter.addAction("manyUploadErrors");

		if (receiverRegistered == false) {
			registerReceiver(statusReceiver, statusUpdateFilter, null, handler);

			receiverRegistered = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics sessions are opened here and closed in onStop.
		EasyTracker.getInstance().activityStart(this);
		// Flurry Start
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		// Flurry Stop
		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onBackPressed() {
		// Back opens BtC and finishes this activity instead of returning to the previous screen.
		startActivity(new Intent(getApplicationContext(),
				BtC.class));
		finish();

	}

}
