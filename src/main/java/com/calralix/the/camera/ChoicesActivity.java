/*
 * Shows a full-screen choice between two sharing paths and passes the "motif" and "back" extras it
 * was started with on to PhotoShareActivity or ShareActivity. Cancel, the on-screen back button
 * and the system back key all start BtC and finish this activity. Of these three, only the back
 * button records a tracker event first. onCreate must fill the fields before any click, because
 * onClick forwards whatever they hold.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import unnamed.ActionTracker;

public class ChoicesActivity extends Activity implements View.OnClickListener{

	private ImageButton backButton = null;
	private ImageButton photoButton = null;
	private ImageButton duoButton = null;
	/**
	 * Nothing in this class assigns imageStamp, so the duo path forwards its initial value.
	 */
	private String imageStamp = "";
	/**
	 * backScreen and motif are filled from the "back" and "motif" extras in onCreate. They stay ""
	 * when there are no extras, and become null if a key is absent.
	 */
	private String backScreen = "";
	private String motif = "";
	private Button cancelButton = null;
	
	@Override
	public void onBackPressed() {
		      
		// Finishing after the start drops this screen from the back stack, so leaving BtC does not
		// return here.
		Intent nextScreen = new Intent(getApplicationContext(), BtC.class);
		startActivity(nextScreen);
		finish(); 
	}
	
	@Override
	public void onClick(View view){
	    switch (view.getId()) {
	    case R.id.buttonPhoto:
	    	
	    	Bundle bundlePhoto = new Bundle();
			
	    	bundlePhoto.putString("motif", motif);
	    	bundlePhoto.putString("back", backScreen);
	    	// Both share screens get "reset" as "do_not_reset". The photo path sends an empty
	    	// "imageStamp" literal rather than the field.
	    	bundlePhoto.putString("reset", "do_not_reset");
	    	bundlePhoto.putString("imageStamp", "");
	    	
	    	Intent nextScreenPhotoShare = new Intent(getApplicationContext(), PhotoShareActivity.class);
	    	nextScreenPhotoShare.putExtras(bundlePhoto);
	    	// This activity is not finished here, so backing out of the share screen lands on this
	    	// one again.
	    	startActivity(nextScreenPhotoShare);
	    	break;
	    	
	    case R.id.buttonDuo:
	    	
	    	//open the ShareActivity:
			Bundle bundle = new Bundle();
			
			bundle.putString("motif", motif);
			bundle.putString("back", backScreen);
			bundle.putString("imageStamp", imageStamp);
			bundle.putString("reset", "do_not_reset");
			
			Intent nextScreenShare = new Intent(getApplicationContext(), ShareActivity.class);
			nextScreenShare.putExtras(bundle);
			startActivity(nextScreenShare);
	    
	    	break;
	    	
	    case R.id.choicesCancel:
	    	
	    	Intent nextScreenCancels = new Intent(getApplicationContext(), BtC.class);
			startActivity(nextScreenCancels);
			finish();    	
	    
			break;
	    	
	    case R.id.backButtonChoices:
	    	
	    	ActionTracker actionTrackerChoicesBack = new ActionTracker(ChoicesActivity.this);
	    	// Only this exit records tracker event 7; cancel and the system back key leave without
	    	// tracking.
	    	actionTrackerChoicesBack.track(7);
	    	
	    	Intent nextScreenChoicesBack = new Intent(getApplicationContext(), BtC.class);
	    	startActivity(nextScreenChoicesBack);
			finish();
	    	break;
	    }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choices);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //this code hides the notification bar of the operating system
        
        Bundle extras = getIntent().getExtras();
		// With no extras, both fields keep their "" defaults, and the share screens receive empty
		// strings.
		if(extras != null)
		{
			backScreen = extras.getString("back");
			motif = extras.getString("motif");
		}
		
		backButton = (ImageButton)findViewById(R.id.backButtonChoices);
		backButton.setOnClickListener(this);
		
	    photoButton = (ImageButton)findViewById(R.id.buttonPhoto);
	    photoButton.setOnClickListener(this);
		
	    duoButton = (ImageButton)findViewById(R.id.buttonDuo);
	    duoButton.setOnClickListener(this);
	    
	    cancelButton = (Button)findViewById(R.id.choicesCancel);
	    cancelButton.setOnClickListener(this);
			
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_choices, menu);
		// Returning true lets the menu inflated from activity_choices be displayed.
		return true;
	}
	
	

}
