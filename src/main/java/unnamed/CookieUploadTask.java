package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calralix.the.camera.UploadActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class CookieUploadTask extends AsyncTask
{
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
		fo cookieStore = UploadActivity.getHttpClient().v();
		String sessionString = this.activity.preferences.getString("sessionid", "");
		String sessionName = this.activity.preferences.getString("sessionid_name", "");
		String sessionPath = this.activity.preferences.getString("sessionid_path", "");
		String sessionValue = this.activity.preferences.getString("sessionid_value", "");
		String sessionDomain = this.activity.preferences.getString("sessionid_domain", "");
		ki cookie_s = new ki(sessionName, sessionValue);
    	cookie_s.d(sessionPath);
    	cookie_s.c(sessionDomain);
    	String csrfName = this.activity.preferences.getString("csrf_name", "");
		String csrfPath = this.activity.preferences.getString("csrf_path", "");
		String csrfString = this.activity.preferences.getString("csrf_value", "");
		String csrfDomain = this.activity.preferences.getString("csrf_domain", "");
    	ki cookie_c = new ki(csrfName, csrfString);
    	cookie_c.d(csrfPath);
    	cookie_c.c(csrfDomain);
    	cookieStore.a(cookie_s);
        cookieStore.a(cookie_c);
        
        gb logRequest = new gb("https://photoshare.example/set_images_shot/" + UploadActivity.getLogger(this.activity).getShotId() + "/json/");
        try
        {
            ik entity = new ik();
            entity.a("csrfmiddlewaretoken", new io(csrfString));
            entity.a("sessionid", new io(sessionString));
            
            logRequest.setEntity(entity);
            HttpResponse logResponse = UploadActivity.getHttpClient().a(logRequest);
            HttpEntity logEntity = logResponse.getEntity();
    		EntityUtils.toString(logEntity);
    		
            UploadActivity.isDebugMode();
        }
        catch (Exception e){}
        
		return null;
	}
	
	protected final Object doInBackground(Object... params)
	{
		return postUploadCookies();
	}
}
