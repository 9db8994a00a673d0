/*
 * Shows paired front and back images from the app's LQ folder on external storage as cards that
 * slide sideways to the neighbouring pair and turn over on a tap. Two view sets alternate inside a
 * ViewFlipper: while one is on screen, the other is filled with the next or previous pair, and
 * currentSide records which set is showing. loadCurrentImages picks the previous, current and next
 * pairs around index and starts one BitmapLoaderTask per path. finishFlip then updates the sides,
 * sizes the card to the screen and the bitmap's aspect, and clears the busy, seeking and lock
 * flags set when navigation began. Public static accessors let listener and loader classes read
 * and change this shared state, and sound players and the broadcast receiver live only between
 * onResume and onPause.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActionTracker;
import unnamed.BitmapLoaderTask;
import unnamed.ChoicesClickListener;
import unnamed.DeleteAndRestartListener;
import unnamed.FlipAnimation;
import unnamed.FlipAnimationListener;
import unnamed.FlipGestureListener;
import unnamed.FlipTouchListener;
import unnamed.NoOpClickListener;
import unnamed.DisableGalleryHelpListener;
import unnamed.ShowDeleteDialogListener;
import unnamed.ServerConfig;
import unnamed.FlipHalfwayListener;
import unnamed.UploadQueueDatabase;

/**
 * Serves as the click listener for the navigation areas, the delete and back buttons and the card,
 * and as the seek bar listener that jumps straight to a chosen image.
 */
