/*
 * Fetches the signup page in the background so that the shared HTTP client's cookie store picks up
 * a csrftoken cookie, and copies that cookie's value into the sign-in activity. Back on the UI
 * thread it either reports the server as down, or shows the progress view and starts a SignupTask.
 * The token-received flag set here is the only thing onPostExecute checks, so the signup step runs
 * only after a csrftoken cookie was found.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.calralix.the.camera.SigninActivity;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;

public final class CsrfTokenTask extends AsyncTask<Object, Integer, Object> {
	
	/**
	 * The activity being used
	 */
	private SigninActivity signinActivity;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity that spawned this task
	 */
	public CsrfTokenTask(final SigninActivity inputActivity) {
		
		signinActivity = inputActivity;
		
	}
	
	/**
	 * The handler for fetching the CSRF token
	 * 
	 * @return null
	 */
	private Bitmap fetchCsrfToken() {
		
		HttpGet getCsrf = new HttpGet(SigninActivity.getSignupUrl());
		
		try {
			
		HttpEntity entity = SigninActivity.getHttpClient().execute(getCsrf).getEntity();
		
		// With debugging on, the body is read into a string that is then discarded.
		if (SigninActivity.isDebugEnabled(signinActivity)) {
			
			EntityUtils.toString(entity);
			
		}
		
        List<Cookie> cookies = SigninActivity.getHttpClient().getCookieStore().getCookies();
        // The loop scans every stored cookie rather than stopping at the first match, so if two
        // csrftoken cookies exist, the later one in the list is the value kept.
        for (int i = 0; i < cookies.size(); i++) {
        	
        	if (cookies.get(i).getName().equals("csrftoken")) {
        		
        		SigninActivity.setCsrfToken(signinActivity, cookies.get(i).getValue());
        		SigninActivity.setCsrfTokenReceived(signinActivity);
        		
        	}
        	
        }
        
		} catch (ClientProtocolException ex) {	
			
			ex.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
		return null;
		
    }
	
	@Override
	protected Object doInBackground(final Object... params) {
		
		return fetchCsrfToken();
		
    }
	
	@Override
    protected void onPostExecute(final Object result) {
		
		// A network exception, or a response that set no csrftoken cookie, leaves the received
		// flag unset and leads here.
		if (!SigninActivity.isCsrfTokenReceived(signinActivity)) {
			
			signinActivity.showServerDown();
			
		}
		
		else {
			
			SigninActivity.getProgressWrapper(signinActivity).setVisibility(View.VISIBLE);
			new SignupTask(signinActivity).execute();
			
		}
		
    }
	
	@Override
    protected void onPreExecute() {}
	
}
