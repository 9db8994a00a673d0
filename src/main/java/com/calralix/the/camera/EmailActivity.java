/*
 * Runs an upload-then-share screen. onCreate reads which channels were chosen ("shareEmail",
 * "shareFB" or both), starts or binds UploadService, and, if a "public_hash" is already present,
 * opens a mail chooser or a Facebook share right away. Messages to the service go through a
 * Messenger, and replyTo points at an EmailHandler so replies come back to this activity. Static
 * accessors give helper objects built with this activity access to its private fields. A broadcast
 * receiver, registered only between onResume and onPause, takes the upload status actions.
 * onActivityResult routes each share result by request code, and the combined code chains from
 * email on to Facebook using shareUrl.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.List;

import unnamed.ServerConfig;
import unnamed.UploadQueueDatabase;
import unnamed.EmailServiceConnection;
import unnamed.EmailStatusReceiver;
import unnamed.EmailHandler;

public class EmailActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout progressWrapper = null;
	private RelativeLayout emailLayer = null;
	private RelativeLayout topBottomWrapper = null;
	private RelativeLayout bottomWrapper = null;
	
    /**
     * Read once from ServerConfig. In shareImageIntent it also decides whether the "url" extra is
     * read at all; with it false, fallbackUrl is always used.
     */
    private boolean debugLogging = new ServerConfig().isTestMode();
	
	private String bitmapPath = "";
	
	private String shareId = null;
	
	private UploadQueueDatabase captionHelper = null;
	
	private Bundle extras = null;
	
	private Button backButton = null;
	
	private Button abortButton = null;
	private boolean shareEmail = false;
	private boolean shareFacebook = false;
	private boolean receiverRegistered = false;
    private final Handler handler = new Handler();  
	/**
	 * The three codes tell onActivityResult which launched activity returned. Each must stay
	 * distinct, because all three are checked in turn.
	 */
	private static int emailRequestCode = 12345;
	private static int combinedRequestCode = 101112;
	private static int facebookRequestCode = 678910;
	
	/**
	 * Messenger for communicating with the service.
	 */
	private Messenger serviceMessenger;
	/**
	 * Attached as replyTo on every outgoing message, so the service's answers are handled by an
	 * EmailHandler bound to this activity.
	 */
	private Messenger replyMessenger = new Messenger(new EmailHandler(this));

	/** Flag indicating whether we have called bind on the service. */
	private boolean serviceBound;
	
	/**
	 * Set instead of sending startMessage when no serviceMessenger exists yet; it marks that a
	 * start is still owed once the connection arrives.
	 */
	private boolean pendingStart = false;
	
	private static int startMessage = 1;	
	
	public static int getStartMessage() {
		return startMessage;
	}
	
	/**
	 * The message is silently dropped when not bound or when the messenger is still null.
	 * serviceBound turns true as soon as binding is requested, so the null check matters. A
	 * RemoteException is swallowed.
	 */
	private void sendToService(int message) {
	    if (serviceBound && serviceMessenger != null) {
	        try {
	            Message msg = Message.obtain(null, message);
	            msg.replyTo = replyMessenger;
	            serviceMessenger.send(msg);
	        } catch (RemoteException e) {
	            // Service has crashed
	        }
	    }
	}
	
	public static int getEmailRequestCode() {
		return emailRequestCode;
	}
	
	public static int getCombinedRequestCode() {
		return combinedRequestCode;
	}
	
	/**
	 * These static helpers take the activity explicitly, so other classes can read and change its
	 * private progress, messenger, binding and flag state.
	 */
	public static int getProgress(EmailActivity emailActivity) {
		return emailActivity.progress;
	}
	
	public static ProgressBar getProgressBar(EmailActivity emailActivity) {
		return emailActivity.progressBar;
	}
	
	public static void setProgress(EmailActivity emailActivity, int progress) {
		emailActivity.progress = progress;
	}
	
	public static boolean isDebugLogging(EmailActivity emailActivity) {
		return emailActivity.debugLogging;
	}
	
	
	private int progress = 0;  
	private ProgressBar progressBar = null;
	
	private TextView textEmail = null;
	private TextView textEmail2 = null;
	private TextView statusText = null;
	
	private String shareUrl = "";
	private String fallbackUrl = "";
    public static void setFallbackUrl(EmailActivity emailActivity, String url) {
		emailActivity.fallbackUrl = url;
	}
	
	public static void setServiceMessenger(EmailActivity emailActivity, Messenger messenger) {
		emailActivity.serviceMessenger = messenger;
	}
	
	public static void clearServiceBound(EmailActivity emailActivity) {
		emailActivity.serviceBound = false;
	}
	
	public static void relayMessage(EmailActivity emailActivity, int message) {
		emailActivity.sendToService(message);
	}
	
	public static boolean isShareEmail(EmailActivity emailActivity) {
		return emailActivity.shareEmail;
	}
	
	public static boolean isShareFacebook(EmailActivity emailActivity) {
		return emailActivity.shareFacebook;
	}
	
	public static boolean isPendingStart(EmailActivity emailActivity) {
		return emailActivity.pendingStart;
	}
	
	public static void clearPendingStart(EmailActivity emailActivity) {
		emailActivity.pendingStart = false;
	}
	
    /**
     * The flag is set right after requesting the bind, not on connection, so repeated calls never
     * bind twice. BIND_AUTO_CREATE creates the service if it is not running.
     */
    private void bindUploadService() {
		
        if (!serviceBound) {
        	
            bindService(new Intent(this, UploadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
            
        }
	
    }
    
    /**
     * Matches running services by UploadService's fully qualified class name. Passing
     * Integer.MAX_VALUE asks for every running service rather than a capped list.
     */
    private boolean isUploadServiceRunning() {
		
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			
			if (UploadService.class.getName().equals(service.service.getClassName())) {
			
				return true;
			
			}
		
		}
	
		return false;
	
	}
	
    /**
     * There are three cases. If the service is running and a messenger exists, it sends
     * startMessage at once. If it is running with no messenger, it sets pendingStart and binds. If
     * it is not running, it starts it, sets pendingStart and binds.
     */
    private void startUploadFlow() {
		
		Intent uploadService = new Intent(this, UploadService.class);
	 
		if (isUploadServiceRunning()) {
		    
		    if (serviceMessenger != null) {
		    	
		    	bindUploadService();
		    	sendToService(startMessage);
		    
		    } else {
		    	
		        pendingStart = true;
		        bindUploadService();

		    
		    }
		
		} else {
			
		    // Starting the service as well as binding it keeps it alive after this activity
		    // unbinds in onDestroy.
		    startService(uploadService);
		    pendingStart = true;
		    bindUploadService();

		}
	
	}
	
    /**
	 * Connection to the upload service.
	 */
	private ServiceConnection serviceConnection = new EmailServiceConnection(this);
	
	/**
	 * Broadcast receiver to receive upload status, progress etc.
	 */
	
	private final BroadcastReceiver statusReceiver = new EmailStatusReceiver(this);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unbinding only when the flag is set pairs each unbind with the single bind that
		// bindUploadService allows.
		if(serviceBound) {
			
			if (serviceBound) {
	            unbindService(serviceConnection);
	            serviceBound = false;
	        }
			
		}
	
	}
	
	@Override
	protected void onPause() {
	
		super.onPause();
		
		// The receiver is removed whenever the screen is paused, so status broadcasts sent while
		// paused are not delivered here.
		if (receiverRegistered) {
	    	
		    unregisterReceiver(statusReceiver);
		    receiverRegistered = false;
		
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// These action strings must match, character for character, the ones the upload side
		// broadcasts.
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("start email client in EmailActivity");
		
		filter.addAction("own server start");
	    filter.addAction("own server success");
	    filter.addAction("own server failure");
	    filter.addAction("notify bytes");
	    
	    filter.addAction("facebook success");
	    filter.addAction("facebook failure");
	    filter.addAction("facebook start");
	
	    filter.addAction("tumblr success");
	    filter.addAction("tumblr failure");
	    filter.addAction("tumblr start");
	    
	    filter.addAction("twitter success");
	    filter.addAction("twitter failure");
	    filter.addAction("twitter start");
	        
	    filter.addAction("tumblr failure");
	    
		filter.addAction("the service has been quit");
		filter.addAction("2sidez server is down");
	
		if (!receiverRegistered) {
			// Passing the field Handler makes onReceive run on the thread that created this
			// activity. The flag guards against a second registration.
			registerReceiver(statusReceiver, filter, null, handler);
		    receiverRegistered = true;
		    
		}

	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
	    
	    // resultCode is ignored, so a cancelled chooser is handled the same as a completed send.
	    if (requestCode == emailRequestCode) {
	    	
	    	Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
	    	startActivity(nextScreen);
	    	finish();
	 	
	    }
	    
	    if (requestCode == combinedRequestCode) {
	    	
	    	// shareUrl already holds the full link built by the email step, so false keeps
	    	// openFacebookApp from prefixing the base URL again.
	    	openFacebookApp(this.shareUrl, false);
	    
	    }
	    
	    if (requestCode == facebookRequestCode) {
	    
	    	Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
	    	startActivity(nextScreen);
	    	finish();
	    
	    }
	
	}
	
	@Override
	public void onBackPressed() {
		      
		Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
		startActivity(nextScreen);
		finish(); 
	}
	
	/**
	 * With the flag true, the link is the public post base plus url plus "/"; otherwise url is
	 * used as given. Under 20 characters counts as a failed upload. Otherwise it asks for
	 * plain-text ACTION_SEND handlers and launches the first whose activity class name contains
	 * "facebook".
	 */
	private void openFacebookApp(String url, boolean urlHasToBeAddedToTheLink) {
	    
		String link = "";
		
		if(urlHasToBeAddedToTheLink) {
			
			ServerConfig serverConfig = new ServerConfig();
			
			link = serverConfig.getPublicPostUrl() + url + "/";
		
		} else {
			
			link = url;
		
		}
		
			if (link.length() >= 20) {
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		        
			 intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", link);
			    
			List <ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
			    
			boolean tester = false;
			    
			for (ResolveInfo resolveInfo : list) {
			        
				if (resolveInfo.activityInfo.name.contains("facebook")){
			
					ActivityInfo activity = resolveInfo.activityInfo;
			         
					ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
			            
					// Giving the intent an explicit component sends it straight to that activity,
					// skipping the chooser.
					intent.addCategory(Intent.CATEGORY_LAUNCHER); 
			        intent.setComponent(name);
			        
			         
			        startActivityForResult(intent, facebookRequestCode);
			        
			        tester = true;
			        
			        break;
			      }
			}
			
			// When no matching handler was found, the user gets a toast and is returned to BtC.
			if (tester == false) {
				
				Toast toast;
				toast = Toast.makeText(getApplicationContext(), "Cannot open Facebook App. Is it installed?", Toast.LENGTH_LONG);
				
				toast.show();
				
	    		Context context = getApplicationContext(); 
			    	
		    	Intent nextScreen = new Intent(context, BtC.class);
		    	startActivity(nextScreen);
		    	finish();
	    	
			}
			
		} else {
			
			Toast toast;
			
			toast = Toast.makeText(getApplicationContext(), "sorry - can't open Facebook App because the upload to photoshare.example was unsuccessfull. please try again later", Toast.LENGTH_LONG);
			
			toast.show();
			
    		Context context = getApplicationContext(); 
		    	
	    	Intent nextScreen = new Intent(context, BtC.class);
	    	startActivity(nextScreen);
	    	finish();
			
		}
		
	}
	
	@Override
	public void onClick(View view){
	    switch (view.getId()) {
	    
	    case R.id.emailBackToStart:
	    	
	        Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
			startActivity(nextScreen);
			finish();
	        
	    	break;
	    
	    case R.id.emailAbort:
			
			// Stopping the service and leaving happen inside one try, so any exception silently
			// leaves the user on this screen.
			try {
			
				Intent service = new Intent(getApplicationContext(), UploadService.class);
			
			    stopService(service);
			
				Intent nextScreen2 = new Intent(getApplicationContext(), BtC.class);
				startActivity(nextScreen2);
				finish();
			
			} catch (Exception ex) {
				
			}
	    	
	    	break;
	    
	    }
	
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Both analytics sessions open here and close in onStop, pairing them with the activity's
	    // visible lifetime.
	    EasyTracker.getInstance().activityStart(this);
	    
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	
	}

	@Override
	public void onStop() {
	    super.onStop();
	    
	    EasyTracker.getInstance().activityStop(this);
	    
	    FlurryAgent.onEndSession(this);
	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //this code hides the notification bar of the operating system
		
		setContentView(R.layout.activity_email);
		
		progressWrapper = (RelativeLayout)findViewById(R.id.progressWrapperShare);
		emailLayer = (RelativeLayout)findViewById(R.id.emailLayer);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		progressBar.setVisibility(View.GONE);
		
		backButton = (Button)findViewById(R.id.emailBackToStart);
		backButton.setVisibility(View.GONE);
		
		abortButton = (Button)findViewById(R.id.emailAbort);
		abortButton.setOnClickListener(this);
		
		topBottomWrapper = (RelativeLayout)findViewById(R.id.emailBottomWrapper2);
		bottomWrapper = (RelativeLayout)findViewById(R.id.emailBottomWrapper);
		bottomWrapper.setVisibility(View.GONE);
		
		backButton.setOnClickListener(this);
		
		progressWrapper.setVisibility(View.VISIBLE);
		
		textEmail = (TextView)findViewById(R.id.textEmail);
		textEmail2 = (TextView)findViewById(R.id.textEmail2);
		statusText = (TextView)findViewById(R.id.textEmail3);
		
		textEmail.setTextColor(-16547145);
		textEmail2.setTextColor(-16547145);
		statusText.setTextColor(-16547145);
		
		textEmail.setVisibility(View.GONE);
	    textEmail2.setText("...uploading files...");
	    
	    statusText.setText("...please wait...");
	    
	    // The "EmailActivity" argument is passed to UploadQueueDatabase. The row loaded by shareId
	    // later supplies the caption for the mail body.
	    captionHelper = new UploadQueueDatabase(this, "EmailActivity");
		
		extras = getIntent().getExtras();
		
		String public_hash = "";
		
		if(extras != null) {
			
			shareId = extras.getString("id");
			
			captionHelper.loadRowByPath(shareId);
			
			bitmapPath = extras.getString("bmpBothStr");
			// getString returns null for a missing key, so "public_hash" must be present whenever
			// a share flag is set, because length() is called on it.
			public_hash = extras.getString("public_hash");
			
			shareFacebook = extras.getBoolean("shareFB", false);
			shareEmail = extras.getBoolean("shareEmail", false);
		
			// Each chosen combination starts the upload flow. With neither flag set, nothing is
			// started and the screen stays in its uploading state. An empty hash also defers the
			// share step to the public methods below.
			if (shareEmail == true && shareFacebook == false) {
				
				startUploadFlow();
				
				if (public_hash.length() > 0) {
					
					sendEmailIntent(public_hash, emailRequestCode); //send the intent with a request code to know when it returned
				
				}
				
			}
			
			if (shareEmail == false && shareFacebook == true) {
				
				startUploadFlow();
				
				
				if (public_hash.length() > 0) {
				
					openFacebookWithUrl(public_hash);
					
				}
				
			}
			
			if (shareEmail == true && shareFacebook == true) {
				
				startUploadFlow();
				
				
				if (public_hash.length() > 0) {
					
					// The combined code makes onActivityResult open Facebook after the mail client
					// returns, instead of going back to BtC.
					sendEmailIntent(public_hash, combinedRequestCode); //send the intent with a request code to know when it returned
				
				}
				
			}
			

		}
		
	}
	
	/**
	 * Chooses the link id and then builds the same mail intent as sendEmailIntent. The id comes
	 * from the intent's "url" extra only in test mode and only when longer than 20 characters;
	 * otherwise it is fallbackUrl.
	 */
	public final void shareImageIntent(Intent intent, int requestCode) { //send the image as attachment
		
		topBottomWrapper.setVisibility(View.GONE);
		bottomWrapper.setVisibility(View.VISIBLE);
		
		topBottomWrapper.setVisibility(View.GONE);
		
		String url = "";
		try {
			
			Bundle extras = intent.getExtras();
			
			if(debugLogging) url = extras.getString("url"); //get the public hash for the object to post the url
			
		} catch (Exception ex) {
			
		}
		
		// For example, outside test mode url stays "" (length 0), so fallbackUrl replaces it.
		if (url.length() > 20) {
			
			
		} else {
			
			url = fallbackUrl;
			
		}
		
		Intent imageShareIntentEmail = new Intent(Intent.ACTION_SEND);
		
		imageShareIntentEmail.setType("image/jpg"); // image/jpg, image/jpeg
		
		String bmpBothStr = bitmapPath;
		Uri uriBoth = Uri.fromFile(new File(bmpBothStr));
		
		imageShareIntentEmail.putExtra(Intent.EXTRA_STREAM, uriBoth);
		// This second setType replaces the image type, so the intent is sent with the type set
		// here.
		imageShareIntentEmail.setType("plain/text");
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		if (url.length() > 0) {
			
			ServerConfig serverConfig = new ServerConfig();
			String link = serverConfig.getPublicPostUrl() + url;
			
			captionHelper.loadRowByPath(shareId);
	    	String caption = captionHelper.getDescription();
	    	
	    	if (caption != null) {
	    		
	    		if (caption.length() > 0) {
	    		
	    			builder.append(caption + " - please also visit ");
	    			
	    		} else {
	    			
	    			builder.append("please also visit ");
	    			
	    		}
	    		
	    	} else {
	    		
	    		builder.append("please also visit ");
	    	
	    	}
			
		    // A full link under 38 characters is treated as carrying no usable id and is replaced
		    // by the fixed site root below.
		    if (link.length() < 38) {
		    	
		    	link = "https://photoshare.example";
		    	
		    }
		    
		    // Saved so the combined flow can hand the same link to Facebook in onActivityResult.
		    shareUrl = link;
			    
		    // The span covers only the link text. With caption "Sunset", the prefix "Sunset -
		    // please also visit " is 27 characters, so start is 27 and end is 27 plus the link
		    // length.
		    int start = builder.length();
			
		    builder.append(link);//generates the clickable link within the email

		    int end = builder.length();
			
		    builder.setSpan(new URLSpan(link), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			     
		    builder.setSpan(new URLSpan(link), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			     
			imageShareIntentEmail.putExtra(Intent.EXTRA_TEXT, builder);
        
		}
    
		ServerConfig serverConfig = new ServerConfig();
	        
		imageShareIntentEmail.putExtra(Intent.EXTRA_SUBJECT, serverConfig.getAppName());
		
		progressWrapper.setVisibility(View.GONE);
		emailLayer.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		statusText.setText("...photo is being sent...");
		
		// The caller's request code decides whether onActivityResult returns to BtC or continues
		// to Facebook.
		startActivityForResult(imageShareIntentEmail, requestCode);
	
	}
	
	/**
	 * A hash under 20 characters is reported as a failed upload and leads back to BtC. Otherwise
	 * it is expanded to the public post URL by openFacebookApp.
	 */
	public final void openFacebookWithUrl(String url) {
		
		topBottomWrapper.setVisibility(View.GONE);
		bottomWrapper.setVisibility(View.VISIBLE);
		
		topBottomWrapper.setVisibility(View.GONE);
		
		if (url.length() < 20) {
			
			Toast toast;
			
			toast = Toast.makeText(getApplicationContext(), "sorry. can't open Facebook App because the upload to photoshare.example was unsuccessfull. please try again later", Toast.LENGTH_LONG);
			
			toast.show();
	    	
	    	Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
	    	startActivity(nextScreen);
	    	finish();
	    	
		} else {
		
			openFacebookApp(url, true);
		
		}
		
	}
	
	/**
	 * Unlike shareImageIntent, this reads the "url" extra in every mode. A missing extra or a null
	 * bundle leaves url as "", which takes the failure branch.
	 */
	public final void showFacebookResult(Intent intent) {
		
		topBottomWrapper.setVisibility(View.GONE);
		bottomWrapper.setVisibility(View.VISIBLE);
		
		topBottomWrapper.setVisibility(View.GONE);
		
		String url = "";
		
		try {
			
			Bundle extras = intent.getExtras();
			         
			url = extras.getString("url"); //get the public hash for the object to post the url
		         
		} catch(Exception ex) {
				
		}
		
		if (url.length() < 20) {
			
			Toast toast;
			
			toast = Toast.makeText(getApplicationContext(), "sorry! can't open Facebook App because the upload to photoshare.example was unsuccessfull. please try again later", Toast.LENGTH_LONG);
			
			toast.show();
			
	    	Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
	    	startActivity(nextScreen);
	    	finish();
	    	
		} else {
		
			openFacebookApp(url, true);
		
		}
	
	}
	
	/**
	 * url is a public hash appended to the public post base. When it is empty, the mail carries
	 * only the attachment and subject, and shareUrl is left unchanged.
	 */
	public final void sendEmailIntent(String url, int requestCode) { //send the image as attachment
		
		topBottomWrapper.setVisibility(View.GONE);
		bottomWrapper.setVisibility(View.VISIBLE);
		
		topBottomWrapper.setVisibility(View.GONE);
		
		Intent imageShareIntentEmail = new Intent(Intent.ACTION_SEND);
		
		imageShareIntentEmail.setType("image/jpg"); // image/jpg, image/jpeg
		
		String bmpBothStr = bitmapPath;
		Uri uriBoth = Uri.fromFile(new File(bmpBothStr));
			       
		imageShareIntentEmail.putExtra(Intent.EXTRA_STREAM, uriBoth);
		imageShareIntentEmail.setType("plain/text");

		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		if (url.length() > 0) {
					
			ServerConfig serverConfig = new ServerConfig();
			String link = serverConfig.getPublicPostUrl() + url;
			
			captionHelper.loadRowByPath(shareId);
	    	String caption = captionHelper.getDescription();
	    	
	    	if (caption != null) {
	    		
	    		if (caption.length() > 0) {
	    		
	    			builder.append(caption + " - please also visit ");
	    		
	    		} else {
	    			
	    			builder.append("please also visit ");
	    			
	    		}
	    		
	    	} else {
	    		
	    		builder.append("please also visit ");
	    	
	    	}
			
		    if (link.length() < 38) {
		    	
		    	link = "https://photoshare.example";
		    	
		    }
		    
		    shareUrl = link;
		    
		    int start = builder.length();
			
		    builder.append(link);//generates the clickable link within the email

		    int end = builder.length();
			
		    builder.setSpan(new URLSpan(link), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			     
		    builder.setSpan(new URLSpan(link), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			     
			imageShareIntentEmail.putExtra(Intent.EXTRA_TEXT, builder);
			      
		}
		      
		ServerConfig serverConfig = new ServerConfig();
		  
		imageShareIntentEmail.putExtra(Intent.EXTRA_SUBJECT, serverConfig.getAppName());
		
		progressWrapper.setVisibility(View.GONE);
		emailLayer.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		
		statusText.setText("...eMail is being sent...");
		
		startActivityForResult(imageShareIntentEmail, requestCode);
		        
	}
	
}
