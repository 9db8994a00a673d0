/*
 * Two requests go through oldstuff's shared HTTP client, whose cookie store carries state between
 * them: a GET of the login URL for the csrftoken cookie, then a form POST with username, password
 * and token. The background step copies the response cookies into oldstuff's fields and
 * preferences. onPostExecute then acts on a three-valued result on the main thread: null continues
 * offline, true saves the login and opens BtC, and false clears the fields and the stored login.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.oldstuff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Login of the old login screen: fetches the csrftoken cookie, posts the login form and keeps
 * the session cookies, as SessionCheckTask and StartLoginTask do for StartActivity. Without a token
 * or a connection the app goes on offline.
 */
public final class OldstuffLoginTask extends AsyncTask<Object, Integer, Boolean>
{
	private oldstuff activity;

	public OldstuffLoginTask(oldstuff activityRef)
	{
		super();
		
		this.activity = activityRef;
	}
	
	/** @return whether the server accepted the login, null without token or connection */
	private Boolean login()
	{
		try
		{
			HttpResponse response = oldstuff.getHttpClient().execute(new HttpGet(oldstuff.getLoginUrl(this.activity)));
			// The body is read to the end so the connection is released before the client is
			// reused for the POST.
			EntityUtils.toString(response.getEntity());
			
			boolean tokenFound = false;
			List<Cookie> cookies = oldstuff.getHttpClient().getCookieStore().getCookies();
			// If the store holds several csrftoken cookies, the last one wins.
			for(int i = 0; i < cookies.size(); i++)
			{
				if(cookies.get(i).getName().equals("csrftoken"))
				{
					oldstuff.setCsrfToken(this.activity, cookies.get(i).getValue());
					tokenFound = true;
				}
			}
			if(!tokenFound)
			{
				// No POST is tried without a token.
				return null;
			}
			
			HttpPost post = new HttpPost(oldstuff.getLoginUrl(this.activity));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", oldstuff.getUsername(this.activity)));
			nameValuePairs.add(new BasicNameValuePair("password", oldstuff.getPassword(this.activity)));
			nameValuePairs.add(new BasicNameValuePair("csrfmiddlewaretoken", oldstuff.getCsrfToken(this.activity)));
			nameValuePairs.add(new BasicNameValuePair("sessionid", oldstuff.getSessionId(this.activity)));
			nameValuePairs.add(new BasicNameValuePair("this_is_the_login_form", "1"));
			nameValuePairs.add(new BasicNameValuePair("next", "/admin/"));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = oldstuff.getHttpClient().execute(post);
			String out = EntityUtils.toString(response.getEntity());
			
			// Cookies are read after the POST, so a session cookie set by the login response is
			// picked up. This runs whatever the body says, so a refused login still writes the
			// cookie preferences.
			List<Cookie> list = oldstuff.getHttpClient().getCookieStore().getCookies();
			for(int i = 0; i < list.size(); i++)
			{
				if(list.get(i).getName().equals("sessionid"))
				{
					oldstuff.setSessionId(this.activity, list.get(i).getValue());
					oldstuff.savePreferenceFrom(this.activity, "sessionid_name", list.get(i).getName());
					oldstuff.savePreferenceFrom(this.activity, "sessionid_value", list.get(i).getValue());
					oldstuff.savePreferenceFrom(this.activity, "sessionid_domain", list.get(i).getDomain());
					oldstuff.savePreferenceFrom(this.activity, "sessionid_path", list.get(i).getPath());
				}
				if(list.get(i).getName().equals("csrftoken"))
				{
					oldstuff.savePreferenceFrom(this.activity, "csrf_name", list.get(i).getName());
					oldstuff.savePreferenceFrom(this.activity, "csrf_value", list.get(i).getValue());
					oldstuff.savePreferenceFrom(this.activity, "csrf_domain", list.get(i).getDomain());
					oldstuff.savePreferenceFrom(this.activity, "csrf_path", list.get(i).getPath());
				}
			}
			
			// A plain substring test: the body counts as accepted if the text true appears
			// anywhere in it.
			return out.contains("true");
		}
		catch(IOException e)
		{
			// Network errors and form encoding errors are both IOExceptions, so they also give
			// null.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected final Boolean doInBackground(Object... params)
	{
		return login();
	}
	
	@Override
	protected final void onPostExecute(Boolean accepted)
	{
		// Hidden in all three outcomes.
		oldstuff.getProgressWrapper(this.activity).setVisibility(View.GONE);
		
		if(accepted == null)
		{
			this.activity.clearSessionAndOpenMain();
		}
		else if(accepted)
		{
			Toast.makeText(this.activity.getApplicationContext(), "welccome, " + oldstuff.getUsername(this.activity) + " !", Toast.LENGTH_SHORT).show();
			// Login values are stored only after acceptance; BtC then opens and this screen
			// finishes, so Back does not lead to the login again.
			oldstuff.savePreferenceFrom(this.activity, "user", oldstuff.getUsername(this.activity));
			oldstuff.savePreferenceFrom(this.activity, "pwd", oldstuff.getPassword(this.activity));
			oldstuff.savePreferenceFrom(this.activity, "sessionid", oldstuff.getSessionId(this.activity));
			oldstuff.savePreferenceFrom(this.activity, "csrftoken", oldstuff.getCsrfToken(this.activity));
			this.activity.startActivity(new Intent(this.activity.getApplicationContext(), BtC.class));
			this.activity.finish();
		}
		else
		{
			Toast.makeText(this.activity.getApplicationContext(), "username and/or password incorrect", Toast.LENGTH_LONG).show();
			// A refused login clears both fields and the stored user, password and session id; the
			// csrftoken preference is left as it was.
			oldstuff.getUsernameField(this.activity).setText("");
			oldstuff.getPasswordField(this.activity).setText("");
			oldstuff.savePreferenceFrom(this.activity, "user", "");
			oldstuff.savePreferenceFrom(this.activity, "pwd", "");
			oldstuff.savePreferenceFrom(this.activity, "sessionid", "");
			oldstuff.getUsernameField(this.activity).requestFocus();
		}
	}
}
