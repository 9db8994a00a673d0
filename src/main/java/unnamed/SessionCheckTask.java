/*
 * Makes sure a CSRF token exists before login starts. The background step runs only when no token
 * has been recorded yet. It issues a GET to the server URL, then scans the shared client's cookie
 * store for a cookie named "csrftoken" and saves its value. Back on the UI thread, the outcome
 * picks the next step: with no token the activity enters offline mode, and with a token the
 * progress layout appears and StartLoginTask is launched.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.calralix.the.camera.StartActivity;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;

public final class SessionCheckTask extends AsyncTask
{
	private StartActivity activity;

	public SessionCheckTask(StartActivity activityRef)
	{
		super();
		
		this.activity = activityRef;
	}
	
	protected final void onPreExecute(){}
	
	protected final void onPostExecute(Object result)
	{
		if(!StartActivity.isCsrfTokenReceived(this.activity))
		{
			this.activity.enterOfflineMode();
		}
		else
		{
			StartActivity.getProgressLayout(this.activity).setVisibility(LinearLayout.VISIBLE);
			new StartLoginTask(this.activity).execute();
		}
	}
	
	
	
	private Bitmap fetchCsrfToken()
	{
		if(!StartActivity.isCsrfTokenReceived(this.activity))
		{
			HttpGet getRequest = new HttpGet(StartActivity.getServerUrl(this.activity));
			try
			{
				HttpResponse response = StartActivity.getHttpClient().execute(getRequest);
				HttpEntity entity = response.getEntity();
	        	if(StartActivity.isDebugEnabled(this.activity))
	        	{
	        		// The body is read only when debug is enabled, and the text is discarded.
	        		// Cookies are in the store after execute either way.
	        		EntityUtils.toString(entity);
	        	}
	        	// Scans every cookie in the shared store, not only those from this response. If
	        	// several are named "csrftoken", the last one wins.
	        	List<Cookie> cookies = StartActivity.getHttpClient().getCookieStore().getCookies();
	        	for(int i = 0; i < cookies.size(); i++)
	        	{
	        		if(cookies.get(i).getName().equals("csrftoken"))
	        		{
	        			StartActivity.setCsrfToken(this.activity, cookies.get(i).getValue());
	        			StartActivity.setCsrfTokenReceived(this.activity);
	        		}
	        	}
			}
			catch(ClientProtocolException e)
			{
				// Network errors are only printed. The flag stays unset, so onPostExecute switches
				// to offline mode.
				e.printStackTrace();
			}
        	catch(IOException e)
        	{
        		e.printStackTrace();
        	}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return fetchCsrfToken();
	}
}
