/*
 * Finishes a Tumblr OAuth sign-in in the background. It trades the verifier for an access token
 * and saves the token and secret both on the share activity and in preferences. It then fetches
 * the user's info and stores the first blog's host in the upload store. Because everything runs
 * inside doInBackground and there is no onPostExecute, the outcome is reported by posting a toast
 * runnable to the UI thread. setVerifier must be called before execute, or the exchange uses the
 * empty default verifier.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.calralix.the.camera.ShareActivity;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TumblrAuthTask extends AsyncTask<Object, Integer, Object> {
	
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
	 * @param inputActivity The activity that spawned this task
	 */
	public TumblrAuthTask(final ShareActivity inputActivity) {
		
		shareActivity = inputActivity;
		
	}
	
	/**
	 * The handler for authenticating over OAuth
	 * 
	 * @return A string indicating that the task has been executed
	 */
	private String authenticate() {
		
		boolean success = false;
		
		try {
			
			// Any of the four OAuth exceptions leaves success false and sends control to the
			// failure branch, which clears the saved token preferences.
			ShareActivity.getTumblrProvider(shareActivity).retrieveAccessToken(ShareActivity.getTumblrConsumer(shareActivity), verifier);
			success = true;
			
		} catch (OAuthMessageSignerException e) {
			
			e.printStackTrace();
			
		} catch (OAuthNotAuthorizedException e) {
			
			e.printStackTrace();
			
		} catch (OAuthExpectationFailedException e) {
			
			e.printStackTrace();
			
		} catch (OAuthCommunicationException e) {
			
			e.printStackTrace();
			
		}
		
		if (success) {
			
			ShareActivity.setTumblrToken(shareActivity, ShareActivity.getTumblrConsumer(shareActivity).getToken());
			ShareActivity.setTumblrTokenSecret(shareActivity, ShareActivity.getTumblrConsumer(shareActivity).getTokenSecret());
		
			ShareActivity.saveStringPref(shareActivity, "tumblr_access_token", ShareActivity.getTumblrToken(shareActivity));
			ShareActivity.saveStringPref(shareActivity, "tumblr_access_token_secret", ShareActivity.getTumblrTokenSecret(shareActivity));
			
			// The consumer is given the new token pair so that the sign call below signs the
			// user-info request with it.
			ShareActivity.getTumblrConsumer(shareActivity).setTokenWithSecret(ShareActivity.getTumblrToken(shareActivity), ShareActivity.getTumblrTokenSecret(shareActivity));
		
			HttpGet hget = new HttpGet("https://api.tumblr.com/v2/user/info");
			
			try {
				
				// Signing failures are ignored; the request is still sent, and the parse step
				// decides the outcome.
				ShareActivity.getTumblrConsumer(shareActivity).sign(hget);
				
			} catch (OAuthMessageSignerException e) {
				
			} catch (OAuthExpectationFailedException e) {
				
			} catch (OAuthCommunicationException e) {
				
			}
			
			DefaultHttpClient hclient = new DefaultHttpClient();
			HttpResponse hres = null;
			
			try {
			
				// If the request throws, hres stays null and the body stays empty.
				hres = hclient.execute(hget);
				
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			
			String content = "";
			
			try {
				
				// no response (request failed): content stays empty, which the parse below reports as a failed login
				if (hres != null) content = EntityUtils.toString(hres.getEntity());
				
			} catch (ParseException e) {

			} catch (IOException e) {

			}
	
			// This store update runs before the parse, so it happens whether or not the blog
			// lookup succeeds.
			ShareActivity.getUploadStore(shareActivity).setBothPath(ShareActivity.getMotifPath(shareActivity), ShareActivity.getBothPath(shareActivity));
			
			//parse the response
			JSONObject jobj;
			
			try {
				
				jobj = new JSONObject(content);
				// An empty or non-JSON body, a missing key, or an empty blogs array each throws
				// JSONException and reaches the failure catch.
				JSONArray blogs = jobj.getJSONObject("response").getJSONObject("user").getJSONArray("blogs");
				JSONObject blog = blogs.getJSONObject(0);
				String blogName = blog.getString("url");
				blogName = blogName.substring(blogName.indexOf("://") + 3, blogName.length());
				
				if (ShareActivity.isDebugEnabled()) {
					
					Log.i("ShareActivity", "Blogname: " + blogName);
					
				}
				
				try {
				
					ShareActivity.getUploadStore(shareActivity).setBlogName(blogName);
					
				} catch (Exception ex) {}
				
				// Posted with runOnUiThread because this code runs on the background thread.
				shareActivity.runOnUiThread(new TumblrLoginSuccessToast(this));
				
			} catch (JSONException e1) {

				e1.printStackTrace();
				
				ShareActivity.saveStringPref(shareActivity, "tumblr_access_token", null);
				ShareActivity.saveStringPref(shareActivity, "tumblr_access_token_secret", null);
				
				shareActivity.runOnUiThread(new TumblrLoginFailureToast(this));
				
			}
			
		}
		
		else {
			
			ShareActivity.saveStringPref(shareActivity, "tumblr_access_token", null);
			ShareActivity.saveStringPref(shareActivity, "tumblr_access_token_secret", null);
			
			shareActivity.runOnUiThread(new TumblrLoginFailureToast(this));
			
		}
		
		// Always reached, so the share flag raised when Tumblr was ticked is lowered on both
		// success and failure.
		ShareActivity.setShareFlag(shareActivity, false);
		
		return "Executed";
		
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
		
		return authenticate();
		
    }
	
	@Override
    protected void onPreExecute() {}
	
}
