/*
 * Rebuilds the saved session and CSRF cookies from the activity's preferences and adds them to the
 * shared HTTP client's cookie store. It then posts a multipart form carrying both values to a
 * server path that includes the upload queue's file count. All of the work runs in doInBackground
 * on a worker thread, while the pre and post hooks do nothing. The task always yields null, so
 * callers learn nothing about success.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calralix.the.camera.UploadActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

public final class CookieUploadTask extends AsyncTask
{
	/**
	 * Supplies the stored preferences and the upload queue whose file count goes into the request
	 * path.
	 */
	private UploadActivity activity;

	public CookieUploadTask(UploadActivity activityRef)
	{
		super();
		
		this.activity = activityRef;
	}
	
	protected final void onPreExecute(){}
	protected final void onPostExecute(Object result){}

	private Bitmap postUploadCookies()
	{
		// set cookies
		CookieStore cookieStore = UploadActivity.getHttpClient().getCookieStore();
		// A missing preference falls back to an empty string, so cookies with empty names, values,
		// paths or domains are still built and added.
		String sessionString = this.activity.preferences.getString("sessionid", "");
		String sessionName = this.activity.preferences.getString("sessionid_name", "");
		String sessionPath = this.activity.preferences.getString("sessionid_path", "");
		String sessionValue = this.activity.preferences.getString("sessionid_value", "");
		String sessionDomain = this.activity.preferences.getString("sessionid_domain", "");
		BasicClientCookie cookie_s = new BasicClientCookie(sessionName, sessionValue);
    	cookie_s.setPath(sessionPath);
    	cookie_s.setDomain(sessionDomain);
    	String csrfName = this.activity.preferences.getString("csrf_name", "");
		String csrfPath = this.activity.preferences.getString("csrf_path", "");
		String csrfString = this.activity.preferences.getString("csrf_value", "");
		String csrfDomain = this.activity.preferences.getString("csrf_domain", "");
    	BasicClientCookie cookie_c = new BasicClientCookie(csrfName, csrfString);
    	cookie_c.setPath(csrfPath);
    	cookie_c.setDomain(csrfDomain);
    	// The cookies go into the client's shared store, so later requests made through the same
    	// client send them as well.
    	cookieStore.addCookie(cookie_s);
        cookieStore.addCookie(cookie_c);
        
        HttpPost logRequest = new HttpPost("https://photoshare.example/set_images_shot/" + UploadActivity.getUploadQueue(this.activity).getFileCount() + "/json/");
        // Any failure while building or sending the request is swallowed, and the method still
        // returns null.
        try
        {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("csrfmiddlewaretoken", new StringBody(csrfString));
            entity.addPart("sessionid", new StringBody(sessionString));
            
            logRequest.setEntity(entity);
            HttpResponse logResponse = UploadActivity.getHttpClient().execute(logRequest);
            HttpEntity logEntity = logResponse.getEntity();
    		// The response body is read only to consume it, and the text is discarded.
    		EntityUtils.toString(logEntity);
        }
        catch (Exception e){}
        
		return null;
	}
	
	protected final Object doInBackground(Object... params)
	{
		return postUploadCookies();
	}
}
