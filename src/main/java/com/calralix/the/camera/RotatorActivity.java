/*
 * Lets the user turn a captured front/back image pair in quarter turns, then saves both files
 * turned and hands off to UploadActivity. onCreate derives both file paths from the name extra,
 * decodes the front image, shows a one-fifth-size preview and sizes the layout from the screen
 * height. The rotate button turns only the preview and accumulates the angle in rotation. The save
 * button blocks further clicks, shows a dialog and starts RotateAndSaveThread, while rotateAndSave
 * applies the accumulated angle to both full-size files, adds it to the stored orientation and
 * moves on. While the activity is resumed, a ProgressBroadcastReceiver bound to the progress bar
 * reports upload broadcasts.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileOutputStream;

import unnamed.RotateAndSaveThread;
import unnamed.ServerConfig;

public class RotatorActivity extends Activity implements View.OnClickListener {
	

	/**
	 * Base path from the launching intent. The front and back files are this value plus _1.jpg and
	 * _2.jpg.
	 */
	private String name=null;	
	private String backImagePath = null;
	private String frontImagePath = null;	
	private String imageStamp=null;	
	private RelativeLayout menuBar = null;	
	private RelativeLayout placeImageLayout = null;
	private RelativeLayout bottomBackground = null;	
	private RelativeLayout polaroidHelper = null;
	/**
	 * Set once saving starts; while it is true, onClick ignores every button. It is not cleared,
	 * because rotateAndSave finishes the activity.
	 */
	private boolean rotating = false;
	/**
	 * Guards register and unregister, so onResume never registers twice and onPause only
	 * unregisters a receiver that is registered.
	 */
	private boolean receiverRegistered = false;
	private Button saveButton = null;
	private Button uploadButton = null;
	private ImageButton rotateButton = null;	

	/**
	 * Full-size front image from onCreate. rotateAndSave reuses this field, first for the rotated
	 * front and then for the back image.
	 */
	private Bitmap frontBitmap = null;
	/**
	 * One-fifth-size copy used only for display; each rotate click replaces it with a turned copy.
	 */
	private Bitmap previewBitmap = null;	
	private ImageView previewImageView = null;	
	/**
	 * Accumulated clockwise angle in degrees, kept to 0, 90, 180 or 270.
	 */
	private int rotation = 0;
	private ProgressDialog progressDialog = null;	

	private ImageButton hiddenButton = null;
	private ImageButton proceedButton = null;

	/**
	 * Created with the activity on the main thread and passed to registerReceiver, so onReceive
	 * runs on that thread and may touch the progress bar.
	 */
	private final Handler handler = new Handler();

	/**
	 * SharedPreferences key under which the total stored rotation of this image is kept; it
	 * arrives as the imgOrientation extra.
	 */
	private String orientationKey = "";
	private SharedPreferences preferences = null;
	private int photoHeight = 0;
	private int photoWidth = 0;	
	
	private ProgressBar progressBar=null;
	private BroadcastReceiver receiver = null;

	public RotatorActivity() {
		new ServerConfig();
	}
	
	@Override
	public void onBackPressed() {
	    
		// Back leaves without saving: UploadActivity gets the unrotated file paths and the
		// unchanged orientation key.
		Bundle bundle = new Bundle();			
		bundle.putString("name", name);
		bundle.putString("motif", frontImagePath);
		bundle.putString("back", backImagePath);			
		bundle.putString("imageStamp", imageStamp);
		bundle.putString("imgOrientation", orientationKey);
		
		Intent intent = new Intent(getApplicationContext(), UploadActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);			
		finish();
		
		finish();
	
	}

	/**
	 * Recurses depth-first, so children are detached before their parent group clears them. Every
	 * background drawable loses its callback, so it no longer references the view.
	 */
	private void detachViews(View v) {
		// avoid leaking views by releasing background callbacks and removing child views
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			final int len = vg.getChildCount();
			for (int i = 0; i < len; i++) {
				detachViews(vg.getChildAt(i));
			}
			vg.removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Runs after super.onDestroy on the whole tree under the root layout; the System.gc call
		// that follows is only a request to the runtime.
		detachViews(findViewById(R.id.uploadRootRotator));
		
		System.gc();
	
	}

	@Override
	protected void onPause() {

		super.onPause();
		
		if (receiverRegistered ==  true) {
	        unregisterReceiver(receiver);
	        receiverRegistered = false;
	    }
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The filter is rebuilt on each resume, and only these actions reach the receiver, which
		// is registered only while the activity is resumed.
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
		
	    if (receiverRegistered == false) {
	        registerReceiver(receiver, filter, null, handler);
	        receiverRegistered = true;
	    }	    
		
	}

	@Override
	public void onClick(View v) {

		// Clicks are dropped entirely once saving has begun.
		if (rotating == false) {	
			
			switch (v.getId()) {
	
			case R.id.buttonRotator1:
	
				// Example: four clicks go 90, 180, 270 and then 360, which is reset to 0, so the
				// saved angle never reaches a full turn.
				rotation = rotation + 90;		
				if (rotation == 360) {
					rotation = 0;
				}
	
				Matrix matrix = new Matrix();
				// The preview is turned by a fixed 90 each time, compounding on the previous copy,
				// while rotation tracks the total to apply to the full-size files later.
				matrix.postRotate(90);              
	
		        previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);	        
				previewImageView.setImageBitmap(previewBitmap);		
	
				break;
	
			case R.id.buttonRotator2:
				
				// Set before the thread starts, so a second save click cannot start another
				// thread.
				rotating = true;
				progressDialog = new ProgressDialog(RotatorActivity.this);
				// Not cancelable, so the dialog stays on screen until rotateAndSave dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
				progressDialog.setMessage("rotating and saving front/back image");
	
				new RotateAndSaveThread(this).start();
				break;
			case R.id.buttonRotator3:
				// Skips saving: UploadActivity gets no motif or back extras, only the stamp, the
				// name and the orientation key.
				Bundle bundle = new Bundle();
				bundle.putString("imageStamp", imageStamp);
				bundle.putString("name", name);
				bundle.putString("imgOrientation", orientationKey);
				
				Intent intent = new Intent(getApplicationContext(), UploadActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);			
				finish();
				break;
			case R.id.button1Rotator:
				
				// Same hand-off as the upload button, again without the file paths.
				Bundle bundle2 = new Bundle();
				bundle2.putString("imageStamp", imageStamp);
				bundle2.putString("name", name);			
				bundle2.putString("imgOrientation", orientationKey);
				
				Intent intent2 = new Intent(getApplicationContext(), UploadActivity.class);
				intent2.putExtras(bundle2);
				startActivity(intent2);			
				finish();
				break;
			}		
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_rotator);
		
		menuBar = (RelativeLayout) findViewById(R.id.uploadMenuBarRotator);
		placeImageLayout = (RelativeLayout) findViewById(R.id.placeImageHereRotator);
		bottomBackground = (RelativeLayout) findViewById(R.id.uploadBottomBgRotator);
		previewImageView = (ImageView) findViewById(R.id.previewViewFrontRotator);
		rotateButton = (ImageButton) findViewById(R.id.buttonRotator1);		
		rotateButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.buttonRotator2);
		saveButton.setOnClickListener(this);
		uploadButton = (Button) findViewById(R.id.buttonRotator3);
		uploadButton.setOnClickListener(this);
		hiddenButton = (ImageButton) findViewById(R.id.button2Rotator);
		hiddenButton.setVisibility(View.GONE);
		
		proceedButton = (ImageButton) findViewById(R.id.button1Rotator);
		proceedButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);          
		
        receiver = new ProgressBroadcastReceiver(progressBar);		
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
	   
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
	
			name = extras.getString("name");	
	
			// The paths are set only when extras are present; without extras they stay null and no
			// preview is shown.
			backImagePath = name + "_2.jpg";
			frontImagePath = name + "_1.jpg";		
			imageStamp = extras.getString("imageStamp");
			
			orientationKey = extras.getString("imgOrientation");

			frontBitmap = BitmapFactory.decodeFile(frontImagePath);
			// Uses integer division, so a 2048x1536 front image gives a 409x307 preview.
			previewBitmap = Bitmap.createScaledBitmap(frontBitmap, (frontBitmap.getWidth()/5), (frontBitmap.getHeight()/5), false);
		
			previewImageView.setImageBitmap(previewBitmap);
		}
		Display display = getWindowManager().getDefaultDisplay();		
		int height = display.getHeight();
		int width = display.getWidth();	    
	    
	    //28dp Menüleiste:
	    int new_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
	    menuBar.getLayoutParams().height = new_h;
	     
	    polaroidHelper = (RelativeLayout) findViewById(R.id.polaroidHelperWrapperRotator);	    
	   
	    int rel_1_h = 20;
	    
	    int wrapper_bottom_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
	    
	    int bottomBackgroundMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rel_1_h, getResources().getDisplayMetrics());
	    
	    // Worked example at density 1 on an 800x480 screen: new_h is 28, wrapper_bottom_h is 70
	    // and the margin is 20. That makes settingsHeight 800-28-70-80 = 622 and settingsWidth
	    // 460.
	    int settingsHeight = height  - new_h  - wrapper_bottom_h - bottomBackgroundMargins*4;
	    
	    int settingsWidth = width - bottomBackgroundMargins;
	    
	    double settingsHeightBottomPercentage = 0.30;	    
	    // The cast truncates: 622 x 0.30 = 186.6 gives 186 for the bottom area, leaving 436 for
	    // the photo.
	    int settingsHeightBottom = (int) (settingsHeight * settingsHeightBottomPercentage);
	    
	    int settingsHeightTop = settingsHeight - settingsHeightBottom;
	    
	    int polaroidImageMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rel_1_h, getResources().getDisplayMetrics());	    
	    
	    photoHeight =  settingsHeightTop;	   
	    // In the example, the photo area becomes 436 high and 440 wide.
	    photoWidth = settingsWidth - polaroidImageMargins;
	    
	    placeImageLayout.getLayoutParams().height = photoHeight;
	    placeImageLayout.getLayoutParams().width = photoWidth;
	    
	    // Subtracts three margins instead of four, so the wrapper is one margin taller than
	    // settingsHeight: 642 in the example.
	    polaroidHelper.getLayoutParams().height = (height  - new_h  - wrapper_bottom_h - bottomBackgroundMargins*3); 
	    polaroidHelper.getLayoutParams().width = settingsWidth;	
	    
	    bottomBackground.getLayoutParams().height = settingsHeightBottom;
	    
	    Toast.makeText(this, "please note: in 'settings' you can also mirror the front facing camera", Toast.LENGTH_LONG).show();	  
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_rotator, menu);
		return true;
	}
	  @Override
	  public void onStart() {
	    super.onStart();

		// Analytics sessions are paired: started here in onStart and ended in onStop.
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");		
		
	  }

	  @Override
	  public void onStop() {
	    super.onStop();

		  EasyTracker.getInstance().activityStop(this);		
		FlurryAgent.onEndSession(this);		
		
	  }

	/**
	 * Runs the whole save in order: record the new total orientation, rewrite the front file
	 * turned, rewrite the back file turned by the same matrix, then dismiss the dialog and open
	 * UploadActivity with both paths. It dismisses progressDialog, so the save click must have
	 * created and shown that dialog first.
	 */
	public final void rotateAndSave() {

		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		// A missing key reads as empty and counts as 0; a non-numeric stored value makes parseInt
		// throw.
		String tempOrientation =  preferences.getString(orientationKey, "");  
		int tempOrientationInt = 0;
		if (tempOrientation.length() > 0) {
			tempOrientationInt = Integer.parseInt(tempOrientation);
		}
		
		final String key = orientationKey;		
		// The sum is not reduced modulo 360: a stored 270 plus a new 180 is saved as 450.
		final String value = Integer.toString(tempOrientationInt+rotation);
		
		SharedPreferences sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();					
		editor.putString(key, value);
		// commit writes synchronously, so the new value is stored before the images are rewritten.
		editor.commit();		
		
		try {
			FileOutputStream out = new FileOutputStream(frontImagePath);
			// Rotates the full-size image with filtering; the JPEG is then written at quality 100
			// over the original path.
			frontBitmap = Bitmap.createBitmap(frontBitmap, 0, 0, frontBitmap.getWidth(),
					frontBitmap.getHeight(), matrix, true);
			frontBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The back image is decoded fresh from disk into the same field and turned by the same
		// matrix, so both sides end with the same rotation.
		frontBitmap = BitmapFactory.decodeFile(backImagePath);		
		frontBitmap = Bitmap.createBitmap(frontBitmap, 0, 0, frontBitmap.getWidth(),
				frontBitmap.getHeight(), matrix, true);

		try {
			FileOutputStream out = new FileOutputStream(backImagePath);
			frontBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached even when a write fails inside either try block, since those exceptions are only
		// printed.
		progressDialog.dismiss();								
		
		Bundle bundle = new Bundle();
		
		bundle.putString("name", name);
		bundle.putString("motif", frontImagePath);			
		bundle.putString("back", backImagePath);
		bundle.putString("imageStamp", imageStamp);
		bundle.putString("imgOrientation", orientationKey);
		
		Intent intent = new Intent(getApplicationContext(), UploadActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);			
		
		finish();
		
	}
    
}
