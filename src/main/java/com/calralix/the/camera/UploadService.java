/*
 * Works through a database-backed queue of photo items: each item goes to the app's own server and
 * may also be posted to Facebook, Twitter and Tumblr, with broadcasts for every stage and a
 * summary notification at the end. loadNextQueueItem loads the first pending row into per-item
 * fields and calls processNextStep. processNextStep chooses one step, starts it as an async task
 * or request and returns; the choice is made again on its next call. When nothing is left for the
 * row, it reports the result, stores the outcome and loads the next row. The static accessors take
 * the service instance and read or write those per-item fields for code that holds it, such as the
 * task objects built with it. onStartCommand creates the shared HTTP client, the notification
 * manager, the queue and the static preferences, so it must run before any upload step; onDestroy
 * marks the service destroyed, requeues failed targets and aborts running work.
 */
package com.calralix.the.camera;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

import unnamed.FacebookResponseListener;
import com.facebook.android.Facebook;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.ClientProtocolException;
import unnamed.CombinedImageLoadTask;
import unnamed.OwnServerUploadTask;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import unnamed.ServerConfig;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.client.CookieStore;
import com.facebook.android.AsyncFacebookRunner;
import org.apache.http.impl.client.DefaultHttpClient;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import unnamed.TrustStoreSocketFactory;
import unnamed.TumblrPostTask;
import unnamed.TwitterPostTask;
import unnamed.UploadQueueDatabase;
import unnamed.UploadServiceHandler;

public class UploadService extends Service
{
	/**
	 * Marks a queue pass in progress. startUpload sets it, and it is cleared only when the queue
	 * turns out empty, so a second startUpload during a pass does nothing.
	 */
	private boolean 						running;
	/**
	 * destroyed is set in onDestroy; once true, processNextStep picks WHAT_QUIT_NOW and the Tumblr
	 * failure paths stop looping. enabled gates the own-server, Facebook and Tumblr checks but not
	 * Twitter, and nothing in this class changes it from true.
	 */
	private boolean 						destroyed, enabled = true;
	
	/**
	 * Wraps the handler built in the constructor; onBind hands out its binder, so messages from
	 * bound clients reach that handler.
	 */
	private Messenger						messenger;
	
	/**
	 * Builds the handler and messenger at construction, so onBind can return the binder without
	 * further setup; running starts false so the first startUpload begins a pass.
	 */
	public UploadService() 
	{		
		UploadServiceHandler		handler;
	
		handler 	= new UploadServiceHandler(UploadService.this);
		messenger 	= new Messenger(handler);
		running 	= false;
	}
	
	
	private static final String					debugtag 		= 			"UploadService";
	/**
	 * Broadcast action texts for each stage and outcome. Receivers must register for these exact
	 * strings, so changing one silently disconnects its listener.
	 */
	private static final String					UPLOAD_FINISHED_ACTION 			= "uplcomlete";
	private static final String					FACEBOOK_FAILURE_ACTION			= "facebook failure";
	private static final String					TWITTER_FAILURE_ACTION			= "twitter failure";
	private static final String					TUMBLR_FAILURE_ACTION			= "tumblr failure";
	private static final String					MANY_UPLOAD_ERRORS_ACTION 		= "manyUploadErrors";
	private static final String					FACEBOOK_START_ACTION 			= "facebook start";
	private static final String					TWITTER_START_ACTION 			= "twitter start";
	private static final String					TUMBLR_START_ACTION 			= "tumblr start";
	private static final String					OWN_SERVER_START_ACTION 		= "own server start";
	private static final String					SERVICE_IS_QUIT_ACTION 			= "the service has been quit";
	private static final String					OFFLINE_ACTION	= "2sidez server is down";
	private static final String					QUEUE_EMPTY_ACTION 				= "q empty";
	/**
	 * Preference keys read into sessionId and csrfToken at the start of each own-server step.
	 */
	private static final String					SESSION_ID_KEY	  				= "sessionid";
	private static final String					CSRF_TOKEN_KEY	   				= "csrftoken";
	
	
	/**
	 * Step codes for the switch in processNextStep. WHAT_QUIT_NOW is chosen only once destroyed is
	 * set; the others follow from the flags of the current row.
	 */
	private static final int	WHAT_QUIT_NOW	= -666;
	private static final int	WHAT_FINISH_UPLOAD		= 0;
	private static final int	WHAT_START_OWN_SERVER	= 1;
	private static final int	WHAT_START_FACEBOOK		= 2;
	private static final int	WHAT_START_TWITTER 		= 3;
	private static final int	WHAT_START_TUMBLR		= 4;
	
	
	/**
	 * Chosen while combinedImagePending is true and no own-server step is wanted; it starts
	 * CombinedImageLoadTask on bothImagesPath.
	 */
	private static final int	WHAT_LOAD_COMBINED_IMAGE	= 5;
	
	/**
	 * preferences and httpClient are static, so they are shared by every instance and assigned
	 * only in onStartCommand; any step that reads them before that call finds null.
	 */
	private static SharedPreferences preferences = null;
	/**
	 * Front path of the current row and the key for every loadRowByPath, setStatus and setFlag
	 * call; frontImagePath and backImagePath may point to the LQ copies instead.
	 */
	private String						imagePath = "";
	private String 						displayOption 	= "0";
	private UploadQueueDatabase			uploadQueue = null;
	private String						frontImagePath = "", backImagePath = "", bothImagesPath = "";
	/**
	 * Set through setBitmap and recycled when the current item finishes.
	 */
	private Bitmap						bitmap = null;
	private NotificationManager 		notificationManager;
	private static DefaultHttpClient	httpClient = null;
	private Twitter						twitter = null;
	public String						sessionId = "", csrfToken = "";

