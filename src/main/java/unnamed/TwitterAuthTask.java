/*
 * Exchanges the stored Twitter request token and the verifier for an access token in the
 * background, and keeps the resulting token and secret on the share activity. Then, on the UI
 * thread, it clears the restored flag and saves whatever pair the activity now holds to
 * preferences. setVerifier has to be called before execute, since the exchange reads the verifier
 * field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calralix.the.camera.ShareActivity;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public final class TwitterAuthTask extends AsyncTask<Object, Integer, Object> {
	
	/**
	 * The activity being used
	 */
	ShareActivity shareActivity;
	
	/**
	 * The verifier
	 */
	private String verifier = "";

	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity being used
	 */
	public TwitterAuthTask(final ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	/**
	 * The handler for fetching the Twitter Access Token
	 * 
	 * @return Null
	 */
	private Bitmap fetchAccessToken() {
		
		try {
			
			AccessToken accessToken = ShareActivity.getTwitter(shareActivity).getOAuthAccessToken(ShareActivity.getTwitterRequestToken(shareActivity), verifier);
			
			if (accessToken != null) {
				
				String token = accessToken.getToken();
				String secret = accessToken.getTokenSecret();
				
				ShareActivity.setTwitterToken(shareActivity, token);
				ShareActivity.setTwitterTokenSecret(shareActivity, secret);
				
				// Posted with runOnUiThread because this runs inside doInBackground.
				shareActivity.runOnUiThread(new TwitterLoginSuccessToast(this));
				
			}
			
			else {
				
				// A null access token clears both values, so onPostExecute then saves nulls.
				ShareActivity.setTwitterToken(shareActivity, null);
				ShareActivity.setTwitterTokenSecret(shareActivity, null);
				
			}
			
		} catch (TwitterException e) {
			
			// On a TwitterException the activity's token pair is left unchanged, so onPostExecute
			// saves the previous values again.
			e.printStackTrace();
			
		}
			
		return null;
		
    }
	
	/**
	 * Set the verifier
	 * 
	 * @param inputVerifier The verifier parameter
	 */
	public void setVerifier(final String inputVerifier) {
		
		verifier = inputVerifier;
		
	}
	
	@Override
	protected Object doInBackground(final Object... params) {
		
		return fetchAccessToken();
		
    }
	
	@Override
    protected void onPostExecute(final Object unused) {
		
		ShareActivity.setRestored(shareActivity, false);
		
		// This runs after the background step, so it stores the new pair, nulls, or the unchanged
		// old pair, depending on how the exchange ended.
		ShareActivity.saveStringPref(shareActivity, "twitter_access_token", ShareActivity.getTwitterToken(shareActivity));
		ShareActivity.saveStringPref(shareActivity, "twitter_access_token_secret", ShareActivity.getTwitterTokenSecret(shareActivity));
		
    }
	
	@Override
    protected void onPreExecute() {}
	
}
