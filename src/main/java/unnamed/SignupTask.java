/*
 * Posts the sign-up form from SigninActivity to the sign-up url on a background thread. It then
 * copies the sessionid and csrftoken cookies from the shared client into the activity and
 * preferences, and picks a result runnable by the reply text. The posted runnables read the
 * activity through the package-private signinActivity field. onPostExecute hides the progress view
 * and, only when the post itself failed, shows the server-down screen.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.calralix.the.camera.SigninActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class SignupTask extends AsyncTask<Object, Integer, Object> {
	
	/**
	 * The activity being used
	 */
	SigninActivity signinActivity;
	
	/**
	 * Set when the form could not be posted
	 */
	private boolean failed = false;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity being used
	 */
	public SignupTask(final SigninActivity inputActivity) {
		
		signinActivity = inputActivity;
		
	}
	
	/**
	 * The handler for posting the sign-up form
	 * 
	 * @return null
	 */
	private Bitmap signup() {
		
		// A new post is built for each sign-up. Unlike the login task, it is not stored on the
		// activity.
		HttpPost postLogin = new HttpPost(SigninActivity.getSignupUrl());
		
		try {
			
			// The initial capacity of 2 only sizes the list. It grows to hold all seven fields.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
			nvps.add(new BasicNameValuePair("username", SigninActivity.getUsernameValue(signinActivity)));
		    nvps.add(new BasicNameValuePair("password", SigninActivity.getPasswordValue(signinActivity)));
		    nvps.add(new BasicNameValuePair("csrfmiddlewaretoken", SigninActivity.getCsrfToken(signinActivity)));
		    nvps.add(new BasicNameValuePair("sessionid", SigninActivity.getSessionId(signinActivity)));
		    nvps.add(new BasicNameValuePair("this_is_the_login_form", "1"));
		    nvps.add(new BasicNameValuePair("next", "/admin/"));
		    nvps.add(new BasicNameValuePair("email", SigninActivity.getEmailValue(signinActivity)));
		    postLogin.setEntity(new UrlEncodedFormEntity(nvps));
			
		    // Uses the client shared through SigninActivity, so its cookie store also keeps
		    // cookies from earlier requests.
		    HttpResponse hresp = SigninActivity.getHttpClient().execute(postLogin);
		
			String response = EntityUtils.toString(hresp.getEntity());
		
	        // Every stored cookie is scanned. If the store holds more than one with the same name,
	        // the last one wins.
	        List<Cookie> cookies = SigninActivity.getHttpClient().getCookieStore().getCookies();
	        
	        for (int i = 0; i < cookies.size(); i++) {
	        	
	        	if (cookies.get(i).getName().equals("sessionid")) {
	        		
	        		// The session id is set on the activity before either runnable is posted, so
	        		// the success runnable saves the new value.
	        		SigninActivity.setSessionId(signinActivity, cookies.get(i).getValue());
	        		SigninActivity.savePreferenceFor(signinActivity, "sessionid_name", cookies.get(i).getName());
	        		SigninActivity.savePreferenceFor(signinActivity, "sessionid_value", cookies.get(i).getValue());
	        		SigninActivity.savePreferenceFor(signinActivity, "sessionid_domain", cookies.get(i).getDomain());
	        		SigninActivity.savePreferenceFor(signinActivity, "sessionid_path", cookies.get(i).getPath());
	        		
	        	}
	        	
	        	// The csrftoken cookie goes only to preferences. The activity's own CSRF token is
	        	// left unchanged.
	        	if (cookies.get(i).getName().equals("csrftoken")) {
	        		
	        		SigninActivity.savePreferenceFor(signinActivity, "csrf_name", cookies.get(i).getName());
	        		SigninActivity.savePreferenceFor(signinActivity, "csrf_value", cookies.get(i).getValue());
	        		SigninActivity.savePreferenceFor(signinActivity, "csrf_domain", cookies.get(i).getDomain());
	        		SigninActivity.savePreferenceFor(signinActivity, "csrf_path", cookies.get(i).getPath());
	        		
	        	}
	        	
	        }
			
			// The reply is checked only for the substring "invalid". For example, a reply
			// containing "invalid username" takes the name-taken path, and any other text counts
			// as success.
			if (!response.contains("invalid")) {
			
				//save logged in user, pwd
				signinActivity.runOnUiThread(new SignupSuccessRunnable(this));
				
			}
			
			else {
				
				signinActivity.runOnUiThread(new SignupNameTakenRunnable(this));
				
			}
			
		} catch (ClientProtocolException ex) { failed = true; } catch (IOException ex) { failed = true; }
		
		// Always null. The Bitmap return type carries no image.
		return null;
		
    }
	
	@Override
	protected Object doInBackground(final Object... params) {
		
		return signup();
		
    }
	
	@Override
    protected void onPostExecute(final Object result) {

		// The progress view is hidden on every outcome, including failure.
		SigninActivity.getProgressWrapper(signinActivity).setVisibility(View.GONE);
		
		if (failed) signinActivity.showServerDown();
        
    }
	
	@Override
    protected void onPreExecute() {}
	
}