	/**
	 * Session built with a key from ServerConfig; each Facebook step copies the stored token and
	 * expiry into it.
	 */
	private Facebook					facebookSession = new Facebook(new ServerConfig().getKey5());
	private AsyncFacebookRunner			facebookApi 	= new AsyncFacebookRunner(facebookSession);
	private OwnServerUploadTask	    	ownServerTask = null;
	private static String				siteUrl = new ServerConfig().getUploadUrl();
	private static String				publicPostBaseUrl = new ServerConfig().getPublicPostUrl();
	/**
	 * Signs the Tumblr post. Its token and secret are set from preferences in the Tumblr step,
	 * which runs before uploadToTumblr signs.
	 */
	private CommonsHttpOAuthConsumer 			tumblrClient = new CommonsHttpOAuthConsumer(new ServerConfig().getKey1(), new ServerConfig().getKey2());
	
	private static String				appSourceUrl = new ServerConfig().getMediaUrl();
	/**
	 * True at the start of every item; while it stays true, loading the combined image wins over
	 * Facebook, Twitter and Tumblr.
	 */
	private boolean						combinedImagePending = true;
	private String						blogName = "";
	private static boolean				debugEnabled = new ServerConfig().isTestMode();
	/**
	 * caption can be prefixed by the Facebook step, while tweetCaption keeps the text as loaded
	 * from the queue, so Twitter never sees that prefix.
	 */
	private String						caption = "", tweetCaption =""; // twitter tweet caption
	private String						pageUrl = "";
	/**
	 * Requested flags record which targets processNextStep chose for this item, Ok flags whether
	 * they succeeded; both are reset per item and read only when the item finishes.
	 */
	private boolean						ownServerRequested = false, twitterRequested = false, tumblrRequested = false, facebookRequested = false;
	private boolean						ownServerOk = false, twitterOk = false, facebookOk = false, tumblrOk = false;
	private HttpPost				serverPost = null;
	private HttpPost				tumblrPost = null;
	private TumblrPostTask				tumblrTask = null;

	
	/**
	 * Reads only the image bounds first, so no pixels are allocated, then decodes once with the
	 * sample size found below. Returns null when the bounds come back zero or negative, for
	 * example when the file cannot be decoded.
	 */
	public static Bitmap loadScaledBitmap(String imagePath)
	{
		Bitmap bmpTemp = null;
		
		if (debugEnabled)
			Log.w(debugtag, "resizing image: " + imagePath);
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;            
		BitmapFactory.decodeFile(imagePath, o);
		
		if (o.outHeight > 0 && o.outWidth > 0)
		{
			final int REQUIRED_WIDTH 	= 400;
			final int REQUIRED_HEIGHT 	= 600;

			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = 2;
			
			// Grows the divisor while both dimensions still exceed 400x600, then steps back one.
			// Example for 3264x2448: at 5 the height is 489, no longer above 600, so the loop
			// stops and 4 is used, giving 816x612. An image at or below 800 wide or 1200 high
			// skips the loop and decodes at full size with 1.
			while(o.outWidth / o2.inSampleSize > REQUIRED_WIDTH && o.outHeight / o2.inSampleSize > REQUIRED_HEIGHT)
	    	{
	    		o2.inSampleSize++;
	    	}
			o2.inSampleSize=o2.inSampleSize-1;

			bmpTemp = BitmapFactory.decodeFile(imagePath, o2);
		}
			
		if (debugEnabled)
			Log.i(debugtag, "done resizing: " + imagePath);
		
		return bmpTemp;
	}

	
	/**
	 * These static accessors have no checks and no locking; whoever holds the instance sees and
	 * changes the current item's state directly.
	 */
	public static void clearTwitterOk(UploadService parent)
	{
		parent.twitterOk = false;
	}

	
	public static void setBitmap(UploadService parent, Bitmap bitmap)
	{
		parent.bitmap = bitmap;
	}


	public static void setServerPost(UploadService parent, HttpPost serverPost)
	{
		parent.serverPost = serverPost;
	}


	public static void setPageUrl(UploadService parent, String string)
	{
		parent.pageUrl = string;
	}


	public static void setFacebookOk(UploadService parent, boolean b)
	{
		parent.facebookOk = b;
	}
	
	
	/**
	 * Writes to the same "preferences" file that onStartCommand opens; commit writes
	 * synchronously, so the next getInt in the finish step sees the new count.
	 */
	private void putIntPreference(String key, int value)
	{
		SharedPreferences.Editor editor;
		
		editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
		editor.putInt(key, value);
    	editor.commit();
	}


	public static void setOwnServerOk(UploadService parent, boolean b)
	{
		parent.ownServerOk = b;
	}


	public static boolean isTwitterOk(UploadService parent)
	{
		return parent.twitterOk;
	}


	public static UploadQueueDatabase getUploadQueue(UploadService parent)
	{
		return parent.uploadQueue;
	}
	
	public static String getImagePath(UploadService parent)
	{
		return parent.imagePath;
	}

	
	public static String getPageUrl(UploadService parent)
	{
		return parent.pageUrl;
	}

	
	public static void clearCombinedImagePending(UploadService parent)
	{
		parent.combinedImagePending = false;
	}

	
	public static boolean isDebugEnabled()
	{
		return UploadService.debugEnabled;
	}


	public static String getSiteUrl()
	{
		return UploadService.siteUrl;
	}

	
	public static String getFrontImagePath(UploadService parent)
	{
		return parent.frontImagePath;		
	}


	public static SharedPreferences getPreferences()
	{
		return UploadService.preferences;
	}


	public static String getBackImagePath(UploadService parent)
	{
		return parent.backImagePath;
	}


	public static DefaultHttpClient getHttpClient()
	{
		return UploadService.httpClient;
	}


	public static String getCaption(UploadService parent)
	{
		return parent.caption;
	}


	public static String getDisplayOption(UploadService parent)
	{
		return parent.displayOption;
	}


