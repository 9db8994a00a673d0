/*
 * Shows the front and back photos of one captured pair as a card that flips between its two faces,
 * and sends the user on to rotation, sharing, the gallery or deletion. onCreate reads the image
 * name from the intent extras, records the "_1.jpg"/"_2.jpg" pair in the upload queue, starts
 * UploadPreviewLoadTask and sizes every frame from the screen. loadImages reads rearBitmap's size,
 * so both bitmaps must first be stored through the static setters; it then builds the shared
 * static HTTP client and starts CookieUploadTask. onResume creates the flip sound and registers
 * the progress receiver, and onPause releases both. The finishing flag, set before navigating
 * away, decides whether onDestroy tears down the view tree.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.params.BasicHttpParams;

import unnamed.ServerConfig;
import unnamed.ActionTracker;
import unnamed.NoOpClickListener;
import unnamed.DeleteClickListener;
import unnamed.CookieUploadTask;
import unnamed.UploadPreviewLoadTask;
import unnamed.UploadQueueDatabase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import unnamed.FlipHalfwayListener;
import unnamed.FlipAnimation;
import unnamed.TrustStoreSocketFactory;

public class UploadActivity extends Activity implements View.OnClickListener
{
    private RelativeLayout                                         uploadMenuBar             = null;
    private RelativeLayout                                         uploadBottom              = null;
    private ProgressBar                                            progressBar               = null;

    private ImageView                                              previewViewFront          = null;
    private ImageView                                              previewViewBack           = null;
    private ImageView                                              previewViewFront2         = null;
    private ImageView                                              previewViewBack2          = null;

    /**
     * Fallback image that loadSampledBitmap returns when decoding gives no usable bitmap; onCreate
     * assigns it, and the field is shared by all instances.
     */
    private static Bitmap                                          errorBitmap               = null;

    private RelativeLayout                                         polaroidWrapperFront      = null;
    private RelativeLayout                                         polaroidWrapperBack       = null;
    private RelativeLayout                                         polaroidWrapperFront2     = null;
    private RelativeLayout                                         polaroidWrapperBack2      = null;
    private RelativeLayout                                         placeImageHere            = null;
    private RelativeLayout                                         placeImageHereBack        = null;
    private RelativeLayout                                         placeImageHere2           = null;
    private RelativeLayout                                         placeImageHereBack2       = null;
    private RelativeLayout                                         uploadBottomBg            = null;
    private RelativeLayout                                         uploadBottomBgBack        = null;
    private RelativeLayout                                         uploadBottomBgAlt         = null;
    private RelativeLayout                                         uploadBottomBgBackAlt     = null;
    private RelativeLayout                                         polaroidHelperWrapper     = null;

    private ImageButton                                            rotateButton              = null;
    private ImageButton                                            deleteButtonGallery2      = null;
    private ImageButton                                            backButtonGallery         = null;
    private Button                                                 uploadButton              = null;
    private Button                                                 uploadDeleteButton        = null;
    private Button                                                 saveShareButton           = null;
    private Button                                                 socialButton              = null;

    private RelativeLayout                                         progressWrapper1          = null;
    private RelativeLayout                                         progressWrapper2          = null;
    private RelativeLayout                                         progressWrapper3          = null;
    private RelativeLayout                                         progressWrapper4          = null;

    /**
     * Which face of the card is showing; each tap on polaroidHelperWrapper toggles it, and
     * animateFlip uses it to choose the wrapper to animate.
     */
    private boolean                                                isFront                   = true;

    /**
     * Set in onCreate from the screen size, where frameWidth is applied as view heights and
     * frameHeight as widths; loadImages rescales one of them, and animateFlip uses half of each as
     * the pivot.
     */
    private int                                                    frameWidth                = 0;
    private int                                                    frameHeight               = 0;
    /**
     * Start at 1 so aspectRatio never divides by zero; loadImages replaces them with the real
     * bitmap size.
     */
    private int                                                    imageWidth                = 1;
    private int                                                    imageHeight               = 1;

    /**
     * Height divided by width of rearBitmap, so above 1 means portrait, e.g. 1280/960 = 1.333.
     */
    private float                                                  aspectRatio               = 1;

    /**
     * Flip duration in milliseconds; onCreate overwrites it from the "animation" preference, which
     * is stored as a string.
     */
    private int                                                    animationDuration         = 400;
    /**
     * Read from the "sound" preference in loadImages; when false, animateFlip plays nothing.
     */
    private boolean                                                soundEnabled              = true;
    /**
     * Created in onResume and released in onPause, onBackPressed and two button handlers; every
     * call on it sits in a try block, so a null or released player just skips the sound.
     */
    private MediaPlayer                                            flipSound                 = null;

    private SeekBar                                                imageCountSeekBar         = null;
    private TextView                                               textCounter               = null;
    private ImageView                                              imageViewNext             = null;
    private ImageView                                              imageViewPrevious         = null;

    /**
     * imageName and imageStamp come from the intent extras; the two file names are derived from
     * imageName in onCreate.
     */
    private String                                                 imageName                 = null;
    private String                                                 imageStamp                = null;
    private String                                                 backFileName              = null;
    private String                                                 frontFileName             = null;

    /**
     * Defaults to "0" but is overwritten from the extras in onCreate and forwarded unchanged to
     * RotatorActivity.
     */
    private String                                                 imgOrientation            = "0";
    /**
     * Set to true just before this activity hands control to another screen; onDestroy only
     * releases the view tree when it is true.
     */
    private boolean                                                finishing                 = false;
    /**
     * Keeps registerReceiver and unregisterReceiver paired across repeated onResume and onPause
     * calls.
     */
    private boolean                                                receiverRegistered        = false;

    /**
     * Built while the activity is constructed, so it runs on the main thread; it is passed to
     * registerReceiver so broadcasts are delivered there.
     */
    private final Handler                                          handler                   = new Handler();

    /**
     * Stored from outside through the static setters; note that rearBitmap is shown in
     * previewViewFront and frontBitmap in previewViewBack.
     */
    private Bitmap                                                 frontBitmap               = null;
    private Bitmap                                                 rearBitmap                = null;

    /**
     * Opened in onCreate; it receives the front/back file pair before the preview task starts.
     */
    private UploadQueueDatabase                                    uploadQueue;
    /**
     * Evaluated once when the class loads, from a fresh ServerConfig; isDebugMode returns this
     * value.
     */
    private static boolean                                         debugMode                 = (new ServerConfig()).isTestMode();
    /**
     * Wraps progressBar; it is registered in onResume for the upload action strings and removed in
     * onPause.
     */
    private BroadcastReceiver                                      progressReceiver          = null;

    /**
     * Backed by the private "preferences" file; it holds the "animation" and "sound" settings.
     */
    public SharedPreferences                                       preferences               = null;

    /**
     * Shared by all instances; it stays null until loadImages builds it and is replaced on every
     * successful call.
     */
    private static DefaultHttpClient                                              httpClient                = null;

    /**
     * Decodes the file at param in two passes: first bounds only, to learn the pixel size, then
     * scaled down by a sample size chosen from that size.
     */
    static public Bitmap loadSampledBitmap(String param)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(param, opt);

        // A missing or unreadable file leaves the bounds at zero or below, so the second decode is
        // skipped and bitmap keeps the null returned by the bounds-only pass.
        if (opt.outHeight > 0 && opt.outWidth > 0)
        {
            opt.inJustDecodeBounds = false;
            // The sample size starts at 2 and grows while the scaled width is still above 100 and
            // the scaled height above 300; the loop stops as soon as either one is reached.
            opt.inSampleSize = 2;

            while ((opt.outWidth / opt.inSampleSize) > 100 && (opt.outHeight / opt.inSampleSize) > 300)
            {
                opt.inSampleSize++;
            }

            // Steps back to the last size that still passed both limits. For 1200x3000, sizes up
            // to 9 pass (133 x 333), size 10 gives 3000/10 = 300 and stops the loop, and 9 is
            // used. If size 2 already fails, this yields 1, the full size.
            opt.inSampleSize--;
            bitmap = BitmapFactory.decodeFile(param, opt);
        }
        // Calling toString on a null result throws NullPointerException, which lands in the catch
        // and swaps in errorBitmap, so callers get that image instead of null.
        try
        {
            bitmap.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bitmap = errorBitmap;
        }
        return bitmap;
    }

    // getter / setter
    static public DefaultHttpClient getHttpClient()
    {
        // Null until loadImages has built the client.
        return httpClient;
    }

    /**
     * Reflects the test-mode flag captured when the class was loaded.
     */
    static public boolean isDebugMode()
    {
        return debugMode;
    }

    /**
     * Static setters and getters let helper classes holding an activity reference reach its
     * private state; both bitmaps must be stored before loadImages runs.
     */
    static public void setRearBitmap(UploadActivity param1, Bitmap que)
    {
        param1.rearBitmap = que;
    }

    static public void setFrontBitmap(UploadActivity param1, Bitmap que)
    {
        param1.frontBitmap = que;
    }

    /**
     * Returns the queue opened in onCreate, or null if onCreate has not run yet.
     */
    static public UploadQueueDatabase getUploadQueue(UploadActivity param1)
    {
        return param1.uploadQueue;
    }

    /**
     * Null when the activity was started without extras.
     */
    static public String getImageName(UploadActivity param1)
    {
        return param1.imageName;
    }

    /**
     * Lets a helper that starts another screen mark this activity, so onDestroy releases its
     * views.
     */
    static public void markNavigatingAway(UploadActivity param1)
    {
        param1.finishing = true;
    }

    /**
     * Rotates the visible wrapper from 0 to param1 degrees around the centre of the frame; callers
     * pass +90 from the front face and -90 from the back.
     */
    private void animateFlip(float param1)
    {
        if (soundEnabled)
        {
            try {
                flipSound.start();
            } catch (Exception exc) {}
        }

        // Half of the frame values as they stand when the flip starts, including any rescaling
        // from loadImages.
        final float centerX = frameWidth / 2.0f;
        final float centerY = frameHeight / 2.0f;
        // setFillAfter keeps the final rotation on the view when the animation ends instead of
        // snapping back to 0.
        FlipAnimation rotation = new FlipAnimation(0, param1, centerX, centerY);
        rotation.setDuration(animationDuration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // Receives isFront as it is before the tap; onClick toggles the flag only after this
        // method returns.
        FlipHalfwayListener sendThisAd = new FlipHalfwayListener(isFront, polaroidWrapperFront, polaroidWrapperBack);
        sendThisAd.setDuration(animationDuration);
        rotation.setAnimationListener(sendThisAd);

        // Only the wrapper that is currently showing gets the animation.
        if (isFront)
        {
            polaroidWrapperFront.startAnimation(rotation);
        }
        else
        {
            polaroidWrapperBack.startAnimation(rotation);
        }
    }

    /**
     * Walks the tree depth-first: it detaches each background drawable's callback, recurses into
     * every child, and only then removes the children. v must be non-null.
     */
    private void releaseViews(View v)
    {
        if (v.getBackground() != null)
        {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                releaseViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    /**
     * Loads a BKS keystore from the raw resource and wraps it in a TrustStoreSocketFactory for the
     * https scheme.
     */
    private SSLSocketFactory loadSslSocketFactory()
    {
        try
        {
            KeyStore localTrustStore = KeyStore.getInstance("BKS");
            InputStream in = getApplicationContext().getResources().openRawResource(R.raw.mystore);

            // The stream is closed in finally, so it is closed even when load throws.
            try
            {
                localTrustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
            }
            finally
            {
                in.close();
            }

            return new TrustStoreSocketFactory(localTrustStore);
        }
        catch (Exception e)
        {
            // Any failure becomes an unchecked exception; loadImages catches it, which leaves
            // httpClient unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Must run after both bitmaps are stored, since it dereferences rearBitmap at once; the frame
     * values it changes are only read later by animateFlip, because onCreate has already set the
     * view sizes.
     */
    public final void loadImages()
    {
        // getting image size information
        this.imageWidth = this.rearBitmap.getWidth();
        // These dimensions come from rearBitmap only; frontBitmap's size is not consulted.
        this.imageHeight = this.rearBitmap.getHeight();
        this.aspectRatio = (this.imageHeight / (float) this.imageWidth);

        // Each bitmap goes to the view with the opposite name: rear on the front view, front on
        // the back view.
        previewViewFront.setImageBitmap(this.rearBitmap);
        previewViewBack.setImageBitmap(this.frontBitmap);

        // Read here rather than in onCreate, so the sound setting takes effect once the images
        // load.
        soundEnabled = preferences.getBoolean("sound", true);

        // Berechnung des skalierten Bildes, so dass die richtigen Maße für die ImageView erhalten werden
        // Fall: Hochformat-Bild
        if ((this.imageHeight > this.imageWidth))
        {
            // Portrait: a 960x1280 image gives a ratio of 1.333, so a frameWidth of 374 yields a
            // frameHeight of 498.
            this.frameHeight = (int) (this.frameWidth * this.aspectRatio);
        }
        else
        // Fall: Querformat-Bild
        {
            // Landscape or square: dividing by a ratio of at most 1 grows frameWidth or leaves it
            // as is, e.g. 374 / 0.75 = 498, while a square keeps 374.
            this.frameWidth = (int) (this.frameWidth / this.aspectRatio);
        }
        try
        {
            // Plain http on port 80 and https on port 443 through the keystore-backed factory.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", loadSslSocketFactory(), 443));
            BasicHttpParams params = new BasicHttpParams();
            // The thread-safe connection manager lets the single static client be used from
            // several threads at once.
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);

            // Runs only when the client was built, since any exception above skips this line and
            // the empty catch hides it.
            new CookieUploadTask(this).execute();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onBackPressed()
    {
        // Released before leaving; onPause will try again, and the try block absorbs that second
        // call.
        try {
            flipSound.release();
        } catch (Exception ex) {}

        // Leaves for BtC and finishes without setting finishing, so onDestroy does not walk the
        // view tree on this path.
        new ActionTracker(getApplicationContext()).track(10);

        startActivity(new Intent(getApplicationContext(), BtC.class));
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches every click this activity registered for itself; unhandled ids fall through
        // and do nothing.
        switch (v.getId())
        {
            case R.id.rotateButton:
            {
                new ActionTracker(getApplicationContext()).track(11);
                // RotatorActivity receives the file pair, stamp, orientation and name, which are
                // everything it needs to rebuild this screen's state.
                final Bundle extras = new Bundle();
                extras.putString("motif", this.frontFileName);
                extras.putString("back", this.backFileName);
                extras.putString("imageStamp", this.imageStamp);
                extras.putString("imgOrientation", this.imgOrientation);
                extras.putString("name", this.imageName);
                final Intent gotoRotator = new Intent(getApplicationContext(), RotatorActivity.class);
                gotoRotator.putExtras(extras);
                // Set before startActivity and finish so that the coming onDestroy releases the
                // views.
                this.finishing = true;

                this.startActivity(gotoRotator);
                this.finish();
                break;
            }
            // Unlike the other navigating cases, this one does not call finish, so the activity
            // stays on the back stack with finishing already set.
            case R.id.buttonSaveShare:
            {
                new ActionTracker(getApplicationContext()).track(10);
                Toast.makeText(getApplicationContext(), "image saved.", Toast.LENGTH_SHORT).show();

                try {
                    flipSound.release();
                } catch (Exception ex) {}

                final Bundle extras = new Bundle();

                extras.putString("motif", this.frontFileName);
                extras.putString("back", this.backFileName);
                extras.putString("imageStamp", this.imageStamp);
                // The extra "reset" tells ChoicesActivity what to do with its state; this screen
                // always sends "do_not_reset".
                extras.putString("reset", "do_not_reset");

                final Intent gotoShare = new Intent(getApplicationContext(), ChoicesActivity.class);
                gotoShare.putExtras(extras);
                this.finishing = true;
                this.startActivity(gotoShare);
                break;
            }
            // Hidden in onCreate, so this case runs only if the button is made visible again.
            case R.id.buttonUpload:
            {
                Toast.makeText(getApplicationContext(), "image saved.", Toast.LENGTH_SHORT).show();

                try {
                    flipSound.release();
                } catch (Exception ex) {}

                final Intent gotoGallery = new Intent(getApplicationContext(), BtC.class);
                this.finishing = true;
                this.startActivity(gotoGallery);
                this.finish();
                break;
            }
            case R.id.buttonSocial:
            {
                // Starts ChoicesActivity without extras and leaves finishing false; the button is
                // hidden in onCreate.
                this.startActivity(new Intent(getApplicationContext(), ChoicesActivity.class));

                break;
            }
            case R.id.buttonUploadDelete:
            {
               // Nothing is deleted until the user confirms; DeleteClickListener receives this
               // activity and handles the "delete" button, while "cancel" does nothing.
               AlertDialog alertDialog = new AlertDialog.Builder(this).create();
               alertDialog.setTitle("delete image!");
               alertDialog.setMessage("do you really want to delete this front and back image?");
               alertDialog.setButton3("cancel", new NoOpClickListener());
               alertDialog.setButton2("delete", new DeleteClickListener(this));
               alertDialog.show();

               break;
            }
            // A tap on the card flips it: +90 degrees from the front, -90 from the back.
            case R.id.polaroidHelperWrapper:
            {
                if (this.isFront)
                {
                    this.animateFlip(90.0f);
                    // The ternary just negates isFront; the flag changes as soon as the animation
                    // starts, not when it ends.
                    this.isFront = !this.isFront ? true : false;
                }
                else
                {
                    this.animateFlip(-90.0f);
                    this.isFront = !this.isFront ? true : false;
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_upload);
        final Bundle extras = this.getIntent().getExtras();
        // Reset so aspectRatio has safe defaults until loadImages reads the real bitmap.
        this.aspectRatio = 1.0f;
        this.imageWidth = 1;
        this.imageHeight = 1;

        // get preferences
        this.preferences = this.getSharedPreferences("preferences", MODE_PRIVATE);

        // parseInt throws NumberFormatException if the stored string is not a whole number, and
        // onCreate does not catch it.
        this.animationDuration = Integer.parseInt(preferences.getString("animation", "400"));

        // Assigned before UploadPreviewLoadTask starts, so loadSampledBitmap has its fallback image. The
        // field is static, so the copy decoded by the latest instance is the one shared.
        this.errorBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.errormessage);

        // Opened before the extras are read, because insertPhoto below needs it.
        this.uploadQueue = new UploadQueueDatabase(this, "UploadActivity");

        // Without extras, no pair is queued and no preview task starts, so the file names stay
        // null.
        if (extras != null)
        {
            // Get image name
            this.imageName = extras.getString("name");
            this.imageStamp = extras.getString("imageStamp");
            this.imgOrientation = extras.getString("imgOrientation");

            // The pair follows a fixed pattern: a name "IMG" gives "IMG_1.jpg" for the front and
            // "IMG_2.jpg" for the back. A missing name becomes the text "null".
            this.backFileName = String.valueOf(this.imageName) + "_2.jpg";
            this.frontFileName = String.valueOf(this.imageName) + "_1.jpg";
            // The pair is recorded in the upload queue before loading starts.
            this.uploadQueue.insertPhoto(this.frontFileName, this.backFileName);

            // Runs in the background; the views it may use are looked up below, once onCreate
            // continues.
            new UploadPreviewLoadTask(this, this.frontFileName, this.backFileName).execute();
        }
            
        this.previewViewFront = (ImageView) findViewById(R.id.previewViewFront);
        this.previewViewBack = (ImageView) findViewById(R.id.previewViewBack);
        this.previewViewFront2= (ImageView) findViewById(R.id.previewViewFront2);
        this.previewViewBack2 = (ImageView) findViewById(R.id.previewViewBack2);
        this.uploadMenuBar = (RelativeLayout) this.findViewById(R.id.uploadMenuBar);
        this.polaroidWrapperFront = (RelativeLayout) this.findViewById(R.id.polaroidWrapperFront);
        this.polaroidWrapperBack = (RelativeLayout) this.findViewById(R.id.polaroidWrapperBack);
        this.polaroidWrapperFront2 = (RelativeLayout) this.findViewById(R.id.polaroidWrapperFront2);
        this.polaroidWrapperBack2 = (RelativeLayout) this.findViewById(R.id.polaroidWrapperBack2);

        // This layout is normally invisible as default view is the 'front'-view
        // It is used inside the animation
        this.polaroidWrapperBack.setVisibility(View.GONE);

        // Only these layouts get heights below; uploadBottomBgAlt and uploadBottomBgBackAlt
        // resolve the same ids as the two fields before them.
        this.uploadBottom = (RelativeLayout) this.findViewById(R.id.uploadBottom);
        this.uploadBottomBg = (RelativeLayout) this.findViewById(R.id.uploadBottomBg);
        this.uploadBottomBgBack = (RelativeLayout) this.findViewById(R.id.uploadBottomBgBack);
        this.uploadBottomBgAlt = (RelativeLayout) this.findViewById(R.id.uploadBottomBg);
        this.uploadBottomBgBackAlt = (RelativeLayout) this.findViewById(R.id.uploadBottomBgBack);
        this.placeImageHere = (RelativeLayout) this.findViewById(R.id.placeImageHere);
        this.placeImageHereBack = (RelativeLayout) this.findViewById(R.id.placeImageHereBack);
        this.placeImageHere2 = (RelativeLayout) this.findViewById(R.id.placeImageHere2);
        this.placeImageHereBack2 = (RelativeLayout) this.findViewById(R.id.placeImageHereBack2);

        // Controls this screen does not use are looked up only to be hidden; the visible buttons
        // register this activity as their click listener.
        this.rotateButton = (ImageButton) this.findViewById(R.id.rotateButton);
        this.rotateButton.setOnClickListener(this);
        this.deleteButtonGallery2 = (ImageButton) this.findViewById(R.id.deleteButtonGallery2);
        this.deleteButtonGallery2.setVisibility(View.GONE);
        this.backButtonGallery = (ImageButton) this.findViewById(R.id.backButtonGallery);
        this.backButtonGallery.setVisibility(View.GONE);

        this.uploadDeleteButton = (Button) this.findViewById(R.id.buttonUploadDelete);
        this.uploadDeleteButton.setOnClickListener(this);
        this.findViewById(R.id.deleteButtonGallery).setVisibility(View.GONE);
        this.uploadButton = (Button) this.findViewById(R.id.buttonUpload);
        this.uploadButton.setOnClickListener(this);
        this.uploadButton.setVisibility(View.GONE);

        this.saveShareButton = (Button) this.findViewById(R.id.buttonSaveShare);
        this.saveShareButton.setOnClickListener(this);
        this.socialButton = (Button) this.findViewById(R.id.buttonSocial);
        this.socialButton.setOnClickListener(this);
        this.socialButton.setVisibility(View.GONE);
        this.polaroidHelperWrapper = (RelativeLayout) this.findViewById(R.id.polaroidHelperWrapper);
        this.polaroidHelperWrapper.setOnClickListener(this);
        this.imageCountSeekBar = (SeekBar) this.findViewById(R.id.seekBarImgCount);
        this.imageCountSeekBar.setVisibility(View.GONE);
        this.imageViewNext = (ImageView) this.findViewById(R.id.imageViewNext);
        this.imageViewPrevious = (ImageView) this.findViewById(R.id.imageViewPrevious);
        this.imageViewNext.setVisibility(View.GONE);
        this.imageViewPrevious.setVisibility(View.GONE);
        this.textCounter = (TextView) this.findViewById(R.id.textCounter);
        this.textCounter.setVisibility(View.GONE);

        // The four progress overlays start hidden.
        this.progressWrapper1 = (RelativeLayout) this.findViewById(R.id.progressWrapper1);
        this.progressWrapper2 = (RelativeLayout) this.findViewById(R.id.progressWrapper2);
        this.progressWrapper3 = (RelativeLayout) this.findViewById(R.id.progressWrapper3);
        this.progressWrapper4 = (RelativeLayout) this.findViewById(R.id.progressWrapper4);
        this.progressWrapper1.setVisibility(View.GONE);
        this.progressWrapper2.setVisibility(View.GONE);
        this.progressWrapper3.setVisibility(View.GONE);
        this.progressWrapper4.setVisibility(View.GONE);
            
        // The progress bar starts hidden and is handed to the receiver built below.
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.GONE);

        this.progressReceiver = new ProgressBroadcastReceiver(this.progressBar);

        // Get display metrics (geometry of the device display)
        final Display dm = this.getWindowManager().getDefaultDisplay();
        // The card is laid out rotated, so widths are computed from the screen height and heights
        // from the screen width.
        final int screenHeight = dm.getHeight();
        final int screenWidth = dm.getWidth();

        // Berechnung der Dimensionen anhand des verfügbaren Platzes (abzüglich UI-Elemente)
        // Platz für den Upload-Bildschirm: Höhe abzüglich des oberen Menüs und des unteren Hilfsmenüs (höheres Padding unten)
        int topAreaHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        // applyDimension turns dp into pixels for this display; at density 1.5 the values are 42,
        // 105 and 30 pixels.
        this.uploadMenuBar.getLayoutParams().height = topAreaHeight;
        int bottomAreaHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
        this.uploadBottom.getLayoutParams().height = bottomAreaHeight;
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        // On a 480x800 screen at density 1.5: maxWidth = (800 - 42 - 105) - 120 = 533 and
        // maxHeight = 480 - 30 = 450.
        int maxWidth = (screenHeight - topAreaHeight - bottomAreaHeight) - (4 * padding);
        int maxHeight = screenWidth - padding;
        int maxWidth2, maxHeight2;
        int heightSign, modHeightBottom;
    
        // The signature strip takes 30% of maxWidth, truncated: 0.3 x 533 = 159.9 gives 159.
        heightSign = (int)(0.3 * maxWidth);
        modHeightBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        // Berechnung des Polaroid-Rahmens
        maxWidth2 = maxWidth ;
        // Copies kept separate from maxHeight, which is still used unchanged for the wrapper
        // widths.
        maxHeight2 = maxHeight ;

        // Größe des Upload-Wrappers berechnen: Fenstergröße, abzüglich oberem Menue, unterem polaroidMenu
        this.frameWidth = maxWidth2 - heightSign;
        // In the example, frameWidth = 533 - 159 = 374 and frameHeight = 450 - 30 = 420; below,
        // frameWidth sets heights and frameHeight sets widths.
        this.frameHeight = maxHeight2 - modHeightBottom;

        // Polaroid Motiv
        this.placeImageHere.getLayoutParams().height = this.frameWidth;
        // All four image areas get the same 420 x 374 size, so either face can be shown during a
        // flip.
        this.placeImageHere.getLayoutParams().width = this.frameHeight;
        this.placeImageHereBack.getLayoutParams().height = this.frameWidth;
        this.placeImageHereBack.getLayoutParams().width = this.frameHeight;
        this.placeImageHere2.getLayoutParams().height = this.frameWidth;
        this.placeImageHere2.getLayoutParams().width = this.frameHeight;
        this.placeImageHereBack2.getLayoutParams().height = this.frameWidth;
        this.placeImageHereBack2.getLayoutParams().width = this.frameHeight;

        // Polaroid Signatur
        this.uploadBottomBg.getLayoutParams().height = heightSign;
        // All four signature strips share the 159-pixel height.
        this.uploadBottomBgBack.getLayoutParams().height = heightSign;
        this.uploadBottomBgAlt.getLayoutParams().height = heightSign;
        this.uploadBottomBgBackAlt.getLayoutParams().height = heightSign;

        // Polaroid Wrapper (gesamtes Polaroid)
        this.polaroidWrapperFront.getLayoutParams().height = screenHeight - topAreaHeight - bottomAreaHeight - padding * 3;
        // Wrappers subtract three paddings rather than the four used for maxWidth: 800 - 42 - 105
        // - 90 = 563 pixels high and 450 wide.
        this.polaroidWrapperFront.getLayoutParams().width = maxHeight;
        this.polaroidWrapperBack.getLayoutParams().height = screenHeight - topAreaHeight - bottomAreaHeight - padding * 3;
        this.polaroidWrapperBack.getLayoutParams().width = maxHeight;
        this.polaroidWrapperFront2.getLayoutParams().height = screenHeight - topAreaHeight - bottomAreaHeight - padding * 3;
        this.polaroidWrapperFront2.getLayoutParams().width = maxHeight;
        this.polaroidWrapperBack2.getLayoutParams().height = screenHeight - topAreaHeight - bottomAreaHeight - padding * 3;
        this.polaroidWrapperBack2.getLayoutParams().width = maxHeight;

        // ImageViews (Image auf dem Polaroid Wrapper)
        this.previewViewFront.getLayoutParams().width = this.frameHeight;
        // The image views match their areas, 420 wide by 374 high in the example.
        this.previewViewFront.getLayoutParams().height = this.frameWidth;
        this.previewViewBack.getLayoutParams().width = this.frameHeight;
        this.previewViewBack.getLayoutParams().height = this.frameWidth;
        this.previewViewFront2.getLayoutParams().width = this.frameHeight;
        this.previewViewFront2.getLayoutParams().height = this.frameWidth;
        this.previewViewBack2.getLayoutParams().width = this.frameHeight;
        this.previewViewBack2.getLayoutParams().height = this.frameWidth;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates this screen's options menu; returning true shows it.
        this.getMenuInflater().inflate(R.menu.activity_upload, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The view tree is released only when this activity navigated away itself; other
        // destructions skip it.
        if (this.finishing)
        {
            releaseViews(findViewById(R.id.uploadRoot));
            // Requests a collection after the views and drawable callbacks are let go.
            System.gc();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // A fresh player is created in onResume, so the release here is balanced on return.
        try {
            flipSound.release();
        } catch (Exception ex) {}
        // Unregistering only when registered avoids the exception that removing an unknown
        // receiver raises.
        if (this.receiverRegistered)
        {
            unregisterReceiver(progressReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // MediaPlayer.create returns null when it cannot load the sound, and the try blocks
        // elsewhere then absorb calls on that null.
        try {
            flipSound = MediaPlayer.create(getApplicationContext(), R.raw.flip);
        } catch (Exception e) {}

        // Lists the upload progress and result action strings the receiver reacts to; repeated
        // actions in the list do not change matching.
        final IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("own server start");
        myFilter.addAction("2sidez server is down");
        myFilter.addAction("start email client in EmailActivity");
        myFilter.addAction("own server start");
        myFilter.addAction("own server success");
        myFilter.addAction("own server failure");
        myFilter.addAction("notify bytes");
        myFilter.addAction("facebook success");
        myFilter.addAction("facebook failure");
        myFilter.addAction("facebook start");
        myFilter.addAction("tumblr success");
        myFilter.addAction("tumblr failure");
        myFilter.addAction("tumblr start");
        myFilter.addAction("twitter success");
        myFilter.addAction("twitter failure");
        myFilter.addAction("twitter start");
        myFilter.addAction("tumblr failure");
        myFilter.addAction("the service has been quit");
        myFilter.addAction("manyUploadErrors");
        // Reports code 2 to the tracker on every resume.
        new ActionTracker(this).track(2);

        if (!this.receiverRegistered)
        {
            // The handler makes onReceive run on the main thread, where the receiver can update
            // progressBar.
            registerReceiver(progressReceiver, myFilter, null, handler);
            receiverRegistered = true;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Starts the analytics sessions that onStop ends, so the two methods must stay paired.
        EasyTracker.getInstance().activityStart(this);
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Ends the sessions opened in onStart for this activity.
        EasyTracker.getInstance().activityStop(this);
        FlurryAgent.onEndSession(this);
    }
}