public class FlipViewerActivity extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Fixed once at class load from ServerConfig.isTestMode; here it only gates the log line in
	 * recycleViewTree.
	 */
	private static boolean debugEnabled;
	/**
	 * Paths of the previous, current (mid) and next pairs around index, set by loadCurrentImages;
	 * an empty string marks a slot past either end of the list.
	 */
	private String prevBackPath = null;
	private String prevFrontPath = null;
	private String midBackPath = null;
	private String midFrontPath = null;
	private String nextBackPath = null;
	private String nextFrontPath = null;
	/**
	 * View set 1; currentSide 1 means this set is the one on screen.
	 */
	private ImageView frontView1 = null;
	private ImageView backView1 = null;
	/**
	 * View set 2; currentSide 0 means this set is the one on screen.
	 */
	private ImageView frontView2 = null;
	private ImageView backView2 = null;
	/**
	 * Decoded bitmaps for the six path slots, reachable from outside through the static getters
	 * and setters and copied into the view sets by finishFlip, showNextImage and
	 * showPreviousImage.
	 */
	private Bitmap nextFrontBitmap = null;
	private Bitmap nextBackBitmap = null;
	private Bitmap prevFrontBitmap = null;
	private Bitmap prevBackBitmap = null;
	private Bitmap midFrontBitmap = null;
	private Bitmap midBackBitmap = null;
	/**
	 * When true, finishFlip repaints the visible set with the current pair instead of swapping
	 * sides; true for the first load and set again after a seek.
	 */
	private boolean refreshPending = true;
	/**
	 * Set when a slide starts and cleared only in finishFlip, so a second navigation request is
	 * ignored until the first finishes.
	 */
	private boolean busy = false;
	/**
	 * True from a seek bar release until finishFlip; while set, onProgressChanged snaps the bar
	 * back to seekProgress.
	 */
	private boolean seeking = false;
	/**
	 * Set when onCreate starts at an index above 0, so the first load goes to the branch that
	 * loads all six slots even though no bitmap exists yet.
	 */
	private boolean preloadSkipped = false;
	private boolean soundEnabled = true;
	private SeekBar imageSeekBar = null;
	private Button uploadButton = null;
	private ImageButton rotateButton = null;
	private ImageButton deleteButton = null;
	private Button saveShareButton = null;
	private ImageButton backButton = null;
	private RelativeLayout progressWrapper1 = null;
	private RelativeLayout progressWrapper2 = null;
	private RelativeLayout progressWrapper3 = null;
	private RelativeLayout progressWrapper4 = null;
	/**
	 * When true, onClick ignores every view; set while a jump or seek is loading and cleared in
	 * finishFlip.
	 */
	private boolean inputLocked = false;
	/**
	 * Holds "View1" or "View2", toggled on each slide; selects which set's paths the delete
	 * dialog, the options menu and the database lookup use.
	 */
	private String currentView =  "View1";
	/**
	 * Paths shown in each view set, so actions on the visible card know which files it holds.
	 */
	private String view1FrontPath = "";
	private String view2FrontPath = "";
	private String view1BackPath = "";
	private String view2BackPath = "";
	/**
	 * loadedCount and preloadCount are exposed through static accessors; preloadCount is the
	 * number of loader tasks started by the last loadCurrentImages call (2, 4 or 6).
	 */
	private int loadedCount = 0;
	private int preloadCount = 0;
	private RelativeLayout uploadMenuBar = null;
	private RelativeLayout uploadBottom = null;
	private RelativeLayout uploadBottomRight = null;
	private ImageView imageViewNext = null;
	private RelativeLayout uploadBottomLeft = null;
	private ImageView imageViewPrevious = null;
	private RelativeLayout uploadBg = null;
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
	private RelativeLayout polaroidHelperWrapper = null;
	private ViewFlipper flipper = null;
	private TextView counterText = null; 
	/**
	 * 1 or 0; finishFlip flips it after each slide and rotatePolaroid uses it to pick the wrappers
	 * to turn.
	 */
	private int currentSide = 1;
	/**
	 * 0 means forward (towards higher indices), 1 means backward.
	 */
	private int swipeDirection = 0;
	/**
	 * Direction of the previous load; a change triggers the two-step correction at the start of
	 * loadCurrentImages.
	 */
	private int lastDirection = 0;
	/**
	 * Slide and turn duration in milliseconds, parsed in onCreate from the "animation" preference,
	 * which is stored as a string.
	 */
	private int animationDuration = 400;
	/**
	 * True while the front of the card is visible; toggled on each tap and reset to true by
	 * finishFlip.
	 */
	private boolean facingFront = true;
	/**
	 * Fitted image size computed in finishFlip; rotatePolaroid turns the card around the centre of
	 * this box.
	 */
	private int imageHeight=0;
	private int imageWidth=0;
	/**
	 * Last progress seen while not seeking; becomes the new index when the user releases the bar.
	 */
	private int seekProgress = 0;
	private GestureDetector gestureDetector;
	private View.OnTouchListener touchListener;
	private MediaPlayer flipSound = null;
	private MediaPlayer changeSound = null;
	/**
	 * Front and back paths at the same position form one pair; after onCreate both are in
	 * descending name order.
	 */
	private List frontPaths = new ArrayList();
	private List backPaths = new ArrayList();
	/**
	 * Number of complete pairs found in onCreate.
	 */
	private int imageCount = 0;
	/**
	 * Position the next load centres on; after each loadCurrentImages it has already moved one
	 * step past displayedIndex in the swipe direction.
	 */
	private int index = 0;
	/**
	 * Position of the pair last centred by loadCurrentImages; bounds the next and previous actions
	 * and drives the counter.
	 */
	private int displayedIndex = 0;
	private RelativeLayout uploadRoot = null;
	private boolean showHelp = false;
	/**
	 * Height divided by width of the current back bitmap, used in finishFlip to fit the image box.
	 */
	private float imageRatio = 1;
	private int bitmapWidth = 1;
	private int bitmapHeight = 1;
	/**
	 * Written from outside through setFlipping; while true, clicks that would navigate, delete or
	 * turn the card are ignored.
	 */
	private boolean flinging = false;
	/**
	 * Keeps register and unregister paired, since unregistering a receiver that is not registered
	 * throws.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Created with the activity, so the receiver registered with it in onResume runs its callbacks
	 * on the main thread.
	 */
	private final Handler handler = new Handler();
	private ProgressBar progressBar = null;
	private BroadcastReceiver progressReceiver = null;

	static {
		// ServerConfig is instantiated before its static isTestMode is read, and debugEnabled
		// cannot change afterwards.
		new ServerConfig();
		debugEnabled = ServerConfig.isTestMode();
	}
	
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * The static accessors below take the activity as a parameter so classes outside it can read
	 * and write its private fields.
	 */
	public static int getLoadedCount(FlipViewerActivity activity) {
		return activity.loadedCount;
	}

	public static int getPreloadCount(FlipViewerActivity activity) {
		return activity.preloadCount;
	}

	public static boolean isInputLocked(FlipViewerActivity activity) {
		return activity.inputLocked;
	}

	public static int getDisplayedIndex(FlipViewerActivity activity) {
		return activity.displayedIndex;
	}

	public static int getImageCount(FlipViewerActivity activity) {
		return activity.imageCount;
	}

	public static int getIndex(FlipViewerActivity activity) {
		return activity.index;
	}

	public static RelativeLayout getProgressWrapper1(FlipViewerActivity activity) {
		return activity.progressWrapper1;
	}

	public static RelativeLayout getProgressWrapper2(FlipViewerActivity activity) {
		return activity.progressWrapper2;
	}

	public static RelativeLayout getProgressWrapper3(FlipViewerActivity activity) {
		return activity.progressWrapper3;
	}

	public static RelativeLayout getProgressWrapper4(FlipViewerActivity activity) {
		return activity.progressWrapper4;
	}

	public static GestureDetector getGestureDetector(FlipViewerActivity activity) {
		return activity.gestureDetector;
	}

	public static void disableHelp(FlipViewerActivity activity) {
		activity.showHelp = false;
	}

	public static boolean isSoundEnabled(FlipViewerActivity activity) {
		return activity.soundEnabled;
	}

	public static MediaPlayer getChangeSound(FlipViewerActivity activity) {
		return activity.changeSound;
	}
	
	public static String getCurrentView(FlipViewerActivity activity) {
		return activity.currentView;
	}
	
	public static String getView1FrontPath(FlipViewerActivity activity) {
		return activity.view1FrontPath;
	}
	
	public static String getView1BackPath(FlipViewerActivity activity) {
		return activity.view1BackPath;
	}
	
	public static String getView2FrontPath(FlipViewerActivity activity) {
		return activity.view2FrontPath;
	}
	
	public static String getView2BackPath(FlipViewerActivity activity) {
		return activity.view2BackPath;
	}
	
	public static Bitmap getPrevBackBitmap(FlipViewerActivity activity) {
		return activity.prevBackBitmap;
	}

	public static void setLoadedCount(FlipViewerActivity activity, int count) {
		activity.loadedCount = count;
	}

	public static void setPrevBackBitmap(FlipViewerActivity activity, Bitmap bitmap) {
		activity.prevBackBitmap = bitmap;
	}

	public static Bitmap getPrevFrontBitmap(FlipViewerActivity activity) {
		return activity.prevFrontBitmap;
	}
	
	/**
	 * Writes false under the given key into the private "preferences" file and commits
	 * synchronously; onCreate reads the "flipviewer" key from this file to decide on the help
	 * dialog.
	 */
	public static void disablePreference(FlipViewerActivity activity, String s) {
		SharedPreferences settings = activity.getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(s, false);
		editor.commit();
	}

	public static void setFlipping(FlipViewerActivity activity, boolean value) {
		activity.flinging = value;
	}

	public static boolean isFlipping(FlipViewerActivity activity) {
		return activity.flinging;
	}

	/**
	 * Builds a title from a file name by taking the text after the first underscore, dropping the
	 * last six characters, turning the next underscore into a space and the dashes into slashes
	 * before it and colons after it. Example: ".../x_aa-bb_cc-dd_1.jpg" gives "created: aa/bb
	 * cc:dd". Any exception, such as a name without an underscore or without a second part, leaves
	 * the single space.
	 */
	private static String getCreatedLabel(String path) {
		String out = " ";
		
		try {
			int start;
			int end;
			String tmp;
			String date;
			
			// The six characters dropped are the "_1.jpg" or "_1.png" suffix that onCreate
			// requires of every front path.
			path = path.substring(path.indexOf("_")+1, path.length()-6);
			path = path.replace('_', ' ');
			
			start = 0;
			end = path.indexOf(" ");
			tmp = path.substring(start, end);
			tmp = tmp.replace('-', '/');
			date = tmp;
			
			start = end+1;
			tmp = path.substring(start, path.length());
			tmp = tmp.replace('-', ':');
			out = "created: " + date + " " + tmp;
		} catch (Exception e) {
			
		}
		
		return out;
	}

	public static void setPrevFrontBitmap(FlipViewerActivity activity, Bitmap bitmap) {
		activity.prevFrontBitmap = bitmap;
	}

	public static Bitmap getNextBackBitmap(FlipViewerActivity activity) {
		return activity.nextBackBitmap;
	}

	public static void setNextBackBitmap(FlipViewerActivity activity, Bitmap bitmap) {
		activity.nextBackBitmap = bitmap;
	}

	public static Bitmap getNextFrontBitmap(FlipViewerActivity activity) {
		return activity.nextFrontBitmap;
	}

	public static void setNextFrontBitmap(FlipViewerActivity activity, Bitmap bitmap) {
		activity.nextFrontBitmap = bitmap;
	}

	public static Bitmap getMidBackBitmap(FlipViewerActivity activity) {
		return activity.midBackBitmap;
	}

	public static void setMidBackBitmap(FlipViewerActivity activity, Bitmap bitmap) {
		activity.midBackBitmap = bitmap;
	}

	public static Bitmap getMidFrontBitmap(FlipViewerActivity activity) {
		return activity.midFrontBitmap;
	}

	public static void setMidFrontBitmap(FlipViewerActivity activity, Bitmap bitmap) {
		activity.midFrontBitmap = bitmap;
	}

	/**
	 * Decodes only the bounds first; if the file has no readable size it returns null without a
	 * second decode.
	 */
	public static Bitmap loadResizedBitmap(String url) {
		Bitmap bObm = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, o);
		// Sample size starts at 2 and grows while the scaled width stays above 100 and the scaled
		// height above 300, then steps back one. Example: 1000 by 2000 stops at 7 (142 by 285) and
		// decodes with 6; a 150 by 400 image stops at once and decodes at full size with 1.
		if ((o.outHeight > 0) && (o.outWidth > 0)) {
			o.inJustDecodeBounds = false;
			o.inSampleSize = 2;
			while (
					((o.outWidth / o.inSampleSize) > 100) &&
					((o.outHeight / o.inSampleSize) > 300)) {
				o.inSampleSize++;
			}
			// BitmapFactory may round a sample size that is not a power of two down to one, so the
			// result can be larger than the loop suggests.
			o.inSampleSize--;
			bObm = BitmapFactory.decodeFile(url, o);
		}
		return bObm;
	}
	
	/**
	 * Plays the flip sound when enabled, then turns the visible face by angle around the centre of
	 * the fitted image box.
	 */
	private void rotatePolaroid(float angle) {
		if (soundEnabled) {
			// flipSound is null when MediaPlayer.create failed or before onResume; the catch keeps
			// the turn going without sound.
			try {
				flipSound.start();
			} catch (Exception e) {
				
			}
		}
		
		// imageWidth and imageHeight are 0 until finishFlip has run once, so an earlier turn
		// pivots at the origin.
		float centerX = imageWidth / 2.0f;
		float centerY = imageHeight / 2.0f;
	 
		FlipAnimation rotation = new FlipAnimation(0, angle, centerX, centerY);
		rotation.setDuration(animationDuration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
	 
		// currentSide 0 turns set 2's wrappers and 1 turns set 1's; FlipHalfwayListener receives
		// both faces and the current facing, and onClick toggles facingFront after this call.
		if (currentSide == 0) {
			FlipHalfwayListener al = new FlipHalfwayListener(facingFront, polaroidWrapperFront2, polaroidWrapperBack2);
			al.setDuration(animationDuration);
			rotation.setAnimationListener(al);
			if (facingFront){
				polaroidWrapperFront2.startAnimation(rotation);
			} else {
				polaroidWrapperBack2.startAnimation(rotation);
			}
		}
	  
		if (currentSide == 1) {
			FlipHalfwayListener al = new FlipHalfwayListener(facingFront, polaroidWrapperFront, polaroidWrapperBack);
			al.setDuration(animationDuration);
			rotation.setAnimationListener(al);
			if (facingFront) {
				polaroidWrapperFront.startAnimation(rotation);
			} else {
				polaroidWrapperBack.startAnimation(rotation);
			}
		}
	  
	}
    
	/**
	 * Walks a view tree depth-first, detaching background drawable callbacks and then removing
	 * each group's children after its subtrees are done.
	 */
	private void recycleViewTree(View v) {
		// Clearing the callback stops the drawable from referencing its view after the views are
		// removed.
		if (v.getBackground() != null) 
			v.getBackground().setCallback(null);
    	  
		if (v instanceof ViewGroup){
			for (int i=0; i<((ViewGroup) v).getChildCount(); i++){
				recycleViewTree(((ViewGroup) v).getChildAt(i));
				if (debugEnabled) Log.i("Alex's private Garbage Collector", "Removing view" + (((ViewGroup) v).getChildAt(i)).toString());
			}
			((ViewGroup) v).removeAllViews();
		}
	}    
    
	/**
	 * Centres the three pair slots on index, starts a BitmapLoaderTask for each slot path with the
	 * slot number as its index (0 previous back through 5 next front), then steps index one
	 * further in the swipe direction.
	 */
	public final void loadCurrentImages() {
		String[] pathdata = null;

		// direction changed since the last load: skip over the preloaded neighbour
		if (swipeDirection != lastDirection) {
			// Each load leaves index one step ahead in the old direction, so reversing must move
			// two steps. Example: after loading 5 forward, index is 6; a backward swipe subtracts
			// 2 and this load centres on 4, leaving index at 3.
			if (swipeDirection == 1) {
				index--;
				index--;
			}
			
			if (swipeDirection == 0) {
				index++;
				index++;
			}
		}
		
		lastDirection = swipeDirection;
		
		// The counter counts down from the end: with 10 images, position 0 shows "10 / 10" and
		// position 9 shows "1 / 10".
		displayedIndex = index;
		counterText.setText((imageCount-displayedIndex) + " / " + imageCount);
		imageSeekBar.setProgress(index);
		
		// The four cases fill the previous and next slots with empty strings at the list ends;
		// with one image both neighbours are empty.
		if (imageCount != 0) {
			if ((index > 0) && (index < imageCount-1)) {
				pathdata = new String[] { 
					(String) backPaths.get(index - 1),
					(String) frontPaths.get(index - 1),
					(String) backPaths.get(index),
					(String) frontPaths.get(index),
					(String) backPaths.get(index + 1),
					(String) frontPaths.get(index + 1)
				};
			}
			
			if ((index == 0) && (index < imageCount-1)) {
				pathdata = new String[] {
					"",
					"",
					(String) backPaths.get(index),
					(String) frontPaths.get(index),
					(String) backPaths.get(index + 1),
					(String) frontPaths.get(index + 1)
				};
			}
			
			if ((index == 0) && (index == imageCount-1)) {
				pathdata = new String[] {
					"",
					"",
					(String) backPaths.get(index),
					(String) frontPaths.get(index),
					"",
					""
				};
			}
			
			if ((index > 0) && (index == imageCount-1)) {
				pathdata = new String[] {
					(String) backPaths.get(index - 1),
					(String) frontPaths.get(index - 1),
					(String) backPaths.get(index),
					(String) frontPaths.get(index),
					"",
					""
				};
			}
			
		}
		
		// Slot order here matches the loader indices below: 0 previous back, 1 previous front, 2
		// current back, 3 current front, 4 next back, 5 next front.
		prevBackPath = pathdata[0];
		prevFrontPath = pathdata[1];
		midBackPath = pathdata[2];
		midFrontPath = pathdata[3];
		nextBackPath = pathdata[4];
		nextFrontPath = pathdata[5];
		
		// First load without a jump: only the current pair and, when present, the next pair are
		// loaded, since nothing lies before position 0.
		if ((midBackBitmap == null) && !preloadSkipped) {
			// nothing loaded yet: load only the current and the next image
			BitmapLoaderTask midFrontTask = new BitmapLoaderTask(this);
			midFrontTask.setIndex(3);
			midFrontTask.execute(midFrontPath);
			
			BitmapLoaderTask midBackTask = new BitmapLoaderTask(this);
			midBackTask.setIndex(2);
			// preloadCount is 2 when there is no next pair and is raised to 4 below when there is.
			if (nextFrontPath.length() == 0) preloadCount = 2;
			midBackTask.execute(midBackPath);	
			
			if (nextFrontPath.length() > 0) {
				BitmapLoaderTask nextFrontTask = new BitmapLoaderTask(this);
				nextFrontTask.setIndex(5);
				nextFrontTask.execute(nextFrontPath);
				
				BitmapLoaderTask nextBackTask = new BitmapLoaderTask(this);
				nextBackTask.setIndex(4);
				nextBackTask.execute(nextBackPath);	
				
				preloadCount = 4;
			}
			
		} else if (midFrontPath.length() > 0) {
			
			// Later loads and jumps request all three pairs; an empty previous or next path is
			// still handed to its task.
			BitmapLoaderTask prevFrontTask = new BitmapLoaderTask(this);
			prevFrontTask.setIndex(1);
			prevFrontTask.execute(prevFrontPath);
			
			BitmapLoaderTask prevBackTask = new BitmapLoaderTask(this);
			prevBackTask.setIndex(0);
			prevBackTask.execute(prevBackPath);
			
			BitmapLoaderTask midFrontTask = new BitmapLoaderTask(this);
			midFrontTask.setIndex(3);
			midFrontTask.execute(midFrontPath);
			
			BitmapLoaderTask midBackTask = new BitmapLoaderTask(this);
			midBackTask.setIndex(2);
			midBackTask.execute(midBackPath);	
			
			// preloadCount is 6 when a next pair is requested, otherwise 4.
			if (nextBackPath != null) {
				BitmapLoaderTask nextFrontTask = new BitmapLoaderTask(this);
				nextFrontTask.setIndex(5);
				nextFrontTask.execute(nextFrontPath);
				
				BitmapLoaderTask nextBackTask = new BitmapLoaderTask(this);
				nextBackTask.setIndex(4);
				nextBackTask.execute(nextBackPath);	
				
				preloadCount = 6;
			} else {
				preloadCount = 4;
			}
		}
		
		// Moves index to where the next load in the same direction will centre.
		if (swipeDirection == 0) {
			index++;
		} else {
			index--;
		}
	}

	/**
	 * Puts the right bitmaps into the view sets, recomputes the card and image sizes from the
	 * current back bitmap and the display, then resets visibility, animations and every navigation
	 * flag.
	 */
	public final void finishFlip() {
		// After the first load or a seek, the visible set gets the current pair; with set 1
		// visible, set 2 is also given the next pair so a forward slide has content.
		if(refreshPending) {
			refreshPending = false;
			if(currentSide == 1){
				frontView1.setImageBitmap(midFrontBitmap);
				view1FrontPath = midFrontPath;
				view1BackPath = midBackPath;
				backView1.setImageBitmap(midBackBitmap);
				if (nextBackPath != null) {
					frontView2.setImageBitmap(nextFrontBitmap);
					view2FrontPath = nextFrontPath;
					view2BackPath = nextBackPath;
					backView2.setImageBitmap(nextBackBitmap);
				}
			}else{
				frontView2.setImageBitmap(midFrontBitmap);
				view2FrontPath = midFrontPath;
				view2BackPath = midBackPath;
				backView2.setImageBitmap(midBackBitmap);
			}
		} else {
			// After a slide, currentSide flips to the set now on screen and the hidden set
			// receives the next pair (forward) or previous pair (backward) for the following
			// slide.
			if (swipeDirection == 0) {
				if (currentSide == 0) {
					currentSide = 1;
					if (nextBackPath != null) {
						frontView2.setImageBitmap(nextFrontBitmap);
						view2FrontPath = nextFrontPath;
						view2BackPath = nextBackPath;
						backView2.setImageBitmap(nextBackBitmap);
					}
				} else if (currentSide == 1) {
					currentSide = 0;
					if (nextBackPath != null) {
						frontView1.setImageBitmap(nextFrontBitmap);
						view1FrontPath = nextFrontPath;
						view1BackPath = nextBackPath;
						backView1.setImageBitmap(nextBackBitmap);
					}
				}
			} else {
				if (currentSide == 0) {
					currentSide = 1;
					frontView2.setImageBitmap(prevFrontBitmap);
					view2FrontPath = prevFrontPath;
					view2BackPath = prevBackPath;
					backView2.setImageBitmap(prevBackBitmap);
				} else if (currentSide == 1) {
					currentSide = 0;
					frontView1.setImageBitmap(prevFrontBitmap);
					view1FrontPath = prevFrontPath;
					view1BackPath = prevBackPath;
					backView1.setImageBitmap(prevBackBitmap);
				}
			}
		}
		
		// scaling of polaroid image wrappers (since orientations may change!)
		bitmapWidth = midBackBitmap.getWidth();
		// Uses the current back bitmap for the aspect, so this step needs midBackBitmap loaded
		// before it runs.
		bitmapHeight = midBackBitmap.getHeight();
		imageRatio = (float) bitmapHeight / (float) bitmapWidth;
		Display display = getWindowManager().getDefaultDisplay();
		int displayHeight = display.getHeight();
		int displayWidth = display.getWidth();
		
		// bottom bar height
		int bottomHeight = 0;
		// Bottom chrome is a 28 dp menu bar plus a 70 dp bar, converted to pixels with the display
		// density.
		int menuBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
		uploadMenuBar.getLayoutParams().height = menuBarHeight;
		bottomHeight += menuBarHeight;
		int uploadBottomHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
		uploadBottom.getLayoutParams().height = uploadBottomHeight;
		bottomHeight += uploadBottomHeight;
		
		//Margin
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		
		// Example at density 1 on 480 by 800: bottomHeight is 98 and margin 20, so polaroidHeight
		// is 800-98-80 = 622, polaroidWidth 460, the bottom strip 186 (30 percent, truncated) and
		// the image area 436 by 440.
		int polaroidHeight = displayHeight-bottomHeight-margin*4;
		int polaroidWidth = displayWidth-margin;
		int polaroidBottomHeight = (int) (0.3 * polaroidHeight);
		int innerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		// final image wrapper bitmap dimensions
		imageHeight = polaroidHeight - polaroidBottomHeight;
		imageWidth = polaroidWidth - innerMargin;
		// set image placeholder dimensions accordingly
		placeImageHere.getLayoutParams().height = imageHeight;
		placeImageHere.getLayoutParams().width = imageWidth;
		placeImageHereBack.getLayoutParams().height = imageHeight;
		placeImageHereBack.getLayoutParams().width = imageWidth;
		
		placeImageHere2.getLayoutParams().height = imageHeight;
		placeImageHere2.getLayoutParams().width = imageWidth;
		
		// The placeholders keep the full image area; the step after this shrinks only the image
		// views to the bitmap's aspect. A 200 by 400 bitmap (ratio 2.0) gives imageWidth 436/2 =
		// 218; a 400 by 200 bitmap (ratio 0.5) gives imageHeight 440*0.5 = 220.
		placeImageHereBack2.getLayoutParams().height = imageHeight;
		placeImageHereBack2.getLayoutParams().width = imageWidth;
		
		//Image wrapper is fix but received images change
		if (bitmapHeight > bitmapWidth){
			//portrait image
			//height is fix, calculate right width
			imageWidth = (int) (imageHeight/imageRatio);
		} else {
			//landscape image
			//width is fix, calculate right height
			imageHeight = (int) (imageWidth*imageRatio);
		}
		
		uploadBottomBg.getLayoutParams().height = polaroidBottomHeight;
		uploadBottomBgBack.getLayoutParams().height = polaroidBottomHeight;
		uploadBottomBg2.getLayoutParams().height = polaroidBottomHeight;
		uploadBottomBgBack2.getLayoutParams().height = polaroidBottomHeight;
		
		// final polaroid dimensions (incl. bottom)
		polaroidWrapperFront.getLayoutParams().height = displayHeight-bottomHeight-margin*3;
		// The wrappers subtract three margins instead of four, so each is one margin taller than
		// polaroidHeight: 642 pixels in the example above.
		polaroidWrapperFront.getLayoutParams().width = polaroidWidth;
		polaroidWrapperBack.getLayoutParams().height = displayHeight-bottomHeight-margin*3;
		polaroidWrapperBack.getLayoutParams().width = polaroidWidth;
		polaroidWrapperFront2.getLayoutParams().height = displayHeight-bottomHeight-margin*3;
		polaroidWrapperFront2.getLayoutParams().width = polaroidWidth;
		polaroidWrapperBack2.getLayoutParams().height = displayHeight-bottomHeight-margin*3;
		polaroidWrapperBack2.getLayoutParams().width = polaroidWidth;
		
		// set the bitmap image view dimensions
		frontView1.getLayoutParams().width = imageWidth;
		// Both sets get the fitted size so the hidden set already matches when it slides in.
		frontView1.getLayoutParams().height = imageHeight;
		backView1.getLayoutParams().width = imageWidth;
		backView1.getLayoutParams().height = imageHeight;
		frontView2.getLayoutParams().width = imageWidth;
		frontView2.getLayoutParams().height = imageHeight;
		backView2.getLayoutParams().width = imageWidth;
		backView2.getLayoutParams().height = imageHeight;
		
		// uploadBg and uploadRoot start hidden in onCreate and appear here once the first pair is
		// shown.
		uploadBg.setVisibility(RelativeLayout.VISIBLE);
		polaroidWrapperBack.setVisibility(RelativeLayout.GONE);
		polaroidWrapperFront.setVisibility(RelativeLayout.VISIBLE);
		polaroidWrapperFront.clearAnimation();
		polaroidWrapperBack.clearAnimation();
		polaroidWrapperBack2.setVisibility(RelativeLayout.GONE);
		polaroidWrapperFront2.setVisibility(RelativeLayout.VISIBLE);
		polaroidWrapperFront2.clearAnimation();
		polaroidWrapperBack2.clearAnimation();
		flipper.clearAnimation();
		// Back faces are hidden and animations cleared so every card shows its front again after a
		// slide or seek.
		facingFront = true;
		
		// Clearing busy, seeking, flinging and inputLocked here is what re-enables navigation,
		// seek bar tracking and clicks.
		busy = false;

		seeking = false;
		flinging = false;
		uploadRoot.setVisibility(RelativeLayout.VISIBLE);
		progressWrapper1.setVisibility(RelativeLayout.GONE);
		progressWrapper2.setVisibility(RelativeLayout.GONE);
		progressWrapper3.setVisibility(RelativeLayout.GONE);
		progressWrapper4.setVisibility(RelativeLayout.GONE);
		inputLocked = false;
		
		// Looks up the database row for the visible front path, chosen by the view string.
		if (currentView == "View1") {
			new UploadQueueDatabase(this, "FlipViewerActivity").loadRowByPath(view1FrontPath);
		}
		if (currentView == "View2") {
			new UploadQueueDatabase(this, "FlipViewerActivity").loadRowByPath(view2FrontPath);
		}
	}

	/**
	 * Slides forward: fills the hidden set with the next pair, sets up a right-to-left slide and
	 * calls showNext. busy stays set until finishFlip runs; the guard uses a non-short-circuit
	 * and, which is harmless here since both sides are plain reads.
	 */
	public final void showNextImage() {
		if ((!busy) & (displayedIndex < imageCount)) {
			busy = true;
			
			// index is already one past the displayed pair, so this checks there is a pair left to
			// load; otherwise busy is cleared at once.
			if (imageCount - index > 0) { 
				if (currentSide == 1) {
					if (nextBackPath != null) {
						frontView2.setImageBitmap(nextFrontBitmap);
						view2FrontPath = nextFrontPath;
						view2BackPath = nextBackPath;
						backView2.setImageBitmap(nextBackBitmap);
					}
				} else if (currentSide == 0) {
					if (nextBackPath != null) {
						frontView1.setImageBitmap(nextFrontBitmap);
						view1FrontPath = nextFrontPath;
						view1BackPath = nextBackPath;
						backView1.setImageBitmap(nextBackBitmap);
					}
				}

				// Recorded before the slide so the next loadCurrentImages knows the direction.
				swipeDirection = 0;
				
				// New pair enters from one parent width to the right while the old one leaves one
				// width to the left.
				flipper.setInAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 1, 
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 0));
				flipper.getInAnimation().setDuration(animationDuration);
				flipper.getInAnimation().setInterpolator(new AccelerateInterpolator());
				flipper.setOutAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, -1, 
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 0));
				flipper.getOutAnimation().setDuration(animationDuration);
				flipper.getOutAnimation().setInterpolator(new AccelerateInterpolator());
				// FlipAnimationListener receives the activity and is attached to the outgoing
				// view's animation.
				flipper.getOutAnimation().setAnimationListener(new FlipAnimationListener(this)); 
				flipper.showNext();
				// currentView is toggled right after showNext, so the lookup uses the paths of the
				// set that is sliding in.
				if (currentView == "View1") {
					currentView = "View2";
					new UploadQueueDatabase(this, "FlipViewerActivity").loadRowByPath(view2FrontPath);
				} else {
					currentView = "View1";
					new UploadQueueDatabase(this, "FlipViewerActivity").loadRowByPath(view1FrontPath);
				}
			} else {
				busy = false;
			}
		}
	}

	/**
	 * Mirror of showNextImage: fills the hidden set with the previous pair and slides left to
	 * right. It still calls showNext, since the direction comes only from the animations chosen
	 * here.
	 */
	public final void showPreviousImage() {
		if ((!busy) & (displayedIndex > 0)) {
			busy = true;
			
			if (index >= 0) { 
				if (currentSide == 1) {
					frontView2.setImageBitmap(prevFrontBitmap);
					view2FrontPath = prevFrontPath;
					view2BackPath = prevBackPath;
					backView2.setImageBitmap(prevBackBitmap);
				} else if (currentSide == 0) {
					frontView1.setImageBitmap(prevFrontBitmap);
					view1FrontPath = prevFrontPath;
					view1BackPath = prevBackPath;
					backView1.setImageBitmap(prevBackBitmap);
				}
				
				// Marks a backward move, which makes the next load apply the two-step correction
				// if the last one was forward.
				swipeDirection = 1;
				
				flipper.setInAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, -1, 
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 0));
				flipper.getInAnimation().setDuration(animationDuration);
				flipper.getInAnimation().setInterpolator(new AccelerateInterpolator());
				flipper.setOutAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 1, 
						Animation.RELATIVE_TO_PARENT, 0, 
						Animation.RELATIVE_TO_PARENT, 0));
				flipper.getOutAnimation().setDuration(animationDuration);
				flipper.getOutAnimation().setInterpolator(new AccelerateInterpolator());
				flipper.getOutAnimation().setAnimationListener(new FlipAnimationListener(this));
				flipper.showNext();
				if (currentView == "View1") {
					currentView = "View2";
					new UploadQueueDatabase(this, "FlipViewerActivity").loadRowByPath(view2FrontPath);
				} else {
					currentView = "View1";
					new UploadQueueDatabase(this, "FlipViewerActivity").loadRowByPath(view1FrontPath);
				}
			}
		}
        
	}

	/**
	 * Confirmation step for deletion; the delete button hands the activity to
	 * DeleteAndRestartListener and cancel does nothing.
	 */
	public final void showDeleteDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("delete image!");
		alertDialog.setMessage("do you really want to delete this front and back image?");
		alertDialog.setButton3("cancel", new NoOpClickListener());
		alertDialog.setButton2("delete", new DeleteAndRestartListener(this));
		alertDialog.show();
	}

	/**
	 * Back goes to BtC and finishes this screen instead of returning to the previous task entry.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), BtC.class);
		startActivity(intent);
		FlipViewerActivity.this.finish();
	}

	/**
	 * Every action here is ignored while inputLocked is set by a jump or seek load.
	 */
	@Override
	public void onClick(View v) {
		if(!inputLocked) {
			switch (v.getId()) {
				case R.id.deleteButtonGallery:
					// The options dialog opens only between slides; its title comes from the
					// visible front path via getCreatedLabel.
					if ((!flinging) && (!busy)) {
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle(getCreatedLabel(currentView == "View2" ? view2FrontPath : view1FrontPath));
						alertDialog.setMessage("you can share this image over the internet or delete it");
						alertDialog.setButton("cancel", new NoOpClickListener());
						alertDialog.setButton2("delete", new ShowDeleteDialogListener(this));
						alertDialog.setButton3("share", new ChoicesClickListener(this));
						alertDialog.show();
					}
					break;
				case R.id.backButtonGallery:
					Intent cameraIntent = new Intent(getApplicationContext(), BtC.class);
					startActivity(cameraIntent);
					FlipViewerActivity.this.finish();
					break;
				case R.id.uploadBottomRight:
					// The four progress overlays show while the next pair loads; finishFlip hides
					// them again.
					if ((!flinging) && (imageCount - index > 0)) {
						progressWrapper1.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper2.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper3.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper4.setVisibility(RelativeLayout.VISIBLE);
						showNextImage();
					}
					break;
				case R.id.imageViewNext:
					if ((!flinging) && (imageCount - index > 0)) {
						progressWrapper1.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper2.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper3.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper4.setVisibility(RelativeLayout.VISIBLE);
						showNextImage();
					}
					break;
				case R.id.uploadBottomLeft:
					// Backward needs a displayed position above 0; the forward cases above test
					// index, which already points past the displayed pair.
					if ((!flinging) && (displayedIndex > 0)) {
						progressWrapper1.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper2.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper3.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper4.setVisibility(RelativeLayout.VISIBLE);
						showPreviousImage();
					}
					break;
				case R.id.imageViewPrevious:
					if ((!flinging) && (displayedIndex > 0)) {
						progressWrapper1.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper2.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper3.setVisibility(RelativeLayout.VISIBLE);
						progressWrapper4.setVisibility(RelativeLayout.VISIBLE);
						showPreviousImage();
					}
					break;
				// Turns the card 90 degrees one way from the front and back the other way from the
				// back, then records the new facing.
				case R.id.polaroidHelperWrapper:
					if (!flinging) {
						if (facingFront) {
							rotatePolaroid(90);
							facingFront = !facingFront;
						} else {
							rotatePolaroid(-90);
							facingFront = !facingFront;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sets up a full-screen layout, reads preferences, wires listeners, scans storage for image
	 * pairs, orders them newest name first and starts the first load, or returns to BtC when no
	 * pair exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_flipviewer);
		
		imageSeekBar = (SeekBar) findViewById(R.id.seekBarImgCount);
		imageSeekBar.setOnSeekBarChangeListener(this);
		
		frontView1 = (ImageView) findViewById(R.id.previewViewFront);
		backView1 = (ImageView) findViewById(R.id.previewViewBack);
		
		frontView2 = (ImageView) findViewById(R.id.previewViewFront2);
		backView2 = (ImageView) findViewById(R.id.previewViewBack2);
		
		uploadBg = (RelativeLayout) findViewById(R.id.uploadBg);
		uploadBg.setVisibility(RelativeLayout.GONE);
		
		uploadRoot = (RelativeLayout) findViewById(R.id.uploadRoot);
		uploadRoot.setVisibility(RelativeLayout.GONE);
		// "animation" is stored as a string and parsed to milliseconds; "flipviewer" and "sound"
		// default to true.
		SharedPreferences settings = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		String durationPref = settings.getString("animation", "400");
		animationDuration = Integer.parseInt(durationPref);
		showHelp = settings.getBoolean("flipviewer", true);
		
		findViewById(R.id.deleteButtonGallery2).setVisibility(RelativeLayout.GONE);
		
		progressWrapper1 = (RelativeLayout) findViewById(R.id.progressWrapper1);
		progressWrapper2 = (RelativeLayout) findViewById(R.id.progressWrapper2);
		progressWrapper3 = (RelativeLayout) findViewById(R.id.progressWrapper3);
		progressWrapper4 = (RelativeLayout) findViewById(R.id.progressWrapper4);
		progressWrapper1.setVisibility(RelativeLayout.GONE);
		progressWrapper2.setVisibility(RelativeLayout.GONE);
		progressWrapper3.setVisibility(RelativeLayout.GONE);
		progressWrapper4.setVisibility(RelativeLayout.GONE);
		inputLocked = false;
		
		soundEnabled = settings.getBoolean("sound", true);
		
		counterText = (TextView) findViewById(R.id.textCounter);
		
		uploadBottom = (RelativeLayout) findViewById(R.id.uploadBottom);
		uploadBottomRight = (RelativeLayout) findViewById(R.id.uploadBottomRight);
		uploadBottomLeft = (RelativeLayout) findViewById(R.id.uploadBottomLeft);
		imageViewPrevious = (ImageView) findViewById(R.id.imageViewPrevious);
		imageViewPrevious.setOnClickListener(this);
		imageViewNext = (ImageView) findViewById(R.id.imageViewNext);
		imageViewNext.setOnClickListener(this);
		uploadBottomRight.setOnClickListener(this);
		uploadBottomLeft.setOnClickListener(this);
		uploadButton = (Button) findViewById(R.id.buttonUpload);
		uploadButton.setVisibility(Button.GONE);
		rotateButton = (ImageButton) findViewById(R.id.rotateButton);
		rotateButton.setVisibility(ImageButton.GONE);
		saveShareButton = (Button) findViewById(R.id.buttonSaveShare);
		saveShareButton.setVisibility(Button.GONE);
		saveShareButton = (Button) findViewById(R.id.buttonUploadDelete);
		saveShareButton.setVisibility(Button.GONE);
		deleteButton = (ImageButton) findViewById(R.id.deleteButtonGallery);
		deleteButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.backButtonGallery);
		backButton.setOnClickListener(this);
		
		
		uploadBottomBg = (RelativeLayout) findViewById(R.id.uploadBottomBg);
		uploadBottomBgBack = (RelativeLayout) findViewById(R.id.uploadBottomBgBack);
		uploadBottomBg2 = (RelativeLayout) findViewById(R.id.uploadBottomBg2);
		uploadBottomBgBack2 = (RelativeLayout) findViewById(R.id.uploadBottomBgBack2);
		
		placeImageHere = (RelativeLayout) findViewById(R.id.placeImageHere);
		placeImageHereBack = (RelativeLayout) findViewById(R.id.placeImageHereBack);
		placeImageHere2 = (RelativeLayout) findViewById(R.id.placeImageHere2);
		placeImageHereBack2 = (RelativeLayout) findViewById(R.id.placeImageHereBack2);

		uploadMenuBar = (RelativeLayout) findViewById(R.id.uploadMenuBar);

		polaroidWrapperFront = (RelativeLayout) findViewById(R.id.polaroidWrapperFront);
		polaroidWrapperBack = (RelativeLayout) findViewById(R.id.polaroidWrapperBack);
		
		polaroidWrapperFront2 = (RelativeLayout) findViewById(R.id.polaroidWrapperFront2);
		polaroidWrapperBack2 = (RelativeLayout) findViewById(R.id.polaroidWrapperBack2);
		
		polaroidWrapperBack.setVisibility(RelativeLayout.GONE);
		
		polaroidHelperWrapper = (RelativeLayout) findViewById(R.id.polaroidHelperWrapper);
		polaroidHelperWrapper.setOnClickListener(this);
		// Touches on the card go to FlipTouchListener; the gesture detector is exposed through
		// getGestureDetector for use from outside.
		gestureDetector = new GestureDetector(new FlipGestureListener(this));
		touchListener = new FlipTouchListener(this);
		polaroidHelperWrapper.setOnTouchListener(touchListener);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// The receiver only receives broadcasts between onResume and onPause, where it is
		// registered and unregistered.
		progressReceiver = new ProgressBroadcastReceiver(progressBar);
		
		new ServerConfig();
		String app = ServerConfig.getAppName();
		String storagestring = Environment.getExternalStorageDirectory().toString();
		// The folder is the external storage root, the app name from ServerConfig and "LQ".
		String path = storagestring+"/"+app+"/LQ/";
		File folder = new File(path);
		// A missing folder is created, so a first run finds an empty list. A folder that can't be
		// listed (no storage, or it can't be created) gives an empty list too.
		if (!folder.exists()) folder.mkdirs();
		File[] files = folder.listFiles();
		if (files == null) files = new File[0];
		
		//getting all files in sdcard directory to an array of strings and adding paths to list in correct ascending order
		for(int i=0; i<files.length; i++){
			// A file counts only if its name ends in "_1.jpg" and a matching "_2.jpg" exists next
			// to it; "_2" files are never added on their own.
			if(files[i].toString().substring(files[i].toString().length()-6, files[i].toString().length()).equals("_1.jpg")){
				String pathName1 = String.valueOf(files[i].toString().substring(0, files[i].toString().length()-6));
				String pathName2 = pathName1 + "_2.jpg";		    	
				File two = new File(pathName2);
				if (two.exists()){
					if(two.toString().substring(0, two.toString().length()-5).equals(files[i].toString().substring(0, files[i].toString().length()-5))){
						frontPaths.add(files[i].toString());
						backPaths.add(two.toString());
						imageCount = imageCount + 1;
					}
				}
			}
			// Same pairing rule for "_1.png" and "_2.png".
			if(files[i].toString().substring(files[i].toString().length()-6, files[i].toString().length()).equals("_1.png")){
				String pathName1 = String.valueOf(files[i].toString().substring(0, files[i].toString().length()-6));
				String pathName2 = pathName1 + "_2.png";		    	
				File two = new File(pathName2);
				if (two.exists()){
					if(two.toString().substring(0, two.toString().length()-5).equals(files[i].toString().substring(0, files[i].toString().length()-5))){
						frontPaths.add(files[i].toString());
						backPaths.add(two.toString());
						imageCount = imageCount + 1;
					}
				}
			}
		}
		
		//correct images order
		Collections.sort(frontPaths);
		// Both lists are sorted separately; each back path shares its front path's name up to the
		// _1/_2 suffix.
		Collections.sort(backPaths);
		
		// Reverses both lists: [a, b, c] is copied backwards into temporary lists while emptying
		// the originals, then copied back as [c, b, a].
		List localfrontlist = new ArrayList();
		List localbacklist = new ArrayList();
		int numberOfImages = frontPaths.size();
		
		for (int j = numberOfImages-1; j>=0; j--) {
			localfrontlist.add(frontPaths.get(j));
			localbacklist.add(backPaths.get(j));
			frontPaths.remove(j);
			backPaths.remove(j);
		}
		
		for (int j = 0; j<numberOfImages; j++) {
			frontPaths.add(localfrontlist.get(j));
			backPaths.add(localbacklist.get(j));
		}
		
		counterText.setText("0" + " / " + imageCount);
		
		// The caller may pass a start position as the string extra "index".
		Bundle extras = getIntent().getExtras();
		int in = -1;
		// start index handed over by the caller
		if(extras != null ){
			in = Integer.parseInt(extras.getString("index"));
		}
		
		if (imageCount > 0) {
			
			imageSeekBar.setMax(imageCount-1);
			imageSeekBar.setProgress(0);
			
			// A jump starts one before the given position, clamped at 0: "3" gives index 2, while
			// "1" or "0" gives 0. Input stays locked until finishFlip.
			if (in >= 0) {
				swipeDirection = 0;
				lastDirection = 0;
				index = in-1;
				if (index <= 0) {
					index = 0;
				}
				progressWrapper1.setVisibility(RelativeLayout.VISIBLE);
				progressWrapper2.setVisibility(RelativeLayout.VISIBLE);
				progressWrapper3.setVisibility(RelativeLayout.VISIBLE);
				progressWrapper4.setVisibility(RelativeLayout.VISIBLE);
				inputLocked = true;
				// With index above 0 the first load must also fetch the previous pair, so the
				// initial-load branch is skipped.
				if (index > 0) preloadSkipped = true;
			}
		
			// Help appears only with more than one image, since a single image cannot be swiped.
			if ((showHelp) && (imageCount > 1)) {
				LayoutInflater factory = getLayoutInflater();
				factory.inflate(R.layout.alert_decoration, (ViewGroup) this.getCurrentFocus());
				
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("hi there!");
				alertDialog.setMessage("TAB to turn the image around or SWIPE to go to the next image");
				alertDialog.setButton2("ok", new NoOpClickListener());
				alertDialog.setButton3("never show again", new DisableGalleryHelpListener(this));
				alertDialog.show();
			}
				
			loadCurrentImages();
			
		} else {
			// With no pairs there is nothing to show, so the user returns to BtC.
			Toast t = Toast.makeText(this, "no images in the gallery yet", Toast.LENGTH_SHORT);
			t.show();
			Context context1 = getApplicationContext();
			Intent intent = new Intent(context1, BtC.class);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_upload, menu);
		return true;
	}
	
	/**
	 * Tears down the uploadRoot tree after the base teardown and then asks the runtime to collect
	 * garbage.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		View viewRoot = findViewById(R.id.uploadRoot);

		recycleViewTree(viewRoot);
		
		System.gc();
	}

	/**
	 * Hands the visible pair to a sharing screen; the paths come from whichever set currentView
	 * names.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		String motif = "";
		String back = "";
		
		if (currentView == "View1") {
			motif = view1FrontPath;
			back = view1BackPath;
		}
		
		if (currentView == "View2") {
			motif = view2FrontPath;
			back = view2BackPath;
		}
		
		switch (item.getItemId()) {
		// This option finishes the viewer after opening ShareActivity; the photo option below
		// keeps it open.
		case R.id.menu_duo:
			Bundle b = new Bundle();
			b.putString ("motif", motif);
			b.putString ("back", back);
			b.putString ("reset", "do_not_reset");
			b.putString ("imageStamp", "");
			
			Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			FlipViewerActivity.this.finish();
			return true;
		case R.id.menu_photo:
			Bundle b2 = new Bundle();
			b2.putString ("motif", motif);
			b2.putString ("back", back);
			b2.putString ("reset", "do_not_reset");
			b2.putString ("imageStamp", "");
			
			Intent intent2 = new Intent(getApplicationContext(), PhotoShareActivity.class);
			intent2.putExtras(b2);
			startActivity(intent2);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}	    
	} 

	/**
	 * Records tracker action 4 and releases both sound players; they are recreated in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ActionTracker ta = new ActionTracker(this);
		ta.track(4);
		
		// changeSound is null if creation failed, and the catch keeps the pause going in that
		// case.
		try {
			if (flipSound != null) flipSound.release();
			changeSound.release();
		} catch (Exception e) {
			
		}
		
		if (receiverRegistered) {
			unregisterReceiver(progressReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Ignored while a slide is running. During a seek load, progress is forced back to
	 * seekProgress, which also undoes the setProgress call in loadCurrentImages; otherwise the
	 * counter follows the thumb, with progress 0 showing the full count.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!busy) {
			if (seeking) {
				imageSeekBar.setProgress(seekProgress);
			} else {
				seekProgress = progress;
				counterText.setText(String.valueOf(imageCount-progress) + " / " + imageCount);
			}
		}
	}

	/**
	 * Recreates the sound players, records tracker action 3 and registers the receiver for the
	 * listed actions once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			flipSound = MediaPlayer.create(this, R.raw.flip);
			changeSound = MediaPlayer.create(this, R.raw.change);
		} catch (Exception e) {
			
		}
		
		ActionTracker ta = new ActionTracker(this);
		ta.track(3);
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("manyUploadErrors");
		intentFilter.addAction("start email client in EmailActivity");
		intentFilter.addAction("own server start");
		intentFilter.addAction("own server success");
		intentFilter.addAction("own server failure");
		intentFilter.addAction("2sidez server is down");
		intentFilter.addAction("notify bytes");
		intentFilter.addAction("facebook success");
		intentFilter.addAction("facebook failure");
		intentFilter.addAction("facebook start");
		intentFilter.addAction("tumblr success");
		intentFilter.addAction("tumblr failure");
		intentFilter.addAction("tumblr start");
		intentFilter.addAction("twitter success");
		intentFilter.addAction("twitter failure");
		intentFilter.addAction("twitter start");
		intentFilter.addAction("tumblr failure");
		intentFilter.addAction("the service has been quit");

		// The flag prevents a second registration if onResume runs again without onPause.
		if (!receiverRegistered) {
			
			registerReceiver(progressReceiver, intentFilter, null, handler);
			receiverRegistered = true;
		}
		
	}

	/**
	 * Opens the analytics sessions that onStop closes.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * On release, jumps to the chosen position: directions reset to forward, refreshPending makes
	 * finishFlip repaint the visible set, and input stays locked until it finishes.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!busy && (imageCount>0) && !seeking) {
			seeking = true;
			swipeDirection = 0;
			lastDirection = 0;
			index = seekProgress;
			// Without this, finishFlip would swap sides as after a slide and show the wrong set.
			refreshPending = true;
			progressWrapper1.setVisibility(RelativeLayout.VISIBLE);
			progressWrapper2.setVisibility(RelativeLayout.VISIBLE);
			progressWrapper3.setVisibility(RelativeLayout.VISIBLE);
			progressWrapper4.setVisibility(RelativeLayout.VISIBLE);
			inputLocked = true;
			loadCurrentImages();
		}
	}
	
}
