/*
 * Sends one body-less POST to a given URL through ActionTracker's shared HTTP client on a worker
 * thread. The response is ignored, failures only print a stack trace, and the result is always
 * null.
 */
package unnamed;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;

public final class SendUrlTask extends AsyncTask
{
	private String url = "";
	
	public SendUrlTask(String url)
	{
		this.url = url;
	}
	
	protected final void onPreExecute(){}
	
	private String sendRequest()
	{
		HttpPost request = new HttpPost(this.url);
		try
		{
			ActionTracker.httpClient.execute(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return this.sendRequest();
	}
}
