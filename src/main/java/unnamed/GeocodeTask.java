/*
 * Looks up a place name for a coordinate pair on a worker thread and stores it in the owning
 * ActionTracker's location field. Then, on the UI thread, it builds a statistics query from the
 * tracker's fields and fires it through SendUrlTask. The two halves share data only through the
 * owner's fields. The query therefore uses whatever the lookup left in location, or the owner's
 * earlier value if the lookup found nothing.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocodeTask extends AsyncTask
{
	private float latitude = 0.0f;
	private float longitude = 0.0f;
	private int action = 0;
	private ActionTracker owner;

	public GeocodeTask(ActionTracker ref, float latitude, float longitude, int action)
	{
		super();
		
		this.owner = ref;
		this.latitude = latitude;
		this.longitude = longitude;
		this.action = action;
	}
	
	protected final void onPreExecute(){}
	
	protected final void onPostExecute(Object result)
	{
		// The device id is normalised: ':', ' ' and '-' are removed, and an id longer than 32
		// characters is cut to its first 31. It is then URL-encoded along with location and
		// device.
		this.owner.deviceId = InstallationId.getInstallationId(this.owner.context);

		try
		{
			this.owner.deviceId = this.owner.deviceId.replace(":", "");
			this.owner.deviceId = this.owner.deviceId.replace(" ", "");
			this.owner.deviceId = this.owner.deviceId.replace("-", "");
		}
		catch(Exception e){}
		
		if(this.owner.deviceId.length() > 32)
		{
			this.owner.deviceId = this.owner.deviceId.substring(0, 31);
		}
		this.owner.deviceId = ActionTracker.urlEncode(this.owner.deviceId);
		this.owner.location = ActionTracker.urlEncode(this.owner.location);
		this.owner.device = ActionTracker.urlEncode(this.owner.device);
		
		// The action code and shot count go in as plain numbers, while the text fields are wrapped
		// in single quotes.
		String query = "http://stats.example/putAction.php?ip=0&action=" + Integer.toString(this.action) + "&device='" + this.owner.device + "'&shots=" + Long.toString(this.owner.shotCount) + "&location='" + this.owner.location + "'&deviceid='" + this.owner.deviceId + "'";
		
		try
		{
			// Send failures are ignored, so the query is sent and never checked.
			new SendUrlTask(query).execute();
		}
		catch(Exception e){}
	}
	
	private String reverseGeocode()
	{
		List<Address> addresses = null;
		Geocoder geoCoder;
		
		try
		{
			geoCoder = new Geocoder(this.owner.context, Locale.getDefault());
			try
	        {
	            // Asks for at most one address, so the loop below writes location at most once.
	            addresses = geoCoder.getFromLocation(this.latitude, this.longitude, 1);
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	            // Every path returns "executed", and onPostExecute never reads that result.
	            return "executed";
	        }
			if (addresses != null)
	        {
				for(int i = 0; i < addresses.size(); i++)
				{
					try
					{
						// A locality longer than 25 characters is cut to its first 24, then spaces
						// become hyphens, so "New Town" becomes "New-Town". An exception for one
						// address is caught, and the loop moves on.
						this.owner.location = addresses.get(i).getLocality();
						if(this.owner.location.length() > 25)
						{
							this.owner.location = this.owner.location.substring(0, 24);
						}
						this.owner.location = this.owner.location.replace(" ", "-");
					}
					catch(Exception e){}
				}
				return "executed";
	        }
			else return "executed";
		}
		catch(Exception e){}
		
		return "executed";
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return reverseGeocode();
	}
}
