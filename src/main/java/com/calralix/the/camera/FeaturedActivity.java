/*
 * Shows a feed of public posts as two-sided cards, one page at a time, and lets the user flip a
 * card, move to the next or previous page, jump to a page number, and open or share the current
 * post's link. onCreate sizes every card layout from the display size, builds a static HTTP client
 * whose HTTPS scheme uses the bundled key store, and then calls loadPreview(1), which starts a
 * PageFetchTask. Helper classes read and write this activity's state (page index, request, preview
 * tasks, URLs, flip lock, navigating flag) through the static accessors at the end, so fetching
 * and click handling share these fields. onResume creates the sounds and registers the progress
 * receiver, and onPause releases and unregisters them, so those two methods must stay paired.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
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

import unnamed.ActionTracker;
import org.apache.http.impl.client.DefaultHttpClient;
import unnamed.DiscardClickListener;
import unnamed.FeaturedTouchListener;
import org.apache.http.client.methods.HttpGet;
import unnamed.FlipAnimation;
import unnamed.FeaturedPreviewLoadTask;
import org.apache.http.conn.ssl.SSLSocketFactory;
import unnamed.NoOpClickListener;
import unnamed.PageFetchTask;
import unnamed.PageNumberClickListener;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import unnamed.ServerConfig;
import unnamed.FlipHalfwayListener;
import unnamed.SwipeGestureListener;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import unnamed.TrustStoreSocketFactory;

public class FeaturedActivity extends Activity implements View.OnClickListener
{

	/**
	 * The four preview image views; only frontPreview and backPreview are hidden by loadPreview
	 * and handed to helpers through getters.
	 */
	private ImageView frontPreview = null;
	private ImageView backPreview = null;
	private ImageView frontPreview2 = null;
	private ImageView backPreview2 = null;

	/**
	 * Decides whether animateFlip plays the flip sound; helpers read it through isSoundEnabled.
	 */
	private boolean soundEnabled = true;

	/**
	 * Flip duration in milliseconds. onCreate overwrites it from the "animation" preference, which
	 * must parse as an int or onCreate throws NumberFormatException.
	 */
	private int animationDuration = 400;
	/**
	 * While true, taps on the card do not flip it; helpers change it through setFlipLocked.
	 */
	private boolean flipLocked = false;

	private RelativeLayout uploadMenuBar = null;
	private RelativeLayout uploadBottom = null;
	private RelativeLayout polaroidWrapperFront = null;
	private RelativeLayout polaroidWrapperBack = null;
	private RelativeLayout polaroidWrapperFront2 = null;
	private RelativeLayout polaroidWrapperBack2 = null;
	private RelativeLayout uploadBottomBg = null;
	private RelativeLayout uploadBottomBgBack = null;
	private RelativeLayout uploadBottomBg2 = null;
	private RelativeLayout uploadBottomBgBack2 = null;

	private RelativeLayout placeImageHere = null;
	private RelativeLayout placeImageHereBack = null;
	private RelativeLayout placeImageHere2 = null;
	private RelativeLayout placeImageHereBack2 = null;

	/**
	 * Built in onCreate around a SwipeGestureListener and handed to helpers through
	 * getGestureDetector.
	 */
	private GestureDetector gestureDetector;
	private View.OnTouchListener touchListener;
	private RelativeLayout polaroidHelperWrapper = null;

	private ImageButton browserButton = null;
	private ImageButton deleteButtonGallery2 = null;
	private ImageButton backButtonGallery = null;

	private Button buttonUpload = null;
	private Button buttonUploadDelete = null;
	private Button buttonSaveShare = null;

	private RelativeLayout progressWrapper1 = null;
	private RelativeLayout progressWrapper2 = null;
	private RelativeLayout progressWrapper3 = null;
	private RelativeLayout progressWrapper4 = null;

	/**
	 * True while the front wrapper is the one showing. animateFlip uses it to pick the wrapper to
	 * rotate, and the tap handler inverts it after each flip.
	 */
	private boolean frontSide = true;

	/**
	 * Card image size in pixels, computed in onCreate from the display size; animateFlip also uses
	 * half of each value as the rotation pivot.
	 */
	private int imageHeight = 0;
	private int imageWidth = 0;

	private MediaPlayer flipSound = null;
	private MediaPlayer changeSound = null;

	private SeekBar imageCountSeekBar = null;
	private TextView counterText = null;
	private ImageView imageNextButton = null;
	private ImageView imageViewPrevious = null;
	/**
	 * Set when the user leaves on purpose (browser, upload, share, or markLeaving). onDestroy
	 * tears down the view tree only when it is true.
	 */
	private boolean leaving = false;

	/**
	 * Keeps onResume and onPause from registering or unregistering progressReceiver twice.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Created when the activity is constructed, so it runs on that thread's looper;
	 * registerReceiver uses it to run progressReceiver's callbacks.
	 */
	private final Handler handler = new Handler();

	private ProgressBar progressBar = null;

	private BroadcastReceiver progressReceiver = null;

	/**
	 * Fixed once when the class loads, from ServerConfig.isTestMode(); helpers read it through
	 * isDebug.
	 */
	private static boolean debugMode;

	/**
	 * Front and back image URLs of the current page, stored by helpers through setFrontUrl and
	 * setBackUrl.
	 */
	private String frontUrl = "";
	private String backUrl = "";

	private float ratio = 1;

	/**
	 * Running preview loads for the two card sides. The next and previous handlers cancel both
	 * before another page is requested.
	 */
	private FeaturedPreviewLoadTask previewTaskFront = null;
	private FeaturedPreviewLoadTask previewTaskBack = null;

	/**
	 * Link of the current post. The browser button opens it only when it is longer than 10
	 * characters, and the share menu sends it as plain text.
	 */
	private String currentUrl = "";

	/**
	 * Written and read only through setFrontLoaded and isFrontLoaded.
	 */
	private boolean frontLoaded = false;

	/**
	 * Set to true by a next or previous tap and stays true until setNavigating(false) is called,
	 * so further taps are ignored in the meantime.
	 */
	private boolean navigating = false;

	/**
	 * 1-based number of the page shown. Previous never lets it go below 1, and next has no upper
	 * bound here.
	 */
	private int imageIndex = 1;
	/**
	 * Request for the current page, stored through setPageRequest; it is aborted when the user
	 * moves to another page.
	 */
	private HttpGet pageRequest = null;
	private SharedPreferences preferences = null;
	/**
	 * Static, so one client is shared by every instance and replaced each time onCreate runs. It
	 * stays null until the first onCreate.
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * Runs once per class load, so debugMode is set before any instance exists.
	 */
	static
	{
		new ServerConfig();
		debugMode = ServerConfig.isTestMode();
	}

	/* shows or hides the progress wrappers */
	public final void setProgressVisible(boolean visible)
	{
		/* the invisible case */
		if (!visible)
		{
			// Hiding uses GONE rather than INVISIBLE, so the wrappers take no layout space. All
			// four wrappers change together.
			this.progressWrapper1.setVisibility(View.GONE);
			this.progressWrapper2.setVisibility(View.GONE);
			this.progressWrapper3.setVisibility(View.GONE);
			this.progressWrapper4.setVisibility(View.GONE);
		}
		/* the visible case */
		else
		{
			this.progressWrapper1.setVisibility(View.VISIBLE);
			this.progressWrapper2.setVisibility(View.VISIBLE);
			this.progressWrapper3.setVisibility(View.VISIBLE);
			this.progressWrapper4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Releases both sounds, then starts BtC and finishes this activity instead of using the
	 * default back behaviour. leaving stays false here, so onDestroy does not strip the view tree.
	 */
	@Override
	public void onBackPressed()
	{

		// The player is null when MediaPlayer.create failed or returned null, and release() then
		// throws; the exception is swallowed so the navigation still happens.
		try
		{
			flipSound.release();
		}
		catch (Exception e)
		{
			// not playing
		}

		try
		{
			changeSound.release();
		}
		catch (Exception e)
		{
			// not playing
		}

		/* go back to homepage. End my recent activity */
		Intent mainActivity = new Intent(getApplicationContext(),
		BtC.class);
		startActivity(mainActivity);
		FeaturedActivity.this.finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		/* decide upon the view id of the of the clicked view element */
		switch (v.getId())
		{
			// Same navigation as the back key, but the sounds are left for onPause to release.
			case R.id.backButtonGallery:
			{
				/* go back to homepage. End my recent activity */
				Intent mainActivity = new Intent(getApplicationContext(),
				BtC.class);
				startActivity(mainActivity);
				FeaturedActivity.this.finish();
				break;
			}

			case R.id.browserButton:
			{
				try
				{
					flipSound.release();
				}
				catch (Exception e)
				{
					// not playing
				}

				try
				{
					changeSound.release();
				}
				catch (Exception e)
				{
					// not playing
				}

				// Any failure, such as no app able to handle the link, is swallowed and the tap
				// does nothing.
				try
				{
					/* only open plausible urls */
					if (this.currentUrl.length() > 10)
					{
						/* fire up the intent to view the post */
						Intent docIntent_1 = new Intent(Intent.ACTION_VIEW);
						/* set uri of the post */
						docIntent_1.setData(Uri.parse(this.currentUrl));

						/* to start the intent (open) the browser */
						this.leaving = true;

						// Reports action 6 to ActionTracker just before the browser is started.
						ActionTracker aTrack = new ActionTracker(this);
						aTrack.track(6);

						this.startActivity(docIntent_1);
					}
				}
				catch (Exception ex)
				{
				}
				break;
			}

			case R.id.polaroidHelperWrapper:
			{
				/* if the flip is not locked */
				if (!this.flipLocked)
				{
					/* front side */
					if (this.frontSide)
					{
						/* flip forward */
						this.animateFlip(90);
						// Equivalent to frontSide = !frontSide.
						this.frontSide = !this.frontSide ? true : false;
					}
					/* back side */
					else
					{
						/* flip back */
						this.animateFlip(-90);
						this.frontSide = !this.frontSide ? true : false;
					}
				}
				break;
			}

			case R.id.imageViewNext:
			{
				// The flag is set before anything else, so a second tap during this handler or
				// while the page loads is ignored.
				if (!this.navigating)
				{
					this.navigating = true;
					// Each abort and cancel has its own try, because the field is null before the
					// first request or task exists, and one failure must not skip the rest.
					try
					{
						this.pageRequest.abort();
					}
					catch (Exception ex)
					{
					}

					try
					{
						this.previewTaskFront.cancel(true);
					}
					catch (Exception ex)
					{
					}

					try
					{
						this.previewTaskBack.cancel(true);
					}
					catch (Exception ex)
					{
					}

					// No upper bound: index 3 becomes 4 and page 4 is requested.
					this.imageIndex++;
					this.loadPreview(this.imageIndex);
				}
			}

			break;
			case R.id.imageViewPrevious:
			{
				// Same guard and cleanup as the next button.
				if (!this.navigating)
				{
					this.navigating = true;
					try
					{
						this.pageRequest.abort();
					}
					catch (Exception ex)
					{
					}

					try
					{
						this.previewTaskFront.cancel(true);
					}
					catch (Exception ex)
					{
					}

					try
					{
						this.previewTaskBack.cancel(true);
					}
					catch (Exception ex)
					{
					}

					this.imageIndex--;

					// Clamped so page 1 is the lowest: from page 1, previous decrements to 0,
					// resets to 1, and reloads page 1.
					if (this.imageIndex <= 0)
					{
						this.imageIndex = 1;
					}

					this.loadPreview(this.imageIndex);
				}
			}
			break;
			case R.id.textCounter:
			{
				// Number-only input; PageNumberClickListener receives this field and reads it when
				// Ok is pressed.
				final EditText edittext = new EditText(this);
				edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle("go to specific duograph").setMessage("enter number").setView(edittext).setPositiveButton("Ok", new PageNumberClickListener(this,
						edittext)).setNegativeButton("Cancel", new NoOpClickListener());
				dialogBuilder.show();
			}
			break;

			case R.id.buttonUploadDelete:
			{
				/* create alert for delete image */
				AlertDialog alertD = new AlertDialog.Builder(this).create();

				alertD.setTitle("delete image!");
				/* alert delete message */
				alertD.setMessage("do you really want to delete this front and back image?");

				// setButton3 fills the dialog's neutral button slot and setButton2 the negative
				// slot; only the latter runs DiscardClickListener.
				alertD.setButton3("cancel", new NoOpClickListener());

				alertD.setButton2("delete", new DiscardClickListener(this));

				alertD.show();
				break;
			}

			// Shows the saved message, frees both sounds and returns to BtC. leaving is set so
			// onDestroy tears down the views.
			case R.id.buttonUpload:
			{
				/* do something in toast on success */
				Toast.makeText(getApplicationContext(), "image saved.",
				Toast.LENGTH_SHORT).show();

				try
				{
					flipSound.release();
				}
				catch (Exception e)
				{
					// not playing
				}

				try
				{
					changeSound.release();
				}
				catch (Exception e)
				{
					// not playing
				}

				// return to home
				Intent mainActivity = new Intent(getApplicationContext(),
				BtC.class);
				this.leaving = true;
				startActivity(mainActivity);
				FeaturedActivity.this.finish();
				break;
			}
			/* save & share */
			case R.id.buttonSaveShare:
			{
				/* do something in toast on success */
				Toast.makeText(getApplicationContext(), "image saved.",
				Toast.LENGTH_SHORT).show();

				try
				{
					flipSound.release();
				}
				catch (Exception e)
				{
					// not playing
				}

				try
				{
					changeSound.release();
				}
				catch (Exception e)
				{
					// not playing
				}

				// shareactivity with updated image
				String back = null;
				String imageStamp = null;
				String motif = null;

				// motif, back and imageStamp are put with null values; only reset carries a value.
				Bundle extras = new Bundle();

				extras.putString("motif", motif);
				extras.putString("back", back);
				extras.putString("imageStamp", imageStamp);
				extras.putString("reset", "do_not_reset");

				Intent shareActivity = new Intent(getApplicationContext(),
						ShareActivity.class);
				shareActivity.putExtras(extras);
				// leaving is set before the hand-off so onDestroy releases the views after
				// finish().
				this.leaving = true;
				startActivity(shareActivity);
				FeaturedActivity.this.finish();
				break;
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.flipLocked = false;

		super.onCreate(savedInstanceState);

		/* fullscreen without title bar */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window settings come before setContentView because requesting a window feature
		// after the content is set throws an AndroidRuntimeException.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.activity_featured);

		this.ratio = 1;

		// The same private "preferences" file holds the animation duration read next.
		this.preferences = this.getSharedPreferences("preferences", Activity.MODE_PRIVATE);

		this.animationDuration = Integer.parseInt(this.preferences.getString("animation", "400"));

		// HTTP goes through plain sockets on port 80 and HTTPS through the key-store factory on
		// 443. If the key store fails to load, createKeyStoreFactory throws and onCreate stops
		// here.
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		/* Registriere das HTTP-Protokoll. */
		PlainSocketFactory factory = PlainSocketFactory.getSocketFactory();
		Scheme entry = new Scheme("http", factory, 80);
		supportedSchemes.register(entry);
		/* register HTTPS with the bundled key store */
		SSLSocketFactory sslFactory = this.createKeyStoreFactory();
		Scheme schemeEntry = new Scheme("https", sslFactory, 443);
		supportedSchemes.register(schemeEntry);
		/* Create an HTTP protocol parameters (default params). */
		BasicHttpParams params = new BasicHttpParams();

		/* create connection manager for number of connections */
		ThreadSafeClientConnManager tsccm =
		new ThreadSafeClientConnManager(params, supportedSchemes);

		// The thread-safe manager lets several background tasks use the shared client at once.
		// Each onCreate replaces the static client.
		httpClient =
		new DefaultHttpClient(tsccm, params);

		/* PREVIEW IMAGES */
		/* Finde Imageview anhand ID */
		this.frontPreview = (ImageView) this.findViewById(R.id.previewViewFront);
		this.backPreview = (ImageView) this.findViewById(R.id.previewViewBack);
		this.frontPreview2 = (ImageView) this.findViewById(R.id.previewViewFront2);
		this.backPreview2 = (ImageView) this.findViewById(R.id.previewViewBack2);

		/* get uploadMenuBar */
		this.uploadMenuBar = (RelativeLayout) this.findViewById(R.id.uploadMenuBar);

		this.polaroidWrapperFront = (RelativeLayout) this.findViewById(R.id.polaroidWrapperFront);
		this.polaroidWrapperBack = (RelativeLayout) this.findViewById(R.id.polaroidWrapperBack);

		this.polaroidWrapperFront2 = (RelativeLayout) this.findViewById(R.id.polaroidWrapperFront2);
		this.polaroidWrapperBack2 = (RelativeLayout) this.findViewById(R.id.polaroidWrapperBack2);

		/* hide the back side initially */
		this.polaroidWrapperBack.setVisibility(View.GONE);

		/* get uploadBottom relativelayout */
		this.uploadBottom = (RelativeLayout) this.findViewById(R.id.uploadBottom);

		this.uploadBottomBg = (RelativeLayout) this.findViewById(R.id.uploadBottomBg);
		this.uploadBottomBgBack = (RelativeLayout) this.findViewById(R.id.uploadBottomBgBack);

		this.uploadBottomBg2 = (RelativeLayout) this.findViewById(R.id.uploadBottomBg2);
		this.uploadBottomBgBack2 = (RelativeLayout) this.findViewById(R.id.uploadBottomBgBack2);

		this.placeImageHere = (RelativeLayout) this.findViewById(R.id.placeImageHere);
		this.placeImageHereBack = (RelativeLayout) this.findViewById(R.id.placeImageHereBack);

		this.placeImageHere2 = (RelativeLayout) this.findViewById(R.id.placeImageHere2);
		this.placeImageHereBack2 = (RelativeLayout) this.findViewById(R.id.placeImageHereBack2);

		/* find browserButton in Top Bar */
		this.browserButton = (ImageButton) this.findViewById(R.id.browserButton);
		// Only views registered with this listener reach onClick from code in this class.
		this.browserButton.setOnClickListener(this);
		this.browserButton.setVisibility(View.VISIBLE);

		/* find deleteButtonGallery2 in Bottom Bar */
		this.deleteButtonGallery2 = (ImageButton) this
				.findViewById(R.id.deleteButtonGallery2);
		this.deleteButtonGallery2.setVisibility(View.GONE);

		/* find backButtonGallery in Top Bar */
		this.backButtonGallery = (ImageButton) this
				.findViewById(R.id.backButtonGallery);
		this.backButtonGallery.setVisibility(View.VISIBLE);
		this.backButtonGallery.setOnClickListener(this);

		/* Finde Delete-Button. */
		this.buttonUploadDelete = (Button) this.findViewById(R.id.buttonUploadDelete);
		this.buttonUploadDelete.setVisibility(View.GONE);

		/* Finde Gallery-Delete-Button. */
		View deleteButtonGallery = this.findViewById(R.id.deleteButtonGallery);
		deleteButtonGallery.setVisibility(View.GONE);

		/* Finde Upload-Button. */
		this.buttonUpload = (Button) this.findViewById(R.id.buttonUpload);
		this.buttonUpload.setVisibility(View.GONE);

		/* Finde Save-&-Share-Button. */
		this.buttonSaveShare = (Button) this.findViewById(R.id.buttonSaveShare);
		this.buttonSaveShare.setVisibility(View.GONE);

		/* Finde Polaroid-Wrapper. */
		this.polaroidHelperWrapper = (RelativeLayout) this
				.findViewById(R.id.polaroidHelperWrapper);
		// This wrapper gets a click listener for flips here and a touch listener
		// (FeaturedTouchListener) further down.
		this.polaroidHelperWrapper.setOnClickListener(this);

		/* Finde seekbar. */
		this.imageCountSeekBar = (SeekBar) this.findViewById(R.id.seekBarImgCount);
		this.imageCountSeekBar.setVisibility(View.GONE);

		/* Finde previous & next imagebutton. */
		this.imageNextButton = (ImageView) this.findViewById(R.id.imageViewNext);
		this.imageViewPrevious = (ImageView) this.findViewById(R.id.imageViewPrevious);

		this.imageNextButton.setVisibility(View.VISIBLE);
		this.imageViewPrevious.setVisibility(View.VISIBLE);

		/* set Onclick listener on the next image button */
		this.imageNextButton.setOnClickListener(this);
		/* set Onclick listener on the back image button */
		this.imageViewPrevious.setOnClickListener(this);

		/* Finde Counter Text. */
		this.counterText = (TextView) this.findViewById(R.id.textCounter);
		this.counterText.setVisibility(View.VISIBLE);
		// loadPreview later appends the page number to this text.
		this.counterText.setText("duograph No.");
		this.counterText.setOnClickListener(this);

		/* Set Style */
		this.counterText.setPaintFlags(this.counterText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		/* Finde ProgressBar Wrapper. */
		this.progressWrapper1 = (RelativeLayout) this.findViewById(R.id.progressWrapper1);
		this.progressWrapper2 = (RelativeLayout) this.findViewById(R.id.progressWrapper2);
		this.progressWrapper3 = (RelativeLayout) this.findViewById(R.id.progressWrapper3);
		this.progressWrapper4 = (RelativeLayout) this.findViewById(R.id.progressWrapper4);

		/* Set ProgressBar initial auf unsichtbar. */
		this.setProgressVisible(false);

		/* Finde ProgressBar. */
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		// Hidden until progressReceiver changes it; the receiver gets this bar in its constructor.
		this.progressBar.setVisibility(View.GONE);

		/* create broadcast receiver and register it later in onResume() method */
		this.progressReceiver = new ProgressBroadcastReceiver(this.progressBar);


		/* get display width and height */
		Display display = this.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();

		/* height 28dp for uploadMenuBar */
		int heightUMB =
		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
		this.getResources().getDisplayMetrics());
		// 28 dp is converted to pixels with the display density, for example 56 px at density 2.
		this.uploadMenuBar.getLayoutParams().height = heightUMB;

		/* set height of uploadBottom layout */
		int heightUB =
		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
		this.getResources().getDisplayMetrics());
		this.uploadBottom.getLayoutParams().height = heightUB;

		// Padding of 20 dp, used four times in the card height and once in the card width.
		int uCPadding =
		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
		this.getResources().getDisplayMetrics());

		/* calculate max height for our polaroidWrapper */
		int polaroidHeight = height - heightUMB - heightUB - uCPadding * 4;
		// Example at density 2 on a 720x1280 display: heightUMB is 56, heightUB 140 and uCPadding
		// 40, so polaroidHeight = 1280-56-140-160 = 924 and polaroidWidth = 720-40 = 680.
		int polaroidWidth = width - uCPadding;

		/* bottom bg layout size of polaroid layout */
		/* bottom bg takes 30% of the polaroid height */
		int bgHeight = (int) (0.3 * polaroidHeight);

		/* padding from left + right of display */
		int imageLeftRightPadding =
		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
		this.getResources().getDisplayMetrics());

		/* calculate image height so it doesn't overlap the bottom box */
		this.imageHeight = polaroidHeight - bgHeight;
		// Continuing the example, bgHeight = (int)(0.3*924) = 277, imageHeight = 924-277 = 647,
		// and imageWidth = 680-40 = 640.
		this.imageWidth = polaroidWidth - imageLeftRightPadding;

		/* set height place image layouts here */
		int newHeightImageLayout = this.imageHeight;
		int newWidthImageLayout = this.imageWidth;

		// All four placeholder layouts, front and back of both cards, get the same image size.
		this.placeImageHere.getLayoutParams().height = newHeightImageLayout;
		this.placeImageHere.getLayoutParams().width = newWidthImageLayout;
		this.placeImageHereBack.getLayoutParams().height = newHeightImageLayout;
		this.placeImageHereBack.getLayoutParams().width = newWidthImageLayout;
		this.placeImageHere2.getLayoutParams().height = newHeightImageLayout;
		this.placeImageHere2.getLayoutParams().width = newWidthImageLayout;
		this.placeImageHereBack2.getLayoutParams().height = newHeightImageLayout;
		this.placeImageHereBack2.getLayoutParams().width = newWidthImageLayout;

		/* set heights upload bottom bg layouts */
		this.uploadBottomBg.getLayoutParams().height = bgHeight;
		this.uploadBottomBgBack.getLayoutParams().height = bgHeight;
		this.uploadBottomBg2.getLayoutParams().height = bgHeight;
		this.uploadBottomBgBack2.getLayoutParams().height = bgHeight;

		/* set height and width of polaroidWrapper */
		this.polaroidWrapperFront.getLayoutParams().height = height
				- heightUMB - heightUB - uCPadding * 3;
		// The wrapper height just set subtracts three paddings instead of four, so each wrapper is
		// one padding taller than polaroidHeight (964 px in the example).
		this.polaroidWrapperFront.getLayoutParams().width = polaroidWidth;
		this.polaroidWrapperBack.getLayoutParams().height = height
				- heightUMB - heightUB - uCPadding * 3;
		this.polaroidWrapperBack.getLayoutParams().width = polaroidWidth;

		this.polaroidWrapperFront2.getLayoutParams().height = height
				- heightUMB - heightUB - uCPadding * 3;
		this.polaroidWrapperFront2.getLayoutParams().width = polaroidWidth;
		this.polaroidWrapperBack2.getLayoutParams().height = height
				- heightUMB - heightUB - uCPadding * 3;
		this.polaroidWrapperBack2.getLayoutParams().width = polaroidWidth;

		// The preview views match the placeholder size exactly, 640x647 in the example.
		this.frontPreview.getLayoutParams().width = this.imageWidth;
		this.frontPreview.getLayoutParams().height = this.imageHeight;
		this.backPreview.getLayoutParams().width = this.imageWidth;
		this.backPreview.getLayoutParams().height = this.imageHeight;

		this.frontPreview2.getLayoutParams().width = this.imageWidth;
		this.frontPreview2.getLayoutParams().height = this.imageHeight;
		this.backPreview2.getLayoutParams().width = this.imageWidth;
		this.backPreview2.getLayoutParams().height = this.imageHeight;

		/* create SwipeGestureListener */
		SwipeGestureListener sgl = new SwipeGestureListener(this);
		/* attach gesture dector to the gesture listener */
		this.gestureDetector = new GestureDetector(sgl);
		// The detector is only stored here; touch events go to FeaturedTouchListener, which can
		// fetch the detector with getGestureDetector.
		this.touchListener = new FeaturedTouchListener(this);

		/* attach touch listener to the wrapper for image in polaroid */
		this.polaroidHelperWrapper.setOnTouchListener(this.touchListener);

		Toast.makeText(this.getApplicationContext(), "fetching recent public posts from posts.example",
				Toast.LENGTH_LONG).show();

		// Starts on page 1, matching the initial imageIndex.
		this.loadPreview(1);
	}

	/**
	 * Inflates the menu whose share item is handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		/* Wir objektifizieren die Aktionsleiste der Activity. */
		this.getMenuInflater().inflate(R.menu.activity_recent, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Only a deliberate exit clears background callbacks and empties every ViewGroup under
		// uploadRoot. The view hierarchy is still attached after super.onDestroy, so findViewById
		// works here.
		if (this.leaving)
		{
			View root = this.findViewById(R.id.uploadRoot);
			releaseViews(root);
			System.gc();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		/* delegate user selection */
		switch (item.getItemId())
		{
			case R.id.menu_share:
			{
				try
				{
					/* Erzeuge einen Intent. */
					Intent shareIntent = new Intent();

					/* Gib der Intent eine Absicht. */
					shareIntent.setAction(Intent.ACTION_SEND);

					// Sends the link as plain text through a chooser. currentUrl may still be
					// empty, and failures are swallowed.
					shareIntent.putExtra(Intent.EXTRA_TEXT, this.currentUrl);
					shareIntent.setType("text/plain");

					/* Startet einen Chooser für den shareIntent; gibt es mehrere Möglichkeiten, wird der User gefragt. */
					this.startActivity(Intent.createChooser(shareIntent, "share with..."));
				}
				catch (Exception ex)
				{
				}

				// This sits outside the try, so action 14 is reported even when the chooser failed
				// to start.
				ActionTracker aTrack = new ActionTracker(this);
				aTrack.track(14);

				/* wir zeigten dass wir den click verarbeitet haben */
				return true;
			}

			default:
				break;
		}

		/* not handled here */
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// A released player can no longer be used, so onResume creates fresh ones each time the
		// activity comes back.
		try
		{
			this.flipSound.release();
		}
		catch (Exception e)
		{
			// not playing
		}

		try
		{
			this.changeSound.release();
		}
		catch (Exception e)
		{
			// not playing
		}

		/* unregister receiver */
		if (this.receiverRegistered)
		{
			// Unregistering in onPause pairs with registering in onResume, so the receiver is not
			// kept while the activity is in the background.
			this.unregisterReceiver(this.progressReceiver);
			this.receiverRegistered = false;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		/* send an action tracking */
		ActionTracker aTrack = new ActionTracker(this);
		aTrack.track(5);

		try
		{
			// MediaPlayer.create can return null. Later start or release calls on a null player
			// throw and are caught where they are made.
			this.flipSound = MediaPlayer.create(this.getApplicationContext(), R.raw.flip);
		}
		catch (Exception e)
		{
			// not playing
		}

		try
		{
			this.changeSound = MediaPlayer.create(this.getApplicationContext(), R.raw.change);
		}
		catch (Exception e)
		{
			// not playing
		}

		// The receiver only gets broadcasts whose action string is one of those added below.
		IntentFilter intentFilter = new IntentFilter();
		/* server start */
		intentFilter.addAction("own server start");
		/* server down */
		intentFilter.addAction("2sidez server is down");
		/* email start */
		intentFilter.addAction("start email client in EmailActivity");
		/* server start */
		intentFilter.addAction("own server start");
		/* server success */
		intentFilter.addAction("own server success");
		/* server error */
		intentFilter.addAction("own server failure");
		/* progress bar action */
		intentFilter.addAction("notify bytes");
		/* facebook upload success */
		intentFilter.addAction("facebook success");
		/* facebook upload failure */
		intentFilter.addAction("facebook failure");
		/* facebook upload start */
		intentFilter.addAction("facebook start");
		/* tumblr upload success */
		intentFilter.addAction("tumblr success");
		/* tumblr upload failure */
		intentFilter.addAction("tumblr failure");
		/* tumblr upload start */
		intentFilter.addAction("tumblr start");
		/* twitter upload success */
		intentFilter.addAction("twitter success");
		/* twitter upload failure */
		intentFilter.addAction("twitter failure");
		/* twitter upload start */
		intentFilter.addAction("twitter start");

		/* upload error */
		intentFilter.addAction("tumblr failure");
		/* service quit */
		intentFilter.addAction("the service has been quit");

		/* too many upload errors */
		intentFilter.addAction("manyUploadErrors");

		if (!this.receiverRegistered)
		{
			// With a null permission and this.handler, onReceive runs on the main thread, so the
			// receiver can update progressBar directly.
			this.registerReceiver(this.progressReceiver, intentFilter, null, this.handler);
			this.receiverRegistered = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart()
	{
		// Starts the analytics sessions; onStop ends them, keeping both tied to the visible
		// lifetime of the activity.
		super.onStart();
		/* Get an Analytics tracker to report app starts and uncaught exceptions etc. */
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		/* Stop the analytics tracking */
		EasyTracker.getInstance().activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Rotates the visible card wrapper by the given degrees around the image centre.
	 * FlipHalfwayListener receives the current side and both wrappers to swap them, so frontSide
	 * must still hold the old side when this runs.
	 */
	private void animateFlip(float degrees)
	{

		try
		{

			if (this.soundEnabled)
			{
				// start() on a null or released player throws, and the flip then runs without
				// sound.
				this.flipSound.start();
			}
		}
		catch (Exception ex)
		{

		}

		/* find the center for the animation */
		float centerX = this.imageWidth / 2f;
		// With the 640x647 example the pivot is (320, 323.5).
		float centerY = this.imageHeight / 2f;

		/* create a 3D rotation with the supplied parametric values */
		FlipAnimation rotation =
		new FlipAnimation(0f, degrees, centerX, centerY);
		/* set duration */
		rotation.setDuration(this.animationDuration);
		/* keep final state */
		rotation.setFillAfter(true);
		// setFillAfter keeps the wrapper at its final angle instead of jumping back when the
		// animation ends.
		rotation.setInterpolator(new AccelerateInterpolator());

		FlipHalfwayListener sal =
		new FlipHalfwayListener(this.frontSide, this.polaroidWrapperFront, this.polaroidWrapperBack);
		// The listener gets the same duration as the rotation.
		sal.setDuration(this.animationDuration);
		rotation.setAnimationListener(sal);

		// Only the wrapper on screen is rotated. The other one is handled by
		// FlipHalfwayListener.
		if (this.frontSide)
		{
			this.polaroidWrapperFront.startAnimation(rotation);
		}
		else
		{
			/* start animation */
			this.polaroidWrapperBack.startAnimation(rotation);
		}

	}

	/**
	 * Starts an asynchronous fetch of pageId, updates the counter label and hides both front
	 * previews. It does not change imageIndex; callers keep that in step themselves.
	 */
	private void loadPreview(int pageId)
	{
		try
		{
			// Any exception from starting the task or updating views is swallowed.
			new PageFetchTask(this, pageId).execute();
			this.counterText.setText("duograph No." + pageId);
			this.frontPreview.setVisibility(View.GONE);
			this.backPreview.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Loads the BKS key store from res/raw and wraps it in TrustStoreSocketFactory. Any failure is
	 * rethrown as a RuntimeException, which ends onCreate.
	 */
	private SSLSocketFactory createKeyStoreFactory()
	{
		try
		{
			KeyStore keyStore =
			KeyStore.getInstance("BKS");
			InputStream inputStream = this.getApplicationContext().getResources().openRawResource(R.raw.mystore);
			try
			{
				/* second argument is the key store password */
				keyStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
			}
			finally
			{
				// The finally block closes the stream whether or not load throws.
				inputStream.close();
			}

			return new TrustStoreSocketFactory(keyStore);
		}
		catch (Exception e)
		{

			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first: children are released before their parent's child list is cleared, because
	 * after removeAllViews they could no longer be reached.
	 */
	private void releaseViews(View v)
	{

		/* release background image */
		if (v.getBackground() != null)
		{
			/* null this to avoid memory leaks */
			v.getBackground().setCallback(null);
		}

		// Leaf views only lose their background callback; containers also lose their children.
		if (v instanceof ViewGroup)
		{
			/* do something with viewgroups like cast them or get child */
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				this.releaseViews(((ViewGroup) v).getChildAt(i));
			}

			/* remove views from list */
			((ViewGroup) v).removeAllViews();
		}
	}

	/* accessors used by the helper classes of this activity */

	public static HttpGet getPageRequest(FeaturedActivity activity)
	{
		// These static accessors take the activity as an argument so helper classes can reach its
		// private fields.
		return activity.pageRequest;
	}

	public static void setImageIndex(FeaturedActivity activity, int imageIndex)
	{
		activity.imageIndex = imageIndex;
	}

	public static void setPageRequest(FeaturedActivity activity, HttpGet pageRequest)
	{
		activity.pageRequest = pageRequest;
	}

	public static void setFrontUrl(FeaturedActivity activity, String frontUrl)
	{
		activity.frontUrl = frontUrl;
	}

	public static void setPreviewTaskFront(FeaturedActivity activity, FeaturedPreviewLoadTask task)
	{
		activity.previewTaskFront = task;
	}

	public static void setNavigating(FeaturedActivity activity, boolean navigating)
	{
		activity.navigating = navigating;
	}

	public static boolean isDebug()
	{
		return debugMode;
	}

	public static DefaultHttpClient getHttpClient()
	{
		// Null until the first onCreate builds the client.
		return httpClient;
	}

	public static String getCurrentUrl(FeaturedActivity activity)
	{
		return activity.currentUrl;
	}

	public static void loadPage(FeaturedActivity activity, int pageId)
	{
		// Lets helpers such as the page-number dialog load a page. imageIndex is not touched, so
		// callers set it separately with setImageIndex.
		activity.loadPreview(pageId);
	}

	public static void setBackUrl(FeaturedActivity activity, String backUrl)
	{
		activity.backUrl = backUrl;
	}

	public static void setPreviewTaskBack(FeaturedActivity activity, FeaturedPreviewLoadTask task)
	{
		activity.previewTaskBack = task;
	}

	public static void setFrontLoaded(FeaturedActivity activity, boolean frontLoaded)
	{
		activity.frontLoaded = frontLoaded;
	}

	public static String getDefaultUrl()
	{
		// Returns null unconditionally.
		return null;
	}

	public static String getFrontUrl(FeaturedActivity activity)
	{
		return activity.frontUrl;
	}

	public static void setCurrentUrl(FeaturedActivity activity, String currentUrl)
	{
		activity.currentUrl = currentUrl;
	}

	public static void setFlipLocked(FeaturedActivity activity, boolean flipLocked)
	{
		activity.flipLocked = flipLocked;
	}

	public static String getBackUrl(FeaturedActivity activity)
	{
		return activity.backUrl;
	}

	public static FeaturedPreviewLoadTask getPreviewTaskFront(FeaturedActivity activity)
	{
		return activity.previewTaskFront;
	}

	public static ImageView getFrontPreview(FeaturedActivity activity)
	{
		return activity.frontPreview;
	}

	public static ImageView getBackPreview(FeaturedActivity activity)
	{
		return activity.backPreview;
	}

	public static boolean isFrontLoaded(FeaturedActivity activity)
	{
		return activity.frontLoaded;
	}

	public static FeaturedPreviewLoadTask getPreviewTaskBack(FeaturedActivity activity)
	{
		return activity.previewTaskBack;
	}

	public static boolean isNavigating(FeaturedActivity activity)
	{
		return activity.navigating;
	}

	public static boolean isSoundEnabled(FeaturedActivity activity)
	{
		return activity.soundEnabled;
	}

	public static MediaPlayer getChangeSound(FeaturedActivity activity)
	{
		return activity.changeSound;
	}

	public static int getImageIndex(FeaturedActivity activity)
	{
		return activity.imageIndex;
	}

	public static GestureDetector getGestureDetector(FeaturedActivity activity)
	{
		return activity.gestureDetector;
	}

	public static void markLeaving(FeaturedActivity activity)
	{
		// Lets helpers mark a deliberate exit so onDestroy releases the views.
		activity.leaving = true;
	}

}