	/**
	 * Uses only the first of the pending ids, fills the per-item fields from that row and starts
	 * processNextStep. When getPendingUploadIds returns null, it requeues failed targets, clears
	 * running and broadcasts QUEUE_EMPTY_ACTION.
	 */
	private void loadNextQueueItem()
	{
		long					uploadIds[];
		
		if (debugEnabled)
			Log.i(debugtag, "XXX - image uploaded - fetching new image from q");
		
		uploadIds = this.uploadQueue.getPendingUploadIds();
		
		if (uploadIds != null)
		{
			if (debugEnabled)
			{
				Log.w(debugtag, "number of unfinished images: " + uploadIds.length);
				
				for (int i = 0; i < uploadIds.length; i++)
				{
					Log.w(debugtag, String.valueOf(uploadIds[i]));
				}
			}
			
			this.uploadQueue.loadRowById(uploadIds[0]);
			
			if (debugEnabled)
				Log.i(debugtag, "upload2server: " + this.uploadQueue.isUploadIt());

			// Every new item starts with the combined-image load pending. processNextStep routes to
			// WHAT_LOAD_COMBINED_IMAGE once the own-server step is no longer wanted, until
			// clearCombinedImagePending is called.
			this.combinedImagePending = true;
			// The verdict flags start afresh for every item, so one item's targets do not count for the next.
			this.ownServerRequested = this.twitterRequested = this.tumblrRequested = this.facebookRequested = false;
			this.ownServerOk = this.twitterOk = this.facebookOk = this.tumblrOk = false;
	    	this.imagePath = this.uploadQueue.getFrontPath();
	    	this.caption = this.uploadQueue.getDescription();
	    	
	    	// A null or empty description becomes one space, so later length checks and string
	    	// joins never meet null; the Facebook step treats any length below 2 as no caption.
	    	if (this.caption == null || this.caption.length() == 0)
	    		this.caption = " ";
	    	
	    	this.tweetCaption = this.caption;

	    	// Rows without a display option fall back to "0", the field's initial value.
	    	this.displayOption = this.uploadQueue.getDisplayOption();
	    	
	    	if (this.displayOption == null)
	    		this.displayOption = "0";

	    	// Herausfinden der verkleinerten bmp's zur Speicherschonung:
	    	this.frontImagePath = this.uploadQueue.getFrontPath();
	    	this.backImagePath = 	this.uploadQueue.getBackPath();
	    	
	    	// place path to compressed images here:
	    	String strTemp1 = frontImagePath.substring(0, frontImagePath.lastIndexOf("/")-2) + "LQ/" + frontImagePath.substring(frontImagePath.lastIndexOf("/") +1, frontImagePath.length());
	    	String strTemp2 = backImagePath.substring(0, backImagePath.lastIndexOf("/")-2) + "LQ/" + backImagePath.substring(backImagePath.lastIndexOf("/") +1, backImagePath.length());
	    	File temp = new File(strTemp1);
	    	
	    	// Only the front LQ file is checked; if it exists both paths switch to LQ, otherwise
	    	// both keep the original files.
	    	if (temp.exists())
	    	{
	    		this.frontImagePath = strTemp1;
	    		this.backImagePath = strTemp2;
	    		
	        	if (debugEnabled)
	        	{
	        		Log.w(debugtag, "frontImagePath: " + this.frontImagePath);
	        		Log.w(debugtag, "backImagePath: " + this.backImagePath);

	        	}
	    	}
	    		
			this.bothImagesPath = this.uploadQueue.getBothPath();

			this.blogName = this.uploadQueue.queryBlogName();
	    	
			if (debugEnabled)
		    	{
		    		Log.w(debugtag, "Working Queue - Image: " + this.imagePath);
		    		Log.w(debugtag, "Working Queue - frontImage: " + this.frontImagePath);
		    		Log.w(debugtag, "Working Queue - backImage: " + this.backImagePath);
		    		Log.w(debugtag, "Working Queue - bmpBothStr: " + this.bothImagesPath);
		    		Log.w(debugtag, "Working Queue - Caption: " + this.caption);
		    		Log.w(debugtag, "Working Queue - Display Option: " + this.displayOption);
		    		Log.w(debugtag, "Working Queue - Blogname: " + this.blogName);
		    	}

			this.processNextStep();
		}
		else
		{
			if (debugEnabled)
				Log.i(debugtag, "Queue is now empty!");
			
			markUploadFlags();
			
			Intent				intent = new Intent();
			
			intent.setAction(QUEUE_EMPTY_ACTION);
			this.running = false;
			
			UploadService.this.sendBroadcast(intent);
		}
	}
	

	public static HttpPost getServerPost(UploadService parent)
	{
		return parent.serverPost;
	}


	/**
	 * Releases the queue lock for the current image if one is held; called when each item finishes
	 * and in onDestroy.
	 */
	private void saveQueueState()
	{
		if (this.uploadQueue != null && this.uploadQueue.isLocked())
		{
			this.uploadQueue.clearLock(this.imagePath);
		}
	}
	
	
	/**
	 * Loads a BKS keystore from a raw resource and wraps it in a socket factory for https. The
	 * stream is closed in finally even if loading fails, and any exception becomes a
	 * RuntimeException that leaves onStartCommand.
	 */
	private SSLSocketFactory loadTrustStore() 
    {
        try 
        {
        	KeyStore 				trusted = KeyStore.getInstance("BKS");
        	InputStream 			in = getApplicationContext().getResources().openRawResource(R.raw.mystore);
        	
        	try 
        	{
        	    trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
        	} 
        	finally 
        	{
        	    in.close();
        	}
        	
            return new TrustStoreSocketFactory(trusted);
        } 
        catch (Exception e) 
        {
            throw new RuntimeException(e);
        }
    }
	

