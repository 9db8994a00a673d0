/*
 * Each track call takes a snapshot of the device model, the last known coordinates and the stored
 * file count, then gives a GeocodeTask this tracker along with the coordinates and the action
 * code. The fields are the state that task can read from the tracker it receives, and location is
 * reset to empty before each task starts. All trackers share one static HTTP client.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the app's own usage statistics: an action code with device, city, number of stored
 * photos and installation id (through GeocodeTask and SendUrlTask).
 */
public final class ActionTracker
{
	static DefaultHttpClient httpClient = new DefaultHttpClient();

	Context context;
	String deviceId = "";
	String location = "";
	String device = "";
	long shotCount = 0;

	public ActionTracker(Context context)
	{
		this.context = context;
	}
	
	public final void track(int action)
	{
		float latitude = 0.0f;
		float longitude = 0.0f;
		
		// The last known position is enough for the city; without one 0/0 is sent.
		try
		{
			LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
			// Network position first; GPS is asked only when the network has none.
			Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(last == null)
			{
				last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if(last != null)
			{
				latitude = (float) last.getLatitude();
				longitude = (float) last.getLongitude();
			}
		}
		catch(Exception e){}
		
		this.device = Build.MODEL;
		this.location = "";
		this.shotCount = new UploadQueueDatabase(this.context, "ActionTracker").getFileCount();
		
		new GeocodeTask(this, latitude, longitude, action).execute();
	}
	
	/** URL-encodes a query value; null gives "". */
	static String urlEncode(String value)
	{
		if(value == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch only satisfies the checked
			// exception.
			return "";
		}
	}
}
