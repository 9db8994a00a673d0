/*
 * Deletes the current capture's front and back images and their derived low-quality and combined
 * copies, then opens the BtC screen and finishes this one.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.FeaturedActivity;

import java.io.File;

public final class DiscardClickListener
implements DialogInterface.OnClickListener {
	
	private FeaturedActivity activity;
	
	public DiscardClickListener(FeaturedActivity activity) {
		 this.activity= activity;
	}
	
@Override
public final void onClick(DialogInterface dialog, int which) {
		
		String strNewFile1 = FeaturedActivity.getDefaultUrl()+"_1.jpg";
		String strNewFile2 = FeaturedActivity.getDefaultUrl()+"_2.jpg";
		
		File fileFront = new File(strNewFile1);
		File fileBack = new File(strNewFile2);
		
		// File.delete signals a missing or undeletable file by returning false rather than
		// throwing, so absent files are passed over.
		try {
            fileFront.delete();
            fileBack.delete();
		}
		catch(Exception e) {
			
		}
		
		// Each derived path removes the last slash and the three characters before it, then
		// inserts a new folder; /a/bcdef/p_1.jpg becomes /a/bcLQ/p_1.jpg.
		try {
			// deleting low quality images
	            
            String strNewFileLQ1 = strNewFile1.substring(0, strNewFile1.lastIndexOf("/")-3) + "LQ/" + strNewFile1.substring(strNewFile1.lastIndexOf("/") + 1, strNewFile1.length());
            String strNewFileLQ2 = strNewFile2.substring(0, strNewFile2.lastIndexOf("/")-3) + "LQ/" + strNewFile2.substring(strNewFile2.lastIndexOf("/") + 1, strNewFile2.length());
            // The combined copy also drops the six-character _2.jpg ending, so /a/bcdef/p_2.jpg
            // becomes /a/bc2in1/p.jpg.
            String strNewFileLQ3 = strNewFile2.substring(0, strNewFile2.lastIndexOf("/")-3) + "2in1/" + strNewFile2.substring(strNewFile2.lastIndexOf("/") + 1, strNewFile2.length()-6) + ".jpg";

            File fileFrontLQ = new File(strNewFileLQ1);
            File fileBackLQ = new File(strNewFileLQ2);
            File file2in1LQ = new File(strNewFileLQ3);
            
            fileFrontLQ.delete();
            fileBackLQ.delete();
            file2in1LQ.delete();

		}
		catch(Exception e) {
			
		}
		
	    // Finishing after the start removes this screen from the back stack, so Back does not
	    // return to it.
	    FeaturedActivity.markLeaving(activity);
		Context context = activity.getApplicationContext();
		Intent main = new Intent(context, BtC.class);
		activity.startActivity(main);
		activity.finish();
	}

}
