/*
 * Requests the "me" graph data in the background. On the UI thread it then cuts a few fields out
 * of the raw response text by string search and stores them in the upload store as one
 * dash-separated record ending in a semicolon. profileData is the only state shared by the two
 * steps: the background step writes it and onPostExecute reads it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calralix.the.camera.ShareActivity;

import java.io.IOException;
import java.net.MalformedURLException;

public final class FacebookProfileTask extends AsyncTask<Object, Integer, Object> {
	
	/**
	 * The activity that spawned this task
	 */
	private ShareActivity shareActivity;
	
	/**
	 * The raw data returned in string form
	 */
	private String profileData = "";

	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity that spawned this task
	 */
	public FacebookProfileTask(ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	/**
	 * The handler for fetching the Facebook profile
	 * 
	 * @return null
	 */
	private Bitmap fetchProfile() {
		
		try {
			
				Bundle params = new Bundle();
				// On an exception profileData keeps its initial empty value, which onPostExecute
				// treats as no profile.
				profileData = ShareActivity.getFacebook(shareActivity).request("me", params);
				
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
				
			e.printStackTrace();
			
		}
		
		return null;
		
	}
	
	@Override
	protected Object doInBackground(final Object... params) {
		
		return fetchProfile();
		
    }
	
	@Override
    protected void onPostExecute(final Object result) {
		
		String id = "";
		String location = "";
		String bd = "";
		String work = "";
		String education = "";
		
		// a failed request leaves no profile; nothing is stored, so it is fetched again
		if (profileData.length() == 0) return;
		
		String temp;
		
		
		
		//get the data we're interested in
		
		if (profileData.contains("{\"id\":\"")) try {
		
			// The key {"id":" is 7 characters, so adding 7 to its index starts right after the
			// value's opening quote; the next quote-comma ends it, so for {"id":"42","name":...
			// the id becomes 42.
			temp = profileData.substring(profileData.indexOf("{\"id\":\"") + 7, profileData.length());
			
			// If no quote-comma follows, indexOf gives -1 and substring throws; the empty catch
			// then leaves the field as an empty string, and the same holds for every field below.
			temp = temp.substring(0, temp.indexOf("\","));
		
			id = temp;
			
		} catch (Exception ex) {}
		
		if (profileData.contains("\"location\":")) try {
			
			// Offsets here are counted from the start of the key: "location": is 11 characters, so
			// adding 18 skips a further 7 characters past the key before the value is read.
			temp = profileData.substring(profileData.indexOf("\"location\":") + 18, profileData.length());
			
			temp = temp.substring(0, temp.indexOf("\","));
		
			location = temp;
			
		} catch (Exception ex) {}
		
		if (profileData.contains("\"birthday\":")) try {
			
			// "birthday": is 11 characters, so adding 12 skips the key plus one more character,
			// the opening quote when the value is a string.
			temp = profileData.substring(profileData.indexOf("\"birthday\":") + 12, profileData.length());
			
			temp = temp.substring(0, temp.indexOf("\","));
		
			bd = temp;
			
		} catch (Exception ex) {}
		
		if (profileData.contains("\"employer\":")) try {
			
			temp = profileData.substring(profileData.indexOf("\"employer\":") + 18, profileData.length());
			
			temp = temp.substring(0, temp.indexOf("\","));
		
			work = temp;
			
		} catch (Exception ex) {}
		
		
		if (profileData.contains("\"concentration\":")) try {
			
			temp = profileData.substring(profileData.indexOf("\"concentration\":") + 24, profileData.length());
			
			temp = temp.substring(0, temp.indexOf("\","));
		
			education = temp;
			
		} catch (Exception ex) {}
		
		
		//#idpart#-#birthday#-#location#-#employer#-#concentration#;
		String user = id + "-" + bd + "-" + location + "-" + work + "-" + education + ";";
		
		try {
			
			// Fields that were not found stay empty, so an id of 42 with only a birthday of x is
			// stored as "42-x---;"; an exception from the store is ignored.
			ShareActivity.getUploadStore(shareActivity).setFbDataPref(user);
			
		} catch (Exception ex) {}
		
    }
	
	
	@Override
    protected void onPreExecute() {}
	
}
