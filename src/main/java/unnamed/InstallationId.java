package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
* Helper class which provides a method to generate and store a unique id for this app/device.
*
*/
public final class InstallationId {
	/**
	* The installation id. Is always kept in memory after it is determined once. 
	*/
	private static String sID = null;

	/**
	* The name of the installation file on the app's file system.
	*/
	private static final String INSTALLATION = "INSTALLATION";
	
	/**
	* Generates a unique id for this app/device; keeps it in a file on the app's file system.
	* 
	* @param context 
	*     a Context with the app's file system; required on the first call to determine the id, not required afterwards
	* @return
	*     the generated id
	*/
	public synchronized static String getInstallationId(Context context) {
		// Cached after the first success, so later calls never touch the file and may pass a null
		// context.
		if(sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				// The file is written once, and the id is always read back from it.
				if(!installation.exists())	{
					FileOutputStream out = new FileOutputStream(installation);
					String id = UUID.randomUUID().toString();
					try {
						out.write(id.getBytes());
						out.close();
					} catch(Exception e) {
						// a partial file would be read back as the id forever: closed and removed, so the next call writes it anew
						out.close();
						installation.delete();
						throw e;
					}
				}
			
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int)f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch(Exception e) {
				// On failure sID stays null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