	public static boolean isOwnServerOk(UploadService parent)
	{
		return parent.ownServerOk;
	}
	
	
	/**
	 * For each row with errors, every target whose error flag is set gets its upload_* status
	 * turned on again and the flag cleared, so the next pass retries exactly those targets. The
	 * failure paths do the reverse. A null from getErrorIds means no errors. This loads other
	 * rows, so the queue's current row changes.
	 */
	private void markUploadFlags()
	{
		long[]			tempIds = null;
		
		tempIds = this.uploadQueue.getErrorIds();
		
		if (tempIds == null)
		{
			if (debugEnabled)
				Log.i(debugtag, "q: all uploads were successful");
		}
		else
		{
			for (int i = 0; i < tempIds.length; i++)
			{
				this.uploadQueue.loadRowById(tempIds[i]);
				
				if (this.uploadQueue.isTwoSidezError() == true)
				{
					this.uploadQueue.setStatus(this.uploadQueue.getFrontPath(), "upload_it", true);
					this.uploadQueue.setFlag(this.uploadQueue.getFrontPath(), "twosidezerror", false);
					
					if (debugEnabled)
						Log.w(debugtag, "one item marked as unprocessed: " + this.uploadQueue.getFrontPath());
				}
				
				if (this.uploadQueue.isFacebookError() == true)
				{
					this.uploadQueue.setStatus(this.uploadQueue.getFrontPath(), "upload_facebook", true);
					this.uploadQueue.setFlag(this.uploadQueue.getFrontPath(), "facebookerror", false);
					
					if (debugEnabled)
						Log.w(debugtag, "one item marked as unprocessed: " + this.uploadQueue.getFrontPath());						
				}
				
				if (this.uploadQueue.isTumblrError() == true)
				{
					this.uploadQueue.setStatus(this.uploadQueue.getFrontPath(), "upload_tumblr", true);
					this.uploadQueue.setFlag(this.uploadQueue.getFrontPath(), "tumblrerror", false);
					
					if (debugEnabled)
						Log.w(debugtag, "one item marked as unprocessed: " + this.uploadQueue.getFrontPath());						
				}
				
				if (this.uploadQueue.isTwitterError() == true)
				{
					this.uploadQueue.setStatus(this.uploadQueue.getFrontPath(), "upload_twitter", true);
					this.uploadQueue.setFlag(this.uploadQueue.getFrontPath(), "twittererror", false);
					
					if (debugEnabled)
						Log.w(debugtag, "one item marked as unprocessed: " + this.uploadQueue.getFrontPath());						
				}
			}
		}
	}


	

	public static boolean isTumblrOk(UploadService parent)
	{
		return parent.tumblrOk;
	}

	
	public static boolean isDestroyed(UploadService parent)
	{
		return parent.destroyed;
	}


	public static boolean isRunning(UploadService parent)
	{
		return parent.running;
	}


