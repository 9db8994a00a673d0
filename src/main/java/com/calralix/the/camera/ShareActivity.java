/*
 * Builds the share screen for a front and a back photo whose paths arrive as intent extras, loads
 * them with a task and renders side-by-side and inset ("stamp") composites with a watermark into
 * folders under external storage, recording each file in an upload queue database keyed by the
 * front path. The user steps through display modes, then Upload saves the checkbox choices to the
 * "preferences" file and runs an optional GPS step that writes EXIF coordinates, an optional
 * caption dialog and an optional share-target dialog. launchUpload then marks per-service statuses
 * in the store and either starts and binds UploadService and messages it through a Messenger, or
 * hands a Bundle of choices to EmailActivity. Twitter and Tumblr OAuth go through web activities
 * whose verifier comes back in onActivityResult. The many public static accessors take the
 * activity as an argument so that other classes can read and set its private fields.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Random;

import org.apache.http.params.BasicHttpParams;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

import unnamed.TrustStoreSocketFactory;
import unnamed.ServerConfig;
import unnamed.ShareUploadServiceConnection;
import unnamed.UploadEnableListener;
import unnamed.UploadDisableListener;
import unnamed.LoginResultListener;
import unnamed.ShowTwitterLoadingRunnable;
import unnamed.TwitterFailureToast;
import unnamed.ShowTumblrLoadingRunnable;
import unnamed.TumblrErrorToast;
import unnamed.TwitterLoadingCancelListener;
import unnamed.TumblrLoadingCancelListener;
import unnamed.NoOpClickListener;
import unnamed.NeverShowModeHintListener;
import unnamed.CaptionOkListener;
import unnamed.CaptionCancelListener;
import unnamed.ShareDialogOkListener;
import unnamed.ShareOptionsListener;
import unnamed.FacebookProfileTask;
import unnamed.DualImageLoadTask;
import unnamed.ShareCombinedImageLoadTask;
import unnamed.MessageHandler;
import unnamed.TumblrAuthTask;
import unnamed.TwitterAuthTask;
import unnamed.ActionTracker;
import unnamed.UploadQueueDatabase;
import com.facebook.android.Facebook;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class ShareActivity extends Activity implements LocationListener, View.OnClickListener {

	// flag to turn on/off debug output
	private static boolean debugEnabled = new ServerConfig().isTestMode();
	/**
	 * Assigned to this activity in onCreate and handed out by getStoredContext, so it is null
	 * before onCreate runs.
	 */
	private Context context = null;
	
	/**
	 * Absolute path of the front image from the "motif" extra; it is also the key for every
	 * uploadStore row read or written here.
	 */
	private String motifPath = "";
	private String backPath = "";
	/**
	 * Path of the composite that combineImages writes or loadShareState expects; it later receives
	 * GPS EXIF on accept and goes to EmailActivity as "bmpBothStr".
	 */
	private String bothPath = "";
	/**
	 * Base file name shared by the 2in1 and stamp outputs; when it is empty, combineImages and
	 * loadShareState cut it out of motifPath.
	 */
	private String stampName = "";
	/**
	 * Folder under the external storage root that holds the "2in1" and "stamp" subfolders.
	 */
	private String appFolder = new ServerConfig().getAppName();
	// bitmaps
	private Bitmap frontBitmap = null;
	private Bitmap backBitmap = null;
	private Bitmap combinedBitmap = null;
	
	/**
	 * Seeded with the clock and used only in onCreate to pick the starting displayMode.
	 */
	private Random random = new Random(System.currentTimeMillis());
	
	// display modes
	//0: front image, 1: back image, 2: both images
	private int displayMode = 0;
	
	// gui elements
	private TextView descriptionText = null;
	private ImageView motifUpView = null;
	private ImageView motifDownView = null;
	private ImageView bothUp1View = null;
	private ImageView bothUp2View = null;
	
	private RelativeLayout touchWrapper = null;
	private RelativeLayout bothUpWrapper = null;
	private RelativeLayout progressWrapper = null;
	private RelativeLayout shareHideLayout = null;
	private RelativeLayout gpsLayer = null;
	
	private ImageView previousButton = null;
	private ImageView nextButton = null;
	private TextView optionText = null;
	private TextView gpsText = null;
	private TextView gpsText2 = null;
	private TextView gpsText3 = null;
	private ImageButton galleryButton = null;
	private MediaPlayer soundPlayer = null;
	/**
	 * -666 marks "no fix": no real latitude lies below -90, so the latitude > -666 tests in
	 * onClick tell a fix from none; gpsCancel resets both values to it.
	 */
	private double latitude = -666;
	private double longitude = -666;
	/**
	 * Set through setCaption and passed to EmailActivity under "caption".
	 */
	private String caption = "";
	private String deviceModel = Build.MODEL;
	private String osVersion = Build.VERSION.RELEASE;
	/**
	 * Loaded from the "sound" pref in onCreate; when true, each display mode change plays
	 * soundPlayer.
	 */
	private boolean soundEnabled = true;

	private Button shareCancelButton = null;
	private Button shareUploadButton = null;
	private Button gpsAcceptButton = null;
	private Button gpsCancelButton = null;
	
	private CheckBox facebookCheck = null;
	private CheckBox locationCheck = null;
	private CheckBox captionCheck = null;
	private CheckBox privacyCheck = null;
	private LocationManager locationManager = null;
	/**
	 * Loaded from the "share" pref in onCreate with a default of true; it decides whether the
	 * display mode hint dialog appears after the images load.
	 */
	private boolean modeHintEnabled = false;
	
	private SharedPreferences prefs = null;
	/**
	 * Labels of the multi-choice share dialog; shareSelected holds one flag per label in the same
	 * order, so both must keep five entries.
	 */
	public CharSequence[] shareOptions = {"Your Facebook Timeline", "Facebook App if installed", "Twitter","Tumblr","email"};
	/**
	 * Handed to setMultiChoiceItems, so the dialog writes check changes into this array, and
	 * showShareOptions clears entries in it before rebuilding the dialog.
	 */
	private boolean[] shareSelected = new boolean[5];
	//Facebook
	private Facebook facebook = new Facebook(new ServerConfig().getKey5());

	//Twitter
	private Twitter twitter = null;
	private String twitterKey = new ServerConfig().getKey3();
	private String twitterSecret = new ServerConfig().getKey4();
	/**
	 * Set by authorizeTwitter and read by other classes through getTwitterRequestToken.
	 */
	private RequestToken twitterRequestToken = null;
	
	private boolean facebookSelected = false;
	private boolean emailShare = false;
	private boolean privacyFlag = false;
	private boolean twitterSelected = false;
	private boolean tumblrSelected = false;
	private boolean facebookShare = false;
	private boolean shareFlag = false;
	/**
	 * Guards registerReceiver in onResume and unregisterReceiver in onPause, since unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Created on the UI thread with the activity, and passed to registerReceiver so that
	 * progressReceiver runs on that thread.
	 */
	private final Handler handler  = new Handler();
	private ProgressBar progressBar = null;
	
	private BroadcastReceiver progressReceiver = null;
	private UploadQueueDatabase uploadStore;
	//Tumblr
	private String tumblrKey = new ServerConfig().getKey1();
	private String tumblrSecret = new ServerConfig().getKey2();
	/**
	 * OAuth 1.0a endpoints for request token, access token and authorization; authorizeTumblr asks
	 * it for the authorization URL.
	 */
	private CommonsHttpOAuthProvider tumblrProvider = new CommonsHttpOAuthProvider("http://www.tumblr.com/oauth/request_token", "http://www.tumblr.com/oauth/access_token", "http://www.tumblr.com/oauth/authorize");
	/**
	 * Signs Tumblr requests with the key and secret from ServerConfig; retrieveRequestToken stores
	 * the request token in it.
	 */
	private CommonsHttpOAuthConsumer tumblrConsumer = new CommonsHttpOAuthConsumer(tumblrKey,tumblrSecret);
	/**
	 * Filled from "tumblr_access_token" in loadShareState, and null when that pref is absent.
	 */
	private String tumblrToken = null;
	private String tumblrTokenSecret = null;
	//Twitter
	private String twitterToken = null;
	private String twitterTokenSecret = null;
	/**
	 * When true, onResume skips the login check, sound player creation and Facebook token
	 * extension.
	 */
	private boolean restored = false;
	/**
	 * Set when this activity leaves for the upload service or EmailActivity; onDestroy then
	 * detaches the view tree.
	 */
	private boolean finishing = false;
	//dialogs
	private AlertDialog shareDialog = null;
	private ProgressDialog twitterLoadingDialog = null;
    private ProgressDialog tumblrLoadingDialog = null;
    /**
     * When set, the next authorizeTwitter still fetches a request token but skips the web activity
     * and clears the flag.
     */
    private boolean twitterAuthDone = false;

    /**
     * Set as soon as bindService is called, before any connection exists; uploadMessenger is
     * filled only through setUploadMessenger.
     */
    private boolean serviceBound = false;
    /**
     * Sent as replyTo on each outgoing message so that the service can answer to MessageHandler.
     */
    private Messenger replyMessenger = new Messenger(new MessageHandler());
    /**
     * Set when launchUpload has no service Messenger to send to yet; read and cleared through
     * isUploadPending and clearUploadPending.
     */
    private boolean uploadPending = false;

    /**
     * The Message.what value that launchUpload sends to the upload service.
     */
    private static int uploadMessageCode = 1;
    private ServiceConnection serviceConnection = new ShareUploadServiceConnection(this);
    private Messenger uploadMessenger = null;

    /**
     * The static accessors below take the activity as an argument and do no checks, so a null
     * parent throws NullPointerException.
     */
    public static String getCaption(ShareActivity parent) {
        return parent.caption;
    }

    public static ProgressDialog getTwitterLoadingDialog(ShareActivity parent) {
        return parent.twitterLoadingDialog;
    }

    public static ProgressDialog getTumblrLoadingDialog(ShareActivity parent) {
        return parent.tumblrLoadingDialog;
    }

    public static void notifyUploadService(ShareActivity parent, int messageCode) {
        parent.sendUploadMessage(messageCode);
    }

    public static void setFrontBitmap(ShareActivity parent, Bitmap bitmap) {
        parent.frontBitmap = bitmap;
    }

    public static void setUploadMessenger(ShareActivity parent, Messenger messenger) {
        parent.uploadMessenger = messenger;
    }

    public static void setTwitterToken(ShareActivity parent, String token) {
        parent.twitterToken = token;
    }

    /**
     * Writes to the same "preferences" file as every other pref here; commit writes to disk before
     * it returns.
     */
    public static void saveLongPref(ShareActivity parent, String key, long value) {
        SharedPreferences.Editor editor = parent.getSharedPreferences("preferences", MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveStringPref(ShareActivity parent, String key, String value) {
        parent.savePref(key, value);
    }

    public static void setFacebookSelected(ShareActivity parent, boolean selected) {
        parent.facebookSelected = selected;
    }

    public static boolean isUploadPending(ShareActivity parent) {
        return parent.uploadPending;
    }

    public static void clearUploadPending(ShareActivity parent) {
        parent.uploadPending = false;
    }

    public static void setBackBitmap(ShareActivity parent, Bitmap bitmap) {
        parent.backBitmap = bitmap;
    }

    public static void setTwitterTokenSecret(ShareActivity parent, String tokenSecret) {
        parent.twitterTokenSecret = tokenSecret;
    }

    public static void setTwitterSelected(ShareActivity parent, boolean selected) {
        parent.twitterSelected = selected;
    }

    public static void clearServiceBound(ShareActivity parent) {
        parent.serviceBound = false;
    }

    public static void setCombinedBitmap(ShareActivity parent, Bitmap bitmap) {
        parent.combinedBitmap = bitmap;
    }

    public static void setTumblrToken(ShareActivity parent, String token) {
        parent.tumblrToken = token;
    }

    public static void setRestored(ShareActivity parent, boolean value) {
        parent.restored = value;
    }

    public static Bitmap getCombinedBitmap(ShareActivity parent) {
        return parent.combinedBitmap;
    }

    public static void setTumblrTokenSecret(ShareActivity parent, String tokenSecret) {
        parent.tumblrTokenSecret = tokenSecret;
    }

    public static void setTumblrSelected(ShareActivity parent, boolean selected) {
        parent.tumblrSelected = selected;
    }

    /**
     * Writes false rather than removing the key, so later getBoolean calls read false whatever
     * default they pass.
     */
    public static void clearBooleanPref(ShareActivity parent, String key) {
        parent.saveBooleanPref(key, false);
    }

    public static void setShareFlag(ShareActivity parent, boolean value) {
        parent.shareFlag = value;
    }

    public static boolean isShareFlagSet(ShareActivity parent) {
        return parent.shareFlag;
    }

    public static void setCaption(ShareActivity parent, String value) {
        parent.caption = value;
    }

    public static void setEmailShare(ShareActivity parent, boolean value) {
        parent.emailShare = value;
    }

    public static boolean isFacebookSelected(ShareActivity parent) {
        return parent.facebookSelected;
    }

    public static void setFacebookShare(ShareActivity parent, boolean value) {
        parent.facebookShare = value;
    }

    public static boolean isTwitterSelected(ShareActivity parent) {
        return parent.twitterSelected;
    }

    public static String getTwitterToken(ShareActivity parent) {
        return parent.twitterToken;
    }

    public static void setPrivacyFlag(ShareActivity parent, boolean value) {
        parent.privacyFlag = value;
    }

    public static String getTwitterTokenSecret(ShareActivity parent) {
        return parent.twitterTokenSecret;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static int getUploadMessageCode() {
        return uploadMessageCode;
    }

    public static boolean isTumblrSelected(ShareActivity parent) {
        return parent.tumblrSelected;
    }

    public static String getTumblrToken(ShareActivity parent) {
        return parent.tumblrToken;
    }

    public static String getTumblrTokenSecret(ShareActivity parent) {
        return parent.tumblrTokenSecret;
    }

    public static Context getStoredContext(ShareActivity parent) {
        return parent.context;
    }

    public static boolean isEmailShare(ShareActivity parent) {
        return parent.emailShare;
    }

    public static boolean isFacebookShare(ShareActivity parent) {
        return parent.facebookShare;
    }

    public static boolean isPrivacyFlag(ShareActivity parent) {
        return parent.privacyFlag;
    }

    public static Twitter getTwitter(ShareActivity parent) {
        return parent.twitter;
    }

    public static RequestToken getTwitterRequestToken(ShareActivity parent) {
        return parent.twitterRequestToken;
    }

    public static CommonsHttpOAuthProvider getTumblrProvider(ShareActivity parent) {
        return parent.tumblrProvider;
    }

    public static CommonsHttpOAuthConsumer getTumblrConsumer(ShareActivity parent) {
        return parent.tumblrConsumer;
    }

    public static UploadQueueDatabase getUploadStore(ShareActivity parent) {
        return parent.uploadStore;
    }

    public static String getMotifPath(ShareActivity parent) {
        return parent.motifPath;
    }

    public static String getBothPath(ShareActivity parent) {
        return parent.bothPath;
    }

    public static Facebook getFacebook(ShareActivity parent) {
        return parent.facebook;
    }

    /**
     * Only ever sets the flag; authorizeTwitter clears it again after one skipped web login.
     */
    public static void setTwitterAuthDone(ShareActivity parent) {
        parent.twitterAuthDone = true;
    }

    public static void disableModeHint(ShareActivity parent) {
        parent.modeHintEnabled = false;
    }

    /**
     * Returns null when the file cannot be decoded; without portrait the decoded bitmap comes back
     * at its sampled size and is not scaled to the target.
     */
    public static Bitmap decodeScaledBitmap(String filePath, int bmpWidth, int bmpHeight, boolean portrait) {

        if (debugEnabled)Log.d("ShareActivity","resizing image: " + filePath);
        Bitmap bitmap=null;
        // The first decode only reads the dimensions into options and allocates no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inJustDecodeBounds = false;
            // The loop finds the first sample size at which either side drops to the target or
            // below. For 3264x2448 and a target of 800x600, 2 and 3 pass, 4 gives 816x612, which
            // still passes, and 5 gives 652, which stops the loop.
            options.inSampleSize = 2;
            while(options.outWidth/ options.inSampleSize>bmpWidth && options.outHeight/ options.inSampleSize>bmpHeight) {
                options.inSampleSize++;
            }
            // Stepping back one keeps both sides at or above the target: the example ends at 4,
            // decoding to 816x612. An image already smaller than the target fails at 2 and decodes
            // at full size with 1.
            options.inSampleSize--;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            // In portrait mode the result is stretched to the exact target, with width and height
            // swapped first for a landscape decode, so 816x612 becomes 600x800 for a target of
            // 800x600.
            if (bitmap!=null && portrait) {
                if (bitmap.getWidth()>bitmap.getHeight()) {
                    int temp = bmpWidth;
                    bmpWidth = bmpHeight;
                    bmpHeight = temp;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, bmpWidth, bmpHeight, false);
            }
        }

        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 copy with the watermark drawable in its bottom-right corner and
     * leaves bmpOriginal unchanged. For a 1000x600 image and a 200x50 watermark, the mark is drawn
     * at (800,550); a mark larger than the image gets a negative offset and is clipped.
     */
    private static Bitmap composeWatermark(Resources res, Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap watermarked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint painter = new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
        Canvas c = new Canvas(watermarked);
        c.drawBitmap(bmpOriginal, 0, 0, painter);

        Bitmap waterMark = BitmapFactory.decodeResource(res, R.drawable.watermark);

        Matrix matrix = new Matrix();
        // A unit scale, so dest keeps the watermark's own size and only the translation moves it.
        matrix.postScale(1.0f, 1.0f);
        RectF dest=new RectF(0,0,waterMark.getWidth(), waterMark.getHeight());
        matrix.mapRect(dest);
        // place the watermark in the bottom right corner
        matrix.postTranslate(width-dest.width(), height-dest.height());
        c.drawBitmap(waterMark, matrix, painter);
        // Only the decoded watermark is recycled; the caller owns both bmpOriginal and the
        // returned bitmap.
        waterMark.recycle();
        return watermarked;
    }  

    /**
     * c is drawn as the left or base image and s as the right or inset image. It writes a
     * side-by-side JPEG to "2in1" and an inset JPEG to "stamp" and returns the watermarked
     * side-by-side bitmap.
     */
    private Bitmap combineImages(Bitmap c, Bitmap s) { 
    	final boolean DEBUG = debugEnabled;
        Bitmap cs = null; 
        int height = s.getHeight()>c.getHeight() ? s.getHeight() : c.getHeight();
        // The width is both images plus a 15 px gap and the height is the taller one: two 800x600
        // inputs give 1615x600, with s starting at x=815. RGB_565 has no alpha channel.
        cs = Bitmap.createBitmap(s.getWidth() +c.getWidth()+15, height, Bitmap.Config.RGB_565);  
        Canvas comboImage = new Canvas(cs);  
        comboImage.drawBitmap(c, 0f, 0f, null);  
        comboImage.drawBitmap(s, c.getWidth()+15, 0f, null); 
        
        Bitmap watermarkedCsBmp = composeWatermark(getResources(), cs);

        String path = Environment.getExternalStorageDirectory().toString();
        FileOutputStream fOut = null;
        path= path+"/"+ appFolder+"/2in1/" ;
        File pathBoth = new File(path);
        if (!pathBoth.exists()) { 
        	pathBoth.mkdirs();
        }
        
        if (stampName.length()<=0) {
            try {
                // indexOf(prefix)+1 skips one character at the prefix position and -2 drops the
                // two characters before ".jpg". With the prefix at 20 and ".jpg" at 35 the name is
                // substring(21,33). Without ".jpg", substring throws, the name stays empty and the
                // file is named just ".jpg".
                int nameStartIndex = motifPath.indexOf(new ServerConfig().getFilePathPrefix())+1;
                int nameEndIndex = motifPath.indexOf(".jpg")-2;
                stampName = motifPath.substring(nameStartIndex,nameEndIndex);
            } catch (Exception e) {
            }
        }
        File both = new File(pathBoth, stampName + ".jpg"); 
        bothPath = both.toString();
        if (DEBUG)Log.d("ShareActivity","Schreibe ComoboBild: " + both.toString());

        try {
        	if (DEBUG)Log.d("ShareActivity","motif: " + motifPath);
        	// The store row is loaded first, and a row is inserted only when none exists for
        	// motifPath; the path is recorded before the file is written, so an IOException leaves
        	// a stored path with no file.
        	uploadStore.loadRowByPath(motifPath);
        	if (uploadStore.getFrontPath().length()<=0) {
        		uploadStore.insertPhoto(motifPath, backPath);
        	}
        	uploadStore.setBothPath(motifPath, bothPath);
            fOut = new FileOutputStream(both);
            watermarkedCsBmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.close();
        } catch (IOException e) {
        	if (debugEnabled)Log.e("combineImages", "problem combining images", e);
        }
        // Registers the new file with the media scanner; any failure is ignored, since the file is
        // already written.
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { both.toString() }, null, null);
        } catch (Exception e) { }

        //Stamp starts here
        Bitmap stampBmp = null;
        // The stamp has the size of c; s is shrunk to a fifth and placed 20 px from the top and
        // right. With two 800x600 images, the 160x120 overlay sits at (620,20) and its frame spans
        // (620,20) to (780,140).
        stampBmp = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.RGB_565);  
        Bitmap overlay = Bitmap.createScaledBitmap(s, s.getWidth()/5, s.getHeight()/5, false);

        Canvas stampCanvas = new Canvas(stampBmp);
        stampCanvas.drawBitmap(c, 0f, 0f, null);
        
        Paint paint = new Paint(); 
        // The overlay is drawn at alpha 200 of 255, so the base image shows slightly through it.
        paint.setAlpha(200); 
        stampCanvas.drawBitmap(overlay, stampBmp.getWidth()-s.getWidth()/5-20, 20, paint);
        paint.setColor(Color.CYAN);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        stampCanvas.drawRect(stampBmp.getWidth()-s.getWidth()/5-20, 20, 
        		stampBmp.getWidth()-20, overlay.getHeight()+20, paint);
        // The same rectangle is stroked again, 2 px wide in blue over the 4 px cyan one, leaving a
        // cyan edge around a blue line.
        paint.setColor(Color.BLUE);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        stampCanvas.drawRect(stampBmp.getWidth()-s.getWidth()/5-20, 20, 
        		stampBmp.getWidth()-20, overlay.getHeight()+20, paint);

        Bitmap watermarkedStampBmp = composeWatermark(getResources(), stampBmp);
        
        path = Environment.getExternalStorageDirectory().toString();
        fOut = null;
        path=  path+"/"+ appFolder+"/stamp/" ;
        File pathStamp= new File(path);
        if (!pathStamp.exists()) { 
        	pathStamp.mkdirs();
        }
        
        // The same derivation as above, so it only changes anything if stampName is still empty
        // after the first attempt.
        if (stampName.length()<=0) {
            try {
                int nameStartIndex = motifPath.indexOf(new ServerConfig().getFilePathPrefix())+1;
                int nameEndIndex = motifPath.indexOf(".jpg")-2;
                stampName = motifPath.substring(nameStartIndex,nameEndIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File stamp = new File(pathStamp, stampName + ".jpg"); 
        // bothPath now names the stamp file and replaces the 2in1 path set above; uploadStore
        // keeps the 2in1 path, while the EXIF step and EmailActivity later get this one.
        bothPath = stamp.toString();
        if (DEBUG)Log.d("ShareActivity","Schreibe ComoboBild: " + stamp.toString());

        try {
            fOut = new FileOutputStream(stamp);
            watermarkedStampBmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.close();
        } catch (IOException e) {
        	if (DEBUG)Log.e("combineImages", "problem combining images", e);
            e.printStackTrace();
        }
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { stamp.toString() }, null, null);
        } catch (Exception e) { }
        
        
        
        return watermarkedCsBmp;  
    }

    /**
     * Converts decimal degrees into EXIF degree/minute/second rationals, truncating each part.
     * Example: 48.1372 gives 48, then 0.1372*60 = 8.232 gives 8, then 0.232*60 = 13.92 gives 13,
     * so the result is "48/1,8/1,13/1". The sign is dropped, as EXIF keeps the hemisphere in the
     * reference tags: -122.4194 gives "122/1,25/1,9/1".
     */
    private static String toExifRational(double num) {
        String gpsPart1, gpsPart2, gpsPart3;
        num = Math.abs(num);
        gpsPart1 = String.valueOf((int) num);
        double min = (num % 1) * 60;
        gpsPart2 = String.valueOf((int) min);
        // Each part is truncated, so the seconds can lose just under one arc second, about 31 m of
        // latitude.
        double sec = (min % 1) * 60;
        gpsPart3 = String.valueOf((int) sec);
        return gpsPart1 + "/1," + gpsPart2 + "/1," + gpsPart3 + "/1";
    }

    /**
     * Fills the single and paired views with both bitmaps, swaps the progress layout for the
     * controls and advances the display mode once.
     */
    private void showShareResult() {

        motifUpView.setImageBitmap(frontBitmap);
        motifDownView.setImageBitmap(backBitmap);
        bothUp1View.setImageBitmap(frontBitmap);
        bothUp2View.setImageBitmap(backBitmap);
        progressWrapper.setVisibility(View.GONE);
        shareHideLayout.setVisibility(View.VISIBLE);
        updateDisplayMode(true);
        if (modeHintEnabled) {
            AlertDialog alertUsage = new AlertDialog.Builder(this).create();  
            alertUsage.setTitle("hi there!");
            alertUsage.setMessage("touch image or arrows to choose your display mode - this is how the images will be displayed on the www");
            alertUsage.setButton2("ok", new NoOpClickListener());  
            alertUsage.setButton3("never show again",new NeverShowModeHintListener(this)); 
            alertUsage.show();  
        } 
    }


    /**
     * currentSelected is 0 = Facebook, 1 = Twitter, 2 = Tumblr; shareSelected follows shareOptions, where Twitter
     * and Tumblr are entries 2 and 3.
     */
    public final void showShareOptions(int currentSelected) {
    	if (currentSelected == 0) facebookSelected = false;
    	if (currentSelected == 1) twitterSelected = false;
    	if (currentSelected == 2) tumblrSelected = false;
    	// Maps the service index to its position in shareOptions, so 0 gives 0 (timeline), 1 gives
    	// 2 (Twitter) and 2 gives 3 (Tumblr); entry 1 is never cleared here.
    	shareSelected[currentSelected == 0 ? 0 : currentSelected + 1] = false;
    	tumblrSelected = false;
		//closing the dialog box first then showing it again
    	shareDialog.dismiss();
        shareDialog = new AlertDialog.Builder(this)
		.setTitle("share images with")
		.setMultiChoiceItems(shareOptions, shareSelected, new ShareOptionsListener(this))
		.setPositiveButton("OK", new ShareDialogOkListener(this)).create();
        shareDialog.show();
    }

    private void savePref(String key, String value) {  
        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();  
        editor.putString(key, value);  
        editor.commit();  
    }
    private void saveBooleanPref(String key, boolean value) {  
        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();  
        editor.putBoolean(key, value);  
        editor.commit();  
    }

    /**
     * The index steps and wraps so that it stays at 0 or 1: 1 going right becomes 2 and then 0,
     * and 0 going left becomes -1 and then 1.
     */
    private void updateDisplayMode(boolean isToRight) {
        if (soundEnabled) {
        	try {
        		// soundPlayer is null before onResume creates it and released after onPause, and
        		// the exception either case raises is swallowed.
        		soundPlayer.start();
        	} catch (Exception e) { }
        }
        if(isToRight)displayMode++;
        else displayMode--;
        if (displayMode==2) displayMode=0;
        if (displayMode==-1) displayMode=1;		
		if (displayMode==0) {
			bothUpWrapper.setVisibility(View.GONE);
			motifUpView.setVisibility(View.VISIBLE);
			motifDownView.setVisibility(View.GONE);
			descriptionText.setText("the user will see the front image and can turn it around to reveal the back image");
			optionText.setText("option: front side up");
		}
		if (displayMode==1) {
			bothUpWrapper.setVisibility(View.GONE);
			motifUpView.setVisibility(View.GONE);
			motifDownView.setVisibility(View.VISIBLE);
			descriptionText.setText("the user will see the back image and can turn it around to reveal the front image");
			optionText.setText("option: back side up");
		}
		if (displayMode==2) {
			bothUpWrapper.setVisibility(View.VISIBLE);
			motifUpView.setVisibility(View.GONE);
			motifDownView.setVisibility(View.GONE);
			descriptionText.setText("the user will see both front and back image next to each other");
			optionText.setText("option: side by side");
		}
	}

    /**
     * Privacy and display mode are written to the store row before any prompt, so they are kept
     * even if the caption dialog is cancelled.
     */
    private void showCaptionDialog() {
        uploadStore.setPublic(motifPath, privacyCheck.isChecked());
        uploadStore.setDisplayOption(motifPath, Integer.toString(displayMode));
        // Reads the "caption" pref, which the Upload click has just saved from captionCheck.
        boolean doCaption = getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("caption", false);
        if (doCaption) {

            // Set an EditText view to get user input
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("please enter description");
            alert.setMessage("Message");
            final EditText input = new EditText(this);
            // Limits the caption to 144 characters, and the field is pre-filled from the
            // description of the row last loaded into uploadStore.
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(144) });
            try {
                input.setText(uploadStore.getDescription());
            } catch (Exception e) { }
            alert.setView(input);
            // Listeners follow the labels rather than the slots, so "Ok" sits on the negative
            // button and "Cancel" on the positive one.
            alert.setNegativeButton("Ok", new CaptionOkListener(this,input));
            alert.setPositiveButton("Cancel", new CaptionCancelListener(this));
            alert.show();
        } else {
        	showUploadOptions();
        }
    }

    /**
     * Walks the tree depth first, detaching each background drawable's callback so the drawable no
     * longer refers back to its view; children are visited before removeAllViews, so the index
     * loop sees every child.
     */
    private void recycleViews(View view) {
        if (view.getBackground()!=null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup= (ViewGroup)view;
            for (int idx=0; idx<viewGroup.getChildCount(); ++idx) {
                recycleViews(viewGroup.getChildAt(idx));
            }
            ((ViewGroup) view).removeAllViews(); 
        }  
    } 
    
    private void openGallery() {
    	// Starts BtC and finishes this activity, so onDestroy follows.
    	Intent galleryIntent = new Intent(getApplicationContext(), BtC.class);
        startActivity(galleryIntent); 
        finish();

    }
    
    private boolean isUploadServiceRunning() {
        boolean result = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names across every running service, with Integer.MAX_VALUE as the list
        // limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (UploadService.class.getName().equals(service.service.getClassName())) {
                result = true;
                break;
            } 
        } 
        return result; 
    }
    
    private void bindUploadService() {
        if (!serviceBound) {
            // BIND_AUTO_CREATE creates the service if it is not running; serviceBound is set
            // whatever bindService returns.
            bindService(new Intent(this, UploadService.class), serviceConnection,Context.BIND_AUTO_CREATE);
            serviceBound=true;
        }
    }

    /**
     * The message is dropped without notice when nothing is bound or no service Messenger has
     * arrived yet; the parameter shadows the static field of the same name.
     */
    private void sendUploadMessage(final int uploadMessageCode) {
        if (serviceBound) {
            if (uploadMessenger!=null) {
	            try {
	            	Message msg = Message.obtain(null, uploadMessageCode);
	                msg.replyTo = replyMessenger;
	                uploadMessenger.send(msg);
	            } catch (RemoteException e) {
	                // the service has crashed, do nothing
	            }
            }
        }
    }

    private SSLSocketFactory getKeyStoreFactory() {
        try {
            // Reads a BKS key store from a raw resource and wraps it in TrustStoreSocketFactory;
            // the stream is closed in finally, and any failure is rethrown unchecked.
            KeyStore localTrustStore = KeyStore.getInstance("BKS");
            InputStream in = getApplicationContext().getResources().openRawResource(R.raw.mystore);
            try {
                localTrustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }

            return new TrustStoreSocketFactory(localTrustStore);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, and no active network gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void showUploadOptions() {
    	// With the Facebook box checked, the share dialog built in onCreate or showShareOptions
    	// opens; otherwise the upload starts directly.
    	if (facebookCheck.isChecked()) { 
    		shareDialog.show();
    	} else {
    		startShare();
    	}
    }

    public final void startShare() {
        savePref("device",deviceModel);
        savePref("os",osVersion);
        // The row is reloaded so that isTwoSidez reflects the current motifPath; when it is true,
        // the user is asked before the "upload_it" status is set.
        uploadStore.loadRowByPath(motifPath);
        if (uploadStore.isTwoSidez() == false) {
        	uploadStore.setStatus(motifPath, "upload_it", true);
        	launchUpload(); 
    	} else {
            AlertDialog alertUsage = new AlertDialog.Builder(this).create();  
            alertUsage.setTitle("image already uploaded");
            alertUsage.setMessage("you have uploaded this image to photoportal.example before. upload again to photoportal?");
            alertUsage.setButton2("ok", new UploadEnableListener(this));  
            alertUsage.setButton3("no", new UploadDisableListener(this)); 
            alertUsage.show();  
        }
    }
    

    /**
     * Each selected service gets its own status flag on the motifPath row before either path runs.
     */
    public final void launchUpload() {
    	// add upload parameters and launch the upload service from EmailActivity or goto gallery

		if (facebookSelected)
		{
	    	uploadStore.setStatus(motifPath, "upload_facebook", true);
		}
		if (tumblrSelected){
			final boolean DEBUG = isDebugEnabled();
			if (DEBUG)Log.d("ShareActivity","motif: " + motifPath);
	    	uploadStore.setStatus(motifPath, "upload_tumblr", true);
		}
		if (twitterSelected)
		{
	    	uploadStore.setStatus(motifPath, "upload_twitter", true);
		}
    	// The service path covers three cases. A running service with a known Messenger is bound
    	// and messaged at once. A running service without one is bound with uploadPending set. A
    	// stopped service is started, bound and marked pending, and only this case sets finishing.
    	if (emailShare == false && facebookShare == false) {
        	Intent uploadservice = new Intent(this, UploadService.class);
        	boolean isServiceRunning = isUploadServiceRunning();
        	if (isServiceRunning) {
        		if (uploadMessenger!=null) {
        			bindUploadService();
            		sendUploadMessage(uploadMessageCode);
                } else {
                	uploadPending = true;
                	bindUploadService();
                }

        	} else {
        		finishing = true;
                startService(uploadservice);
                uploadPending = true;
                bindUploadService();
        	}
            openGallery();
        } else {
            // The email path passes every choice as extras; "displayOption" is always "display",
            // and a null public hash is sent as an empty string.
            Bundle extras = new Bundle();
            if (emailShare) {
                extras.putBoolean("shareEmail", true);
            } else {
                extras.putBoolean("shareEmail", false);
            }
            if (facebookShare) {
                extras.putBoolean("shareFB", true);
            } else {
                extras.putBoolean("shareFB", false);
            }
            extras.putBoolean("shareFacebook", facebookSelected);
            extras.putBoolean("shareTwitter", twitterSelected);
            extras.putBoolean("shareTumblr", tumblrSelected);
            extras.putString("id",motifPath);
            extras.putString("caption",caption);
            extras.putString("displayOption","display");
            extras.putString("bmpBothStr",bothPath);
        	uploadStore.setStatus(motifPath, "upload_email", true);
            uploadStore.loadRowByPath(motifPath);
            String pHash = uploadStore.getPublicHash();
            if (pHash==null) {
				pHash="";
			}
            extras.putString("public_hash", pHash);
            Intent emailActivity = new Intent(this, EmailActivity.class);
            emailActivity.putExtras(extras);
            startActivity(emailActivity);
            finishing = true;
            this.finish();
        }	   	
    }

    /**
     * The stored token and expiry are only logged. An invalid session starts login, whose result
     * comes back through authorizeCallback in onActivityResult; a valid one loads the profile when
     * the stored data is missing or shorter than 5 characters.
     */
    public  final void authorizeFacebook( ){
        long facebookExpires = prefs.getLong("access_expires", 0);
        String facebookToken = prefs.getString("access_token", null);
        final boolean DEBUG = isDebugEnabled();
        if (DEBUG) Log.d("ShareActivity", "XY Facebook Accesstoken: " + (facebookToken != null ? "present" : "null")); 
        if (DEBUG) Log.d("ShareActivity", "XY Facebook expires: " + facebookExpires); 
		if (facebook.isSessionValid()==false) { 
			facebook.authorize( ShareActivity.this,new String[] {"publish_stream","user_birthday"}, new LoginResultListener(this) );
		} else {
			try {
                if (isNetworkAvailable()) {

                    if (uploadStore.queryFbData()==null) {
                        new FacebookProfileTask(this).execute();
                    } else if (uploadStore.queryFbData().length()<5) {
                        new FacebookProfileTask(this).execute();
                    }
                }
            } catch (Exception e) {

            }
        }

    }
    
    /**
     * getOAuthRequestToken makes a network request, which Android rejects on the main thread, so
     * the loading dialog is posted with runOnUiThread. The web activity's result returns under
     * request code 12345656.
     */
    public  final void authorizeTwitter(){
    	final boolean DEBUG = isDebugEnabled();
        runOnUiThread(new ShowTwitterLoadingRunnable(this));
		twitter = new TwitterFactory().getInstance();
		twitterRequestToken = null;
        twitter.setOAuthConsumer(twitterKey , twitterSecret);
        String CALLBACK_URL =getResources().getString(R.string.twitter_callback);
        try 
        { 
            twitterRequestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
            if (twitterAuthDone ==false){
		    	Intent intent = new Intent(getApplicationContext(),TwitterWebActivity.class);
				if (DEBUG)  Log.d("ShareActivity" , "auth: " + twitterRequestToken.getAuthenticationURL());	        	
		        intent.putExtra("URL", twitterRequestToken.getAuthenticationURL()); 
			   	startActivityForResult(intent,12345656);	        
            } else {
            	twitterAuthDone = false;
            }
        }
        catch ( TwitterException te) {
            te.printStackTrace();
            runOnUiThread(new TwitterFailureToast(this));
        }   	
    }

    
    /**
     * Asks the provider for a request token and authorization URL for the callback URI and opens
     * it under request code 12345657; any of the four OAuth exceptions shows an error toast
     * instead.
     */
    public  final void authorizeTumblr(){
    	final boolean DEBUG = isDebugEnabled();
        runOnUiThread(new ShowTumblrLoadingRunnable(this));
        String authUrl = null;
        boolean error = false;
        try {
        		authUrl = tumblrProvider.retrieveRequestToken(tumblrConsumer,"oauthflow-tumblr://callback");
                if (DEBUG) Log.d("ShareActivity", "authUrl: " + authUrl);
            	Intent intent = new Intent(getApplicationContext(),TumblrWebActivity.class);
    	        intent.putExtra("URL", authUrl);
    	        startActivityForResult(intent,12345657);	        
    		} catch (OAuthMessageSignerException e) {
               e.printStackTrace();
               error = true;
    		}
    		catch (OAuthNotAuthorizedException e) {
                e.printStackTrace();
                error = true;
    		}
    		catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
                error = true;
    		}
    		catch (OAuthCommunicationException e) {
                e.printStackTrace();
                error = true;
    		}
    		if (error) {
    			runOnUiThread(new TumblrErrorToast(this));
    		}

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both loading dialogs are dismissed for every result, and the exceptions raised while
        // they are not ready are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        try {
        	twitterLoadingDialog.dismiss();
        } catch (Exception e) { }
        try {
        	tumblrLoadingDialog.dismiss();
        } catch (Exception e) { }
        // Twitter: RESULT_OK with a verifier exchanges it in TwitterAuthTask; any other outcome
        // reopens the share dialog with Twitter unchecked.
        if(requestCode==12345656) {
		    if(resultCode==RESULT_OK){
		    	String verifier = (String) data.getExtras().get("oauth_verifier");
		    	if (verifier != null) {
		            TwitterAuthTask tT = new TwitterAuthTask(this);
		            tT.setVerifier(verifier);
			    	tT.execute();	    		
		    	} else {
		    		Toast.makeText(getApplicationContext(), "Did not log into Twitter", Toast.LENGTH_SHORT).show();
		    		showShareOptions(1);
		    	}
		    } else {
		    	showShareOptions(1);
		    }
        } else if (requestCode==12345657) {
			final boolean DEBUG = isDebugEnabled();
			if (DEBUG)Log.d("ShareActivity", "requestcode back from Tumblr: " + resultCode);
		    if(resultCode==RESULT_OK){
		    	String verifier = (String) data.getExtras().get("oauth_verifier");
		    	if (verifier != null) {
		            TumblrAuthTask tT = new TumblrAuthTask(this);
		            tT.setVerifier(verifier);
			    	tT.execute();
		    	} else {
		    		Toast.makeText(getApplicationContext(), "Did not log in Tumblr", Toast.LENGTH_SHORT).show();
		    		showShareOptions(2);
		    	}
		    } else {
		    	showShareOptions(2);
		    }
        } else {
		    // Any request code other than the two OAuth ones goes to the Facebook SDK.
		    facebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

	@Override
	public void onBackPressed() {
		//Overrides Back Button
		ActionTracker actionTracker = new ActionTracker(this); 
        // Tracks the same event 7 as the Cancel button.
        actionTracker.track(7);
		super.onBackPressed();
	}

	@Override
	public void onClick(View clickedView) {
		switch(clickedView.getId()) {
		case R.id.touchWrapper:
			updateDisplayMode(true);
			break;
		case R.id.imageViewPrevious:
			updateDisplayMode(false);
			break;
		case R.id.imageViewNext:
			updateDisplayMode(true);
			break;
		case R.id.buttonShareCancel:
			ActionTracker actionTracker = new ActionTracker(this); 
            actionTracker.track(7);
			Toast.makeText(getApplicationContext(), "for sharing images you can also go to the gallery", Toast.LENGTH_LONG).show();
			openGallery();
			break;
		case R.id.buttonShareUpload:
			// The four checkbox states are saved first, so the "location" read below and the
			// "caption" read in showCaptionDialog see what the user just chose.
			boolean doFacebook = facebookCheck.isChecked();
			boolean doLocation = locationCheck.isChecked();
			boolean doCaption = captionCheck.isChecked();
			boolean doPrivacy = privacyCheck.isChecked();
			
			saveBooleanPref("facebook", doFacebook);
			saveBooleanPref("location", doLocation);
			saveBooleanPref("caption", doCaption);
			saveBooleanPref("privacy", doPrivacy);
			
			ActionTracker actionTracker2 = new ActionTracker(this); 
            actionTracker2.track(8);
			boolean isConnected = isNetworkAvailable();
			if (isConnected)
			{
				
				boolean doGps = getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("location", false);
				if (doGps)
				{
					try {
						// Both providers report every fix with no time or distance limit, each one
						// landing in onLocationChanged; a missing provider's exception is
						// swallowed, and updates stop in onPause.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
					} catch (Exception e) {
						
					}
					shareHideLayout.setVisibility(View.GONE);
					progressWrapper.setVisibility(View.VISIBLE);
			    	gpsLayer.setVisibility(View.VISIBLE);
			    	galleryButton.setVisibility(View.GONE);
		        } else {
		            showCaptionDialog();
		        }
			} else {
				Toast.makeText(getApplicationContext(), "the internet ist not available.", Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(), "you can come back to the images and share them later", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.gpsCancel:
			
    		// Discards any fix already received, so no EXIF or coordinates are written.
    		latitude = -666;
    		longitude = -666;
			shareHideLayout.setVisibility(View.VISIBLE);
			progressWrapper.setVisibility(View.GONE);
	    	gpsLayer.setVisibility(View.GONE);
            showCaptionDialog();
			break;
		case R.id.gpsaccept:
			shareHideLayout.setVisibility(View.VISIBLE);
			progressWrapper.setVisibility(View.GONE);
	    	gpsLayer.setVisibility(View.GONE);
	    	// -666 means no fix arrived: no position is written.
	    	if (latitude > -666) {
	        	// EXIF motif 
	            try {
	                // Each file has its own try block, so a failure on one does not stop the other
	                // two; saveAttributes rewrites the JPEG in place.
	                ExifInterface exif = new ExifInterface(motifPath);
	                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
	                        toExifRational(latitude));
	                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
	                        toExifRational(longitude));
	                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
	                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
	                exif.saveAttributes();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        	// EXIF back
	            try {
	                ExifInterface exif = new ExifInterface(backPath);
	                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
	                toExifRational(latitude));
	                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
	                toExifRational(longitude));
	                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
	                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
	                exif.saveAttributes();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        	// EXIF combo
	            try {
	                ExifInterface exif = new ExifInterface(bothPath);
	                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
	                        toExifRational(latitude));
	                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
	                        toExifRational(longitude));
	                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
	                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
	                exif.saveAttributes();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	    	}
	        try {
	        	if (latitude > -666)
				{
	        	uploadStore.setLatitude(motifPath, Double.toString(latitude));
	        	uploadStore.setLongitude(motifPath, Double.toString(longitude));
				}
	        } catch (Exception e) {
	        	
			}
	        showCaptionDialog();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which it does here, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		setContentView(R.layout.activity_share);
		Bundle extras = getIntent().getExtras();
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);  

		SchemeRegistry supportedSchemes = new SchemeRegistry();
		PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		// A key store that cannot be read raises RuntimeException here and ends onCreate.
		SSLSocketFactory sslFactory = getKeyStoreFactory();
		supportedSchemes.register(new Scheme("https", sslFactory, 443));
		BasicHttpParams params = new BasicHttpParams();
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, supportedSchemes);
		new DefaultHttpClient(connManager, params);

		final boolean DEBUG = isDebugEnabled();

		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		displayMode = random.nextInt(2);
		// finish() does not return early, so the rest of onCreate still runs for this instance.
		if (prefs.getString("user", "").equals(("offline"))) {
			Context context = getApplicationContext();
			Intent startIntent = new Intent(context,StartActivity.class);
			startActivity(startIntent);
			Toast.makeText(getApplicationContext(), "please login / sign up for sharing", Toast.LENGTH_LONG).show(); 
			this.finish();
		}
		progressWrapper = (RelativeLayout) findViewById(R.id.progressWrapperShare);
		progressWrapper.setVisibility(View.VISIBLE);
		shareHideLayout = (RelativeLayout) findViewById(R.id.shareHide);
		shareHideLayout.setVisibility(View.GONE);
		gpsLayer = (RelativeLayout) findViewById(R.id.gpsLayer);
		gpsLayer.setVisibility(View.GONE);

		descriptionText = (TextView)findViewById(R.id.textViewShareText);
		touchWrapper = (RelativeLayout) findViewById(R.id.touchWrapper);
		touchWrapper.setOnClickListener(this);
		previousButton = (ImageView)findViewById(R.id.imageViewPrevious);	
		previousButton.setOnClickListener(this);
		nextButton = (ImageView)findViewById(R.id.imageViewNext);	
		nextButton.setOnClickListener(this);
		shareCancelButton = (Button)findViewById(R.id.buttonShareCancel);
		shareCancelButton.setOnClickListener(this);
		shareUploadButton= (Button)findViewById(R.id.buttonShareUpload);
		shareUploadButton.setOnClickListener(this);


		gpsAcceptButton= (Button)findViewById(R.id.gpsaccept);
		gpsAcceptButton.setOnClickListener(this);
		gpsCancelButton= (Button)findViewById(R.id.gpsCancel);
		gpsCancelButton.setOnClickListener(this);

		bothUpWrapper = (RelativeLayout) findViewById(R.id.bothUpWrapper);
		bothUpWrapper.setVisibility(View.GONE);

		motifUpView = (ImageView)findViewById(R.id.motifUpImageView);
		motifUpView.setVisibility(View.GONE);
		motifDownView = (ImageView)findViewById(R.id.motifDownImageView);
		motifDownView.setVisibility(View.GONE);
		bothUp1View = (ImageView)findViewById(R.id.bothUp1ImageView);
		bothUp1View.setVisibility(View.VISIBLE);
		bothUp2View = (ImageView)findViewById(R.id.bothUp2ImageView);
		bothUp2View.setVisibility(View.VISIBLE);
		optionText = (TextView) findViewById(R.id.textOption);
		optionText.setTextColor(0xFF0382B7);
		gpsText = (TextView) findViewById(R.id.textGps);
		gpsText.setTextColor(0xFF0382B7);
		gpsText2 = (TextView) findViewById(R.id.textGps2);
		gpsText2.setTextColor(0xFF0382B7);
		gpsText2.setText("current position: ");
		gpsText3 = (TextView) findViewById(R.id.textGps3);
		gpsText3.setTextColor(0xFF0382B7);
		gpsText3.setText("");
		
		galleryButton = (ImageButton) findViewById(R.id.shareGalleryButton);

		soundEnabled = prefs.getBoolean("sound", true);
		modeHintEnabled= prefs.getBoolean("share", true);
		
		facebookCheck = (CheckBox) findViewById(R.id.shareFacebook);
		locationCheck = (CheckBox) findViewById(R.id.shareLocation);
		captionCheck = (CheckBox) findViewById(R.id.shareCaption);
		privacyCheck = (CheckBox) findViewById(R.id.sharePrivacy);

		facebookCheck.setChecked(prefs.getBoolean("facebook", false));
		locationCheck.setChecked(prefs.getBoolean("location", false));
		captionCheck.setChecked(prefs.getBoolean("caption", false));
		privacyCheck.setChecked(prefs.getBoolean("privacy", false));
		
		context = this;
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		// Created here but only registered in onResume and unregistered in onPause.
		progressReceiver = new ProgressBroadcastReceiver(progressBar);

		uploadStore = new UploadQueueDatabase(this,"ShareActivity");
		
		// The first share dialog; showShareOptions later replaces it with one titled differently.
		shareDialog = new AlertDialog.Builder(this)
			.setTitle("publish images with")
			.setMultiChoiceItems(shareOptions, shareSelected, new ShareOptionsListener(this))
			.setPositiveButton("OK", new ShareDialogOkListener(this)).create();
		
        twitterLoadingDialog = new ProgressDialog(this);
        twitterLoadingDialog.setMessage("loading...");
        // Not cancelable by Back, so only the Cancel button or onActivityResult closes these
        // dialogs.
        twitterLoadingDialog.setCancelable(false); 
        twitterLoadingDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new TwitterLoadingCancelListener(this));
		
        tumblrLoadingDialog = new ProgressDialog(this);
        tumblrLoadingDialog.setMessage("loading...");
        tumblrLoadingDialog.setCancelable(false); 
        tumblrLoadingDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new TumblrLoadingCancelListener(this));
        
		// Without extras no images are loaded and the progress layout stays visible.
		if (extras != null) {
			motifPath = extras.getString("motif");
			backPath = extras.getString("back");
			stampName = extras.getString("imageStamp", "");
			if (DEBUG) Log.d("ShareActivity", "imageStamp: " + stampName);
			new DualImageLoadTask(this, motifPath, backPath).execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the upload and email paths set finishing, so the view tree is detached only when
		// the activity leaves for them.
		if (finishing) {
			recycleViews(findViewById(R.id.shareRoot));
			System.gc();
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound=false;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
    	// Each fix overwrites the last one from either provider, so gpsaccept uses the latest
    	// reading from GPS or network.
    	latitude = location.getLatitude();
    	longitude = location.getLongitude();
    	gpsText.setText("refining position for EXIF");
    	gpsText2.setText("latest sensor reading:");
    	gpsText3.setText("("+latitude+";"+longitude+")");
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The player is released on every pause and created again in onResume only when
			// restored is false.
			soundPlayer.release();
		} catch (Exception e) { }
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) { }
		if (receiverRegistered) {
			unregisterReceiver(progressReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	protected void onResume(){
	    super.onResume();
	    IntentFilter mainFilter = new IntentFilter();
	    mainFilter.addAction("start email client in EmailActivity");
		mainFilter.addAction("own server start");
		mainFilter.addAction("own server success");
		mainFilter.addAction("2sidez server is down");
		mainFilter.addAction("own server failure");
		mainFilter.addAction("notify bytes");
		mainFilter.addAction("facebook success");
		mainFilter.addAction("facebook failure");
		mainFilter.addAction("facebook start");
		mainFilter.addAction("tumblr success");
		mainFilter.addAction("tumblr failure");
		mainFilter.addAction("tumblr start");
		mainFilter.addAction("twitter success");
		mainFilter.addAction("twitter failure");
		mainFilter.addAction("twitter start");
		mainFilter.addAction("tumblr failure");
		mainFilter.addAction("the service has been quit");
        mainFilter.addAction("manyUploadErrors");
	    // registerReceiver with the handler delivers broadcasts on the UI thread; the flag
	    // prevents a second registration.
	    if(receiverRegistered==false) {
	    	registerReceiver(progressReceiver, mainFilter,null,handler);
	    	receiverRegistered = true;
	    }
		final boolean DEBUG = isDebugEnabled();
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);  
		if (DEBUG) Log.d("ShareActivity", "USERNAME_:" + prefs.getString("user", ""));
		if (DEBUG) Log.d("ShareActivity", "SESSIONID_:" + (prefs.getString("sessionid", "").length() != 0 ? "present" : ""));
		if (!restored) {
			// Proceeds when both user and session id are set, or when the user is "offline";
			// otherwise it opens StartActivity and finishes.
			if (prefs.getString("user", "").length()!=0 && prefs.getString("sessionid", "").length()!=0
					|| prefs.getString("user", "").equals(("offline"))) {
				if (emailShare || facebookShare){
					openGallery();
				}
		        try {
					soundPlayer = MediaPlayer.create(this, R.raw.change2);	
				} catch (Exception e) { }
		        facebook.extendAccessTokenIfNeeded( ShareActivity.this, null );
			} else {
				Intent loginIntentFacebook = new Intent(this, StartActivity.class);
				startActivity(loginIntentFacebook);
				Toast.makeText(this,"please login", Toast.LENGTH_SHORT).show(); 
				this.finish();
			}
        }
    }

	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
        // Opens an analytics session that onStop closes, so the two calls stay paired with the
        // activity's visible lifetime.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
        FlurryAgent.onEndSession(this);
	}
	public final void onImageCombined(Bitmap bitmap) {
		// A null bitmap means no saved composite was loaded, so combineImages builds and writes
		// both files; otherwise the views are filled exactly as showShareResult does.
		if (bitmap == null) {
			combinedBitmap = combineImages(frontBitmap, backBitmap);
			showShareResult();
		} else {
            //you've got the image!!
            motifUpView.setImageBitmap(frontBitmap);
            motifDownView.setImageBitmap(backBitmap);
            bothUp1View.setImageBitmap(frontBitmap);
            bothUp2View.setImageBitmap(backBitmap);
            progressWrapper.setVisibility(View.GONE);
            shareHideLayout.setVisibility(View.VISIBLE);
            updateDisplayMode(true);
            if (modeHintEnabled) {
                AlertDialog alertUsage = new AlertDialog.Builder(this).create();
                alertUsage.setTitle("hi there!");
                alertUsage.setMessage("touch image or arrows to choose your display mode - this is how the images will be displayed on the www");
                alertUsage.setButton2("ok", new NoOpClickListener());
                alertUsage.setButton3("never show again",new NeverShowModeHintListener(this));
                alertUsage.show();
            }
		}
    }

    public final void loadShareState() {
        if (debugEnabled)Log.d("ShareActivityLoad","imageStamp: " + stampName);
        // A known stamp name rebuilds both composites; without one, the 2in1 path is derived from
        // motifPath and the saved file is loaded asynchronously.
        if (stampName.length()>0) {
            combinedBitmap = combineImages(frontBitmap,backBitmap);
            showShareResult();
        } else {
        	try {
                int nameStartIndex = motifPath.indexOf(new ServerConfig().getFilePathPrefix())+1;
                int nameEndIndex = motifPath.indexOf(".jpg")-2;
        		bothPath = Environment.getExternalStorageDirectory().toString() +
		    			"/" + appFolder + "/2in1/" + motifPath.substring(nameStartIndex,nameEndIndex) + ".jpg" ;
	            if (debugEnabled) Log.d("ShareActivityLoad1","BmpBothStr: " + bothPath);

	        	uploadStore.setBothPath(motifPath, bothPath);
	        	uploadStore.loadRowByPath(motifPath);
            	if (uploadStore.getFrontPath().length()<=0) {
            		uploadStore.insertPhoto(motifPath, backPath);
                	// setBothPath is repeated after insertPhoto so that a newly inserted row also
                	// gets the path.
                	uploadStore.setBothPath(motifPath, bothPath);
            	}
                ShareCombinedImageLoadTask task = new ShareCombinedImageLoadTask(this,bothPath);
                task.execute();
        	}catch (Exception e) {
                // A failure to derive the name, such as a motifPath without ".jpg", shows the
                // images without a composite.
                showShareResult();
            }
        }
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        String access_token = prefs.getString("access_token", null);
        long expires = prefs.getLong("access_expires", 0);
		if( access_token != null) {
			facebook.setAccessToken(access_token);
		}
		// 0 is the default for a missing "access_expires", so the expiry is set only when one was
		// stored.
		if( expires != 0) { 
			facebook.setAccessExpires(expires);
		}
        // Tumblr and Twitter tokens come from prefs and stay null until login has stored them.
        tumblrToken = prefs.getString("tumblr_access_token", null);
        tumblrTokenSecret = prefs.getString("tumblr_access_token_secret", null);
        twitterToken = prefs.getString("twitter_access_token", null);
        twitterTokenSecret = prefs.getString("twitter_access_token_secret", null);
    }

}
