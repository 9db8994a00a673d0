/*
 * Posts the login form from StartActivity to its server url on a background thread. It copies the
 * sessionid and csrftoken cookies into the activity and preferences, then posts a success or
 * failure runnable depending on the reply. The request object is stored on the activity, so it can
 * be aborted from outside and checked here afterwards. onPostExecute hides the progress layout and
 * switches to offline mode only when the post failed without being aborted.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.calralix.the.camera.StartActivity;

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

public final class StartLoginTask extends AsyncTask
{
	/**
	 * Package-private so StartLoginSuccessRunnable can reach the activity.
	 */
	StartActivity activity;
	/**
	 * Set only when the post throws. A plain wrong-password reply leaves it false.
	 */
	private boolean failed = false;

	public StartLoginTask(StartActivity activityRef)
	{
		super();
		
		this.activity = activityRef;
	}
	
	protected final void onPreExecute()
	{
		
	}
	
	protected final void onPostExecute(Object result)
	{
		// Hidden on every outcome. For example, a rejected login aborts the request but leaves
		// failed false, so it only hides this layout.
		StartActivity.getProgressLayout(this.activity).setVisibility(LinearLayout.GONE);
		// the server could not be reached: offline mode, as when the session check fails (not after an abort at pause)
		if(this.failed && !StartActivity.getLoginRequest(this.activity).isAborted())
			this.activity.enterOfflineMode();
	}
	
	private Bitmap login()
	{
		// A new request is stored on the activity for each login, and every later step reads it
		// back from there.
		StartActivity.setLoginRequest(this.activity, new HttpPost(StartActivity.getServerUrl(this.activity)));
		try
		{
			List<NameValuePair> nameValuePairs;
        	// The initial capacity of 2 only sizes the list. It grows to hold all six fields.
        	nameValuePairs = new ArrayList<NameValuePair>(2);
        	nameValuePairs.add(new BasicNameValuePair("username", StartActivity.getUsername(this.activity)));
        	nameValuePairs.add(new BasicNameValuePair("password", StartActivity.getPassword(this.activity)));
        	nameValuePairs.add(new BasicNameValuePair("csrfmiddlewaretoken", StartActivity.getCsrfToken(this.activity)));
        	nameValuePairs.add(new BasicNameValuePair("sessionid", StartActivity.getSessionId(this.activity)));
        	nameValuePairs.add(new BasicNameValuePair("this_is_the_login_form", "1"));
        	nameValuePairs.add(new BasicNameValuePair("next", "/admin/"));
        	StartActivity.getLoginRequest(this.activity).setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	HttpResponse response = StartActivity.getHttpClient().execute(StartActivity.getLoginRequest(this.activity));
        	String out = EntityUtils.toString(response.getEntity());
        	
        	// Scans the shared client's cookie store, which can also hold cookies from earlier
        	// requests.
        	List<Cookie> list = StartActivity.getHttpClient().getCookieStore().getCookies();
        	for (int i = 0; i < list.size(); i++)
        	{
        		if(list.get(i).getName().equals("sessionid"))
        		{
        			StartActivity.setSessionId(this.activity, list.get(i).getValue());
        			StartActivity.savePreference(this.activity, "sessionid_name", list.get(i).getName());
            		StartActivity.savePreference(this.activity, "sessionid_value",  list.get(i).getValue());
            		StartActivity.savePreference(this.activity, "sessionid_domain",  list.get(i).getDomain());
            		StartActivity.savePreference(this.activity, "sessionid_path",  list.get(i).getPath());
        		}
        		if(list.get(i).getName().equals("csrftoken"))
        		{
        			StartActivity.savePreference(this.activity, "csrf_name", list.get(i).getName());
            		StartActivity.savePreference(this.activity, "csrf_value", list.get(i).getValue());
            		StartActivity.savePreference(this.activity, "csrf_domain", list.get(i).getDomain());
            		StartActivity.savePreference(this.activity, "csrf_path", list.get(i).getPath());
        		}
        	}
        	
        	// Any reply containing "true" counts as success. Every other reply goes to
        	// LoginFailureRunnable.
        	if(out.contains("true"))
        	{
        		this.activity.runOnUiThread(new StartLoginSuccessRunnable(this));
        	}
        	else
        	{
        		// The failure runnable is posted before the abort. Any exception from abort is
        		// ignored.
        		this.activity.runOnUiThread(new LoginFailureRunnable(this));
            	try
            	{
            		StartActivity.getLoginRequest(this.activity).abort();
            	}
            	catch(Exception e){}
        	}
		}
		catch(ClientProtocolException e){ this.failed = true; }
		catch(IOException e){ this.failed = true; }
		
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// The null from login is passed on unchanged to onPostExecute, which ignores it.
		return login();
	}
}
