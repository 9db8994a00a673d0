package unnamed;

import android.os.AsyncTask;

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
		gb request = new gb(this.url);
		try
		{
			ActionTracker.httpClient.a(request);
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