	/**
	 * Picks the next step for the current imagePath. Each check that matches overwrites what, so
	 * the priority is: own server, pending combined-image load, Facebook, Twitter, Tumblr, finish. Every
	 * matching target sets its Requested flag even when a later check wins. Those flags are read
	 * only when the item finishes.
	 */
	public final void processNextStep()
	{
		// decides which upload step comes next; the last matching check wins
		int				what = 0;
		
		// Runs once per call: every case ends in break, except the Twitter and Tumblr failure
		// paths, whose continue re-checks the row after their upload_* flag was cleared, so the
		// next target is tried without a new call.
		while (true)
		{
			
			if (debugEnabled)
		    	Log.i(debugtag, "Cooridnator: What is next? UploadToServer?: " + this.uploadQueue.isUploadIt());
			
			if (this.destroyed)
			{
				what = WHAT_QUIT_NOW;
			}
			else
			{
				// Reloads the row on every pass so that flags written by the previous step or by a
				// failure path are seen.
				this.uploadQueue.loadRowByPath(this.imagePath);
				
				// Example: a row with upload_twitter and upload_facebook set, combinedImagePending
				// false and upload_it clear ends with what = 2, Facebook; twitterRequested is also
				// set even though Twitter starts only on a later call.
				if (this.uploadQueue.isUploadTumblr() && this.enabled)
				{
					what = WHAT_START_TUMBLR;
					this.tumblrRequested = true;
				}
				else
				{
					what = WHAT_FINISH_UPLOAD;
				}
				
				if (this.uploadQueue.isUploadTwitter())
				{
					what = WHAT_START_TWITTER;
					this.twitterRequested = true;
				}
				
				if (this.uploadQueue.isUploadFacebook() && this.enabled)
				{		
					what = WHAT_START_FACEBOOK;
					this.facebookRequested = true;
				}
				
				if (this.combinedImagePending)
				{
					what = WHAT_LOAD_COMBINED_IMAGE;
				}
				
				if (this.uploadQueue.isUploadIt() && this.enabled)
				{
					what = WHAT_START_OWN_SERVER;
					this.ownServerRequested = true;
				}
			}	

			if (debugEnabled)
				Log.i(debugtag, "result: " + what);
			
			switch (what)
			{
				// Example summary: own server requested and OK, Twitter failed, gives the app name
				// plus ":OK Twit:fail " and failed = 1, so the row is kept out of the history.
				case WHAT_FINISH_UPLOAD:
				{
					// all steps of this image are done: report the result and fetch the next one
					saveQueueState();
					
					if (this.bitmap != null)
						this.bitmap.recycle();
					
					this.bitmap = null;
					
					String			message;
					int				failed;
					
					if (this.ownServerRequested)
					{
						if (this.ownServerOk)
						{
							message = new ServerConfig().getAppName() + ":OK ";
							failed = 0;
						}
						else
						{
							message = new ServerConfig().getAppName() + ":fail ";
							failed = 1;
						}
					}
					else
					{
						message = "";
						failed = 0;
					}
					
					if (this.twitterRequested)
					{
						if (this.twitterOk)
						{
							message += "Twit:OK ";
						}
						else
						{
							message += "Twit:fail ";
							
							// Stored count plus one. Example: stored 3 becomes 4, which exceeds 3,
							// so MANY_UPLOAD_ERRORS_ACTION is broadcast and 0 is stored. A success
							// here does not touch the count.
							int		twitterErrors = preferences.getInt("twittererrors", 0) + 1;
							
							if (twitterErrors > 3)
							{
								Intent			errorIntent = new Intent();
								
								errorIntent.setAction(MANY_UPLOAD_ERRORS_ACTION);
								UploadService.this.sendBroadcast(errorIntent);
								twitterErrors = 0;
							}
							
							putIntPreference("twittererrors", twitterErrors);
							failed = 1;
						}
					}
					
					if (this.tumblrRequested)
					{
						if (this.tumblrOk)
						{
							message += "tumblr: OK ";
						}
						else
						{
							message += "tumblr: fail ";
							
							int		tumblrErrors = preferences.getInt("tumblrerrors", 0) + 1;
							
							if (tumblrErrors > 3)
							{
								Intent			errorIntent = new Intent();
								
								errorIntent.setAction(MANY_UPLOAD_ERRORS_ACTION);
								UploadService.this.sendBroadcast(errorIntent);
								tumblrErrors = 0;
							}
							
							putIntPreference("tumblrerrors", tumblrErrors);
							failed = 1;
						}
					}
					
					if (this.facebookRequested)
					{
						if (this.facebookOk)
						{
							message += "FB: OK  ";
						}
						else
						{
							message += "FB: fail  ";
							
							int		facebookErrors = preferences.getInt("facebookerrors", 0) + 1;
							
							if (facebookErrors > 3)
							{
								Intent			errorIntent = new Intent();
								
								errorIntent.setAction(MANY_UPLOAD_ERRORS_ACTION);
								UploadService.this.sendBroadcast(errorIntent);
								facebookErrors = 0;
							}
							
							putIntPreference("facebookerrors", facebookErrors);
							failed = 1;
						}
					}
					
					try
					{
						// The fixed id 1234 makes each summary replace the previous one.
						Notification	notification = new Notification(android.R.drawable.stat_sys_upload_done, message, System.currentTimeMillis());
						
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.setLatestEventInfo(UploadService.this, "Dualview - uploads", message,
								PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
						this.notificationManager.notify(1234, notification);
					}
					catch (Exception e)
					{
						// the summary notification is optional
					}
					
					// The row goes into the history only when every requested target succeeded.
					// Otherwise it stays queued with its error flags for markUploadFlags.
					if (failed == 0)
					{
						if (debugEnabled)
							Log.i(debugtag, "all uploads of this image were successful");
						
						// The id is read here because loadNextQueueItem below loads a different
						// row.
						this.uploadQueue.addToHistory(this.uploadQueue.getCurrentId());
						
						Intent			intent = new Intent();
						
						intent.setAction(UPLOAD_FINISHED_ACTION);
						UploadService.this.sendBroadcast(intent);
					}
					
					loadNextQueueItem();
					
					break;
				}
				
				case WHAT_START_OWN_SERVER:
				{
					// start upload to own server
					if (debugEnabled)
						Log.i(debugtag, "step1: start upload to our server");
					
					// Rebuilds the session and CSRF cookies from their stored name, value, path
					// and domain and adds them to the shared client's cookie store, so requests
					// made through httpClient carry them. Missing preferences give empty strings.
					this.sessionId = preferences.getString(SESSION_ID_KEY, "");
					this.csrfToken = preferences.getString(CSRF_TOKEN_KEY, "");
					
					final String		sessionIdName = preferences.getString("sessionid_name", ""),
										sessionIdPath = preferences.getString("sessionid_path", ""),
										sessionIdValue = preferences.getString("sessionid_value", ""),
										sessionIdDomain = preferences.getString("sessionid_domain", "");
					
					
					BasicClientCookie 	sessionId = new BasicClientCookie(sessionIdName, sessionIdValue);
					
					sessionId.setPath(sessionIdPath);
					sessionId.setDomain(sessionIdDomain);
					
					final String		csrfKeyName = preferences.getString("csrf_name", ""),
										csrfKeyPath = preferences.getString("csrf_path", ""),
										csrfKeyValue = preferences.getString("csrf_value", ""),
										csrfKeyDomain = preferences.getString("csrf_domain", "");
					
					
					BasicClientCookie csrfKey = new BasicClientCookie(csrfKeyName, csrfKeyValue);
					
					csrfKey.setPath(csrfKeyPath);
					csrfKey.setDomain(csrfKeyDomain);
							
					CookieStore			cookies;
					
	            	cookies = UploadService.httpClient.getCookieStore();
					cookies.addCookie(sessionId);
					cookies.addCookie(csrfKey);
							
					if (debugEnabled & false)
					{
						List<Cookie> cookiejar = UploadService.httpClient.getCookieStore().getCookies();
						 
						for (int i = 0; i < cookiejar.size(); i++)
						{
							Log.d("COOKIE", "HTTP Client Cookiestore: " + cookiejar.get(i).getName() + " - " + cookiejar.get(i).getPath() + " - " + cookiejar.get(i).getVersion() + " - " + cookiejar.get(i).isSecure());
						}
						
						Log.v(debugtag, "sessionid set: " + (this.sessionId.length() > 0));
						Log.v(debugtag, "csrftoken set: " + (this.csrfToken.length() > 0));	            	
					}	
	            	
					// The start broadcast goes out before the task is launched.
					Intent			intent = new Intent();
					
					intent.setAction(OWN_SERVER_START_ACTION);
					UploadService.this.sendBroadcast(intent);
						
					// create new AsyncTask!:
			    	this.ownServerTask = new OwnServerUploadTask(UploadService.this);
			    	this.ownServerTask.execute();
		    	} // Upload it to our server
		    	
		    	break;
		    	
				case WHAT_START_FACEBOOK:
				{
					// upload to Facebook
					if (debugEnabled)
						Log.i(debugtag, "step2: start upload to facebook");
					
					Intent			intent = new Intent();
					
					intent.setAction(FACEBOOK_START_ACTION);
					UploadService.this.sendBroadcast(intent);
					
					String			access_token;
					long 			expires;
					
					// The token and expiry go into the session only when stored; a null token or
					// zero expiry leaves the session's current values.
					access_token = preferences.getString("access_token", null);
					expires = preferences.getLong("access_expires", 0);
		
					if (debugEnabled)
					{
						Log.i(debugtag, "Facebook Accesstoken set: " + (access_token != null));
						Log.i(debugtag, "Facebook expires: " + expires);
					}
					
					if(access_token != null)
						facebookSession.setAccessToken(access_token);
					
					if(expires != 0)
						facebookSession.setAccessExpires(expires);
					
					try
					{
						// The link needs a public hash; without one, the target is marked failed
						// and processNextStep is called again at once, and it moves on because
						// upload_facebook is now clear.
						if (this.uploadQueue.getPublicHash().length() > 0)
						{
			    			Bundle				params = new Bundle();
			    			
							
							// The single space from an empty description has length 1, so the post
							// carries only the prompt. This overwrites caption, so the later
							// Tumblr step puts its own prompt before this already prefixed text.
							if (this.caption.length() < 2)
								this.caption = "click at the image to take a look behind the photo!";
							else
								this.caption = "click at the image to take a look behind the photo!\n\n" + this.caption;
							
							
							params.putString("message", this.caption);
							params.putString("link", publicPostBaseUrl + this.uploadQueue.getPublicHash());
							
							if (debugEnabled)
			    				Log.i(debugtag, "XXX: " + publicPostBaseUrl + this.uploadQueue.getPublicHash());
							
							if (debugEnabled)
							{
								Log.i("Facebook-Example", "param: " + params.size());
							}
							// The request is asynchronous; its result reaches
							// FacebookResponseListener, not this method.
							facebookApi.request("me/feed", params, "POST", new FacebookResponseListener(UploadService.this), null);
						} // if (this.uploadQueue.getPublicHash().length() > 0)
						else
						{
							UploadService.this.reportFacebookFailure();
							this.facebookOk = false;
							
							this.processNextStep();
						} // else
					}
					catch (Exception e1)
					{
						// Same failure marking, then the next target is picked. If that also
						// throws, only the failure is reported and no further step is started from
						// this call.
						try
						{
							UploadService.this.reportFacebookFailure();
							
							if (debugEnabled)
								Log.e(debugtag, "Facebook upload: no hash - relevant row marked as unprocessed");
							
							this.facebookOk = false;
							// marks row in db as not processed!
							this.uploadQueue.setStatus(this.imagePath, "upload_facebook", false);
							this.uploadQueue.setFlag(this.imagePath, "facebookerror", true);
							
							this.processNextStep();
						}
						catch (Exception e2)
						{
							UploadService.this.reportFacebookFailure();
							this.facebookOk = false;
						}
					}
					
					break;
				}
				
				case WHAT_START_TWITTER:
				{
					// start upload to twitter
					if (debugEnabled)
		 				Log.i(debugtag, "step3: upload to twitter");
					
		 			Intent			intent = new Intent();
					
					intent.setAction(TWITTER_START_ACTION);
					UploadService.this.sendBroadcast(intent);
					
			    	try
		    		{
			    		// The consumer keys are set before the task starts; uploadToTwitter builds
			    		// its own fully configured client.
			    		this.twitter = new TwitterFactory().getInstance();
		    		
				    	this.twitter.setOAuthConsumer(new ServerConfig().getKey3(), new ServerConfig().getKey4());
						new TwitterPostTask(UploadService.this).execute();
		    		}
		    		catch (Exception e1)
		    		{
		    			// Clearing upload_twitter makes the next pass skip Twitter; twittererror lets
		    			// markUploadFlags queue it again.
		    			this.uploadQueue.setStatus(this.imagePath, "upload_twitter", false);
		    			this.uploadQueue.setFlag(this.imagePath, "twittererror", true);
		    			
		    			intent = new Intent();
		    			
		    			intent.setAction(TWITTER_FAILURE_ACTION);
		    			UploadService.this.sendBroadcast(intent);
		    			
		    			continue;
		    		}
		    	
		    		break;
				}
				
				case WHAT_START_TUMBLR:
				{
					if (debugEnabled)
						Log.w(debugtag, "Blogname_:" + this.blogName);
					
					Intent			intent = new Intent();
					
					intent.setAction(TUMBLR_START_ACTION);
					UploadService.this.sendBroadcast(intent);
					
					// Tumblr needs a blog name and a front path on the server; missing either is
					// handled like a failed post.
					if (this.blogName.length() > 0 && this.uploadQueue.getPathToFront().length() > 0)
					{
						try
						{
							String token = preferences.getString("tumblr_access_token", "");
					        String secret = preferences.getString("tumblr_access_token_secret", "");
					        
					        if (debugEnabled)
					        	Log.w(debugtag, "Tumblr Token set: " + (token.length() > 0) + "; Tumblr Secret set: " + (secret.length() > 0));
	
					    	this.tumblrClient.setTokenWithSecret(token, secret);
					    	
					    	this.tumblrTask = new TumblrPostTask(UploadService.this);
	
					    	this.tumblrTask.execute();
						}
				    	catch (Exception e1)
				    	{
				    		// After destroy, the failure is not recorded; the method leaves the
				    		// row's flags as they are and stops.
				    		if (!this.destroyed)
				    		{
				    			this.uploadQueue.setStatus(this.imagePath, "upload_tumblr", false);
				    			this.uploadQueue.setFlag(this.imagePath, "tumblrerror", true);
				    			
				    			intent = new Intent();
				    			
				    			intent.setAction(TUMBLR_FAILURE_ACTION);
				    			UploadService.this.sendBroadcast(intent);
				    			
				    			continue;
				    		}
				    	}
					}
					else
					{
						if (!this.destroyed)
			    		{
			    			this.uploadQueue.setStatus(this.imagePath, "upload_tumblr", false);
			    			this.uploadQueue.setFlag(this.imagePath, "tumblrerror", true);
			    			
			    			intent = new Intent();
			    			
			    			intent.setAction(TUMBLR_FAILURE_ACTION);
			    			UploadService.this.sendBroadcast(intent);
			    			
			    			continue;
			    		}
					}
			    	
					break;
				}
				
				case WHAT_LOAD_COMBINED_IMAGE:
				{
		 			// load bmpBoth for the social networks
					if (debugEnabled)
						Log.w(debugtag, "bmpBothStr: " + this.bothImagesPath);
					
	    			// combinedImagePending stays true until clearCombinedImagePending is called,
	    			// so this step is picked on every call until then.
	    			String			bmpBoth = this.bothImagesPath;
	    			
	    			new CombinedImageLoadTask(UploadService.this, bmpBoth).execute();
	    			
	    			break;
				}
				
				case WHAT_QUIT_NOW:
				{
					// Reached only after onDestroy set destroyed; no further step starts.
					stopSelf();
					
					break;
				}
				
				default:
				{
					break;
				}
			}
			
			break;
		}	
	}


	/**
	 * Makes two requests: the combined image goes to TwitPic with the first text, then a status is
	 * posted made of the returned media URL, the public post link and the caption. twitterOk turns
	 * true only when both succeed as checked below.
	 */
	public final void uploadToTwitter()
	{
		String 									toBeTweeted = "", toBeTweetedCapt = "", pageHash = " ", mediaUrl = "";
		Status 									status;
		
		String token = preferences.getString("twitter_access_token", "");
        String secret = preferences.getString("twitter_access_token_secret", "");
        
        if (debugEnabled)
        {
        	Log.w(debugtag, "Twitter Auth token set: " + (token.length() > 0));
        	Log.w(debugtag, "Twitter Auth Secret set: " + (secret.length() > 0));
        }
        
        ConfigurationBuilder configbuilder = null;
		Configuration configuration = null;
		
		configbuilder = new ConfigurationBuilder();
		configuration = configbuilder
		.setMediaProviderAPIKey(new ServerConfig().getKey6())
		.setOAuthConsumerKey(new ServerConfig().getKey3())
		.setOAuthConsumerSecret(new ServerConfig().getKey4())
		.setOAuthAccessToken(token)
		.setOAuthAccessTokenSecret(secret)
		.build();
			
		ImageUpload imageupload = new ImageUploadFactory(configuration).getInstance(MediaProvider.TWITPIC);
		
		if (this.uploadQueue.getPublicHash().length() > 0)
		{		
			toBeTweeted = "Please visit " + new ServerConfig().getAppName() + ": " + publicPostBaseUrl + this.uploadQueue.getPublicHash() + "\n\n" + this.tweetCaption;
			
		}	    			
		else
			toBeTweeted = "Please visit https://dualview.example\n" + this.tweetCaption;

		
		if (debugEnabled)
		{
	    	Log.w(debugtag, "BothImages: " + this.uploadQueue.getBothPath());
	    	Log.w(debugtag, "capt: " + toBeTweeted);
		}

		// Text over 140 characters is cut to its first 139; a 150-character text becomes 139.
		if (toBeTweeted.length()>140)
    		toBeTweeted = toBeTweeted.substring(0, 140-1);
		
		try
		{
			// A failed image upload leaves mediaUrl empty and the status is still sent; the
			// success test below then fails because mediaUrl lacks the TwitPic address.
			mediaUrl = imageupload.upload(new File(this.uploadQueue.getBothPath()), toBeTweeted);
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			
			if (debugEnabled)
				Log.w(debugtag, "length of status message: " + toBeTweeted.length());
			
			this.twitterOk = false;
			mediaUrl = "";
	    }
		
		
		if (debugEnabled)
			Log.i(debugtag, "toBeTweeted: " + mediaUrl);

		Twitter 								twitter = new TwitterFactory(configuration).getInstance();
		String									tempString;
		
		try
		{
			// Keeps only what follows the first slash of the hash: "abc/xyz" gives "xyz". A hash
			// without a slash gives indexOf -1 plus 1, so the whole hash is used.
			if (this.uploadQueue.getPublicHash().length() > 0)
			{
				tempString = this.uploadQueue.getPublicHash();
				pageHash = " www.dualview.example/public_post/" + tempString.substring(tempString.indexOf("/")+1, tempString.length());
			}
		}
		catch (Exception e)
		{
			// the tweet is sent without the link to the public post
		}
		
	    toBeTweetedCapt = mediaUrl + pageHash + "\n" + this.tweetCaption; 
		
		if (toBeTweetedCapt.length()>140)
    		toBeTweetedCapt = toBeTweetedCapt.substring(0, 140-1);
    	
		if (debugEnabled)
	    	Log.i(debugtag, "toBeTweetedCapt: " + toBeTweetedCapt);

		if (debugEnabled)
			Log.i(debugtag, "length of status message: " + toBeTweetedCapt.length());
    	
		try
		{
			status = twitter.updateStatus(toBeTweetedCapt);
			
			if (debugEnabled)
				Log.i(debugtag, "status: " + status.getText());
			
			// Success needs a link in the posted text and a media URL from TwitPic; only then is
			// the row's twitter status set.
			if (status.getText().contains("http://") && mediaUrl.contains("http://twitpic.com"))
			{
				this.twitterOk = true;
				this.uploadQueue.setStatus(this.imagePath, "twitter", true);
			}
			else
			{
				this.twitterOk = false;
			}
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			
			this.twitterOk = false;		
		}
	}


	/**
	 * Builds the form (type, caption, optional link, source), signs it with tumblrClient and sends
	 * it with a new client of its own, not the shared one. Exception texts are gathered in line
	 * rather than thrown, and the outcome is judged from that text. Only form encoding can throw
	 * out of this method.
	 */
	public final void uploadToTumblr() throws UnsupportedEncodingException
	{		
		String 													type = "photo", line;
		List<BasicNameValuePair> 					paramList;

		
	    tumblrPost = new HttpPost("http://api.tumblr.com/v2/blog/" + this.blogName + "post");
		line  = "Click the pic to take a look behind the image!\n\n" + this.caption;
		paramList = new ArrayList<BasicNameValuePair>(2);
		paramList.add(new BasicNameValuePair("type", type));
		paramList.add(new BasicNameValuePair("caption", line));
		
		if (this.uploadQueue.getPublicHash().length() > 0)
		{
			paramList.add(new BasicNameValuePair("link", publicPostBaseUrl + this.uploadQueue.getPublicHash()));
		}
		
		paramList.add(new BasicNameValuePair("source", appSourceUrl + this.uploadQueue.getPathToFront()));
		
		tumblrPost.setEntity(new UrlEncodedFormEntity(paramList));			
		
	    if (debugEnabled)
	    	Log.w(debugtag, "bothUrl: " + bothImagesPath);

		try
		{
			// line is cleared before signing, so the caption cannot satisfy the success test; from
			// here it holds only exception texts and the response body.
			line = "";
			
			if (debugEnabled)
				Log.i(debugtag, "hpost: " + tumblrPost.toString());
					
			tumblrClient.sign(this.tumblrPost);
		}
		catch (OAuthMessageSignerException e)
		{
			line += "" + e.toString();
		}
		catch (OAuthExpectationFailedException e)
		{
			line += "" + e.toString();
		}
		catch (OAuthCommunicationException e)
		{
			line += "" + e.toString();
		}
		
	    DefaultHttpClient 						httpclient = new DefaultHttpClient();
		HttpResponse 							httpResponse = null;
		String 									responseBody = null;
			
		try
		{
			httpResponse = httpclient.execute(this.tumblrPost);
		}
		catch(ClientProtocolException e)
		{
			line += "" + e.toString();	
		}
		catch (IOException e)
		{
			line += "" + e.toString();
		}
	
		if (httpResponse != null)
		{
			try
			{
				responseBody = EntityUtils.toString(httpResponse.getEntity());
			}
			catch (ParseException e)
			{
				line += "" + e.toString();
			}
			catch (IOException e)
			{
				line += "" + e.toString();
			}
		}
		
		// With no response, the body is null and "null" is appended.
		line += responseBody;
		
		if (debugEnabled)
			Log.i(debugtag, "debug: " + line);			
		
		// Both "201" and "Created" must appear anywhere in the collected text. Otherwise tumblrOk
		// stays false, as set when the item was loaded.
		if (line.contains("201") && line.contains("Created"))
		{
	    	if (debugEnabled)
	    		Log.v(debugtag, "Tumblr upload successful!!!");
			
			this.tumblrOk = true;
			this.uploadQueue.setStatus(this.imagePath, "tumblr", true);
		}
	}


	/**
	 * Clearing upload_facebook makes later passes over this row skip Facebook; facebookerror lets
	 * markUploadFlags queue it again. Then the failure is broadcast.
	 */
	public final void reportFacebookFailure()
	{
		this.uploadQueue.setStatus(this.imagePath, "upload_facebook", false);
		this.uploadQueue.setFlag(this.imagePath, "facebookerror", true);
		
		Intent			intent = new Intent();
		
		intent.setAction(FACEBOOK_FAILURE_ACTION);
		UploadService.this.sendBroadcast(intent);
	}


	/**
	 * Starts a pass over the queue unless one is already running. running is cleared when the
	 * queue empties, or at once when nothing is pending.
	 */
	public final void startUpload()
	{
		if (!this.running)
		{
			this.running = true;
			// Opens the queue anew, replacing the one created in onStartCommand.
			this.uploadQueue = new UploadQueueDatabase(UploadService.this, "UploadService");
			
			this.uploadQueue.logFileRows();
			
			if (this.uploadQueue.getPendingUploadIds() != null)
			{
				loadNextQueueItem();
			}
			else
			{
				this.running = false;
				if (debugEnabled)
				{
					stopSelf();
					Log.w(debugtag, "q is now empty -> stop this service");
				}
			}
			
			// Runs on every new pass, whether or not items were pending.
			this.facebookSession.extendAccessTokenIfNeeded(this, null);
			
			// in case the stored user name marks the server as offline:
			if (this.preferences.getString("user", "").equals("offline"))
			{
				Intent				anotherIntent = new Intent();
				
				anotherIntent.setAction(OFFLINE_ACTION);
				UploadService.this.sendBroadcast(anotherIntent);
			}
		}
	}

	
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		// Binding does not start uploads; it only hands out the messenger's binder.
		if (debugEnabled)
			Log.w(debugtag, "Intentservice UploadService_2 - onBind");
		
		return UploadService.this.messenger.getBinder();
	}
	
	
	@Override
	public void onDestroy()
	{
		if (debugEnabled)
			Log.i(debugtag, "upload: " + this.uploadQueue.isUploadIt());
		
		// Failed targets are requeued and the quit broadcast sent first; destroyed is set before
		// the aborts, so any later processNextStep call quits. Each abort or cancel has its own
		// try, as the field may still be null if that step never ran, and one failure must not
		// skip the rest.
		markUploadFlags();

		if (debugEnabled)
			Log.w(debugtag, "onDestroy (intent service)");

		Intent				intent = new Intent();
		
		intent.setAction(SERVICE_IS_QUIT_ACTION);
		UploadService.this.sendBroadcast(intent);
		
		stopSelf();
		
		this.destroyed = true;
		
		if (debugEnabled)
			Log.w(debugtag, "Intentservice UploadService destroyed!");
		
		saveQueueState();
		
		try
		{
			serverPost.abort();
		}
		catch (Exception e)
		{
			if (debugEnabled)
				Log.w(debugtag, "could not stop httppost - server upload");
		}

		try
		{
			this.ownServerTask.cancel(true);	
			
			if (debugEnabled)
				Log.w(debugtag, "stopped ownServerTask");
		}
		catch (Exception e)
		{
			if (debugEnabled)
				Log.w(debugtag, "Could not stop AsyncTask which is doing the upload stuff to the server") ;   	
		}
		
		try
		{
			tumblrPost.abort();
			
			if (debugEnabled)
				Log.w(debugtag, "stopped tumbrl httppost");
		}
		catch (Exception e)
		{
			if (debugEnabled)
				Log.w(debugtag, "could not stop hpost for tumblr upload");
		}
		
		try
		{
			tumblrTask.cancel(true);
			
			if (debugEnabled)
				Log.w(debugtag, "stoped tumblrTask");
		}
		catch (Exception e)
		{
			if (debugEnabled)
				Log.w(debugtag, "could not stop hpost to tumblr");
		}	    		
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (debugEnabled)
			Log.w(debugtag, "Start SERVICE!");
		
		// http uses plain sockets on 80 and https the keystore-backed factory on 443. The
		// thread-safe connection manager lets the shared client serve several threads. Every start
		// command replaces httpClient, the queue and preferences.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", loadTrustStore(), 443));

        BasicHttpParams params = new BasicHttpParams();

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
       
    	httpClient = new DefaultHttpClient(cm, params);
		
		// Used only for the per-item summary notification.
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		this.uploadQueue = new UploadQueueDatabase(UploadService.this, "UploadService");
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		
		// START_NOT_STICKY: if the process is killed, the system does not recreate the
		// service unless new start intents are pending.
		return START_NOT_STICKY;
	}
}
