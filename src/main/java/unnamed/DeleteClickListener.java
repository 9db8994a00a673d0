/*
 * Runs when a delete dialog is confirmed. It records a tracked action and deletes the two shot
 * files along with their derived low-quality and combined copies. It then starts the BtC activity
 * and finishes the upload screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.calralix.the.camera.BtC;
import com.calralix.the.camera.UploadActivity;

import java.io.File;

public final class DeleteClickListener implements DialogInterface.OnClickListener
{
	private UploadActivity activity;

	public DeleteClickListener(UploadActivity ref)
	{
		this.activity = ref;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		new ActionTracker(this.activity.getApplicationContext()).track(9);
		
		final String imageName = UploadActivity.getImageName(this.activity) + "_1.jpg";
		final String imageName2 = UploadActivity.getImageName(this.activity) + "_2.jpg";
		
		final File file_1 = new File(imageName);
		final File file_2 = new File(imageName2);
		
		//try to delete the file
        try
        {
        	// File.delete reports failure by returning false, and those results are ignored here,
        	// so missing files pass silently.
        	file_1.delete();
        	file_2.delete();
        }
        catch(Exception e){}
        
        // Each derived path drops the last two characters of the parent folder before the final
        // slash and adds a sibling folder. For "/a/bc/img_1.jpg", lastIndexOf gives 5 and the
        // prefix is "/a/", giving "/a/LQ/img_1.jpg". For "/a/bc/img_2.jpg", cutting the trailing
        // "_2.jpg" gives "/a/2in1/img.jpg". A name with no slash makes substring throw, which is
        // caught and skips all three deletions.
        try
        {
        	String LQImagePath = imageName.substring(0, imageName.lastIndexOf("/") - 2) + "LQ/" +  imageName.substring(imageName.lastIndexOf("/") + 1, imageName.length());
            String LQImagePath_2 = imageName2.substring(0, imageName2.lastIndexOf("/") - 2) + "LQ/" +  imageName2.substring(imageName2.lastIndexOf("/") + 1, imageName2.length());         
            final String combinedImagePath = imageName2.substring(0, imageName2.lastIndexOf("/") - 2) + "2in1/" + imageName2.substring(imageName2.lastIndexOf("/") + 1, imageName2.length() - 6) + ".jpg";
            
    		final File file_3 = new File(LQImagePath);
    		final File file_4 = new File(LQImagePath_2);
    		final File file_5 = new File(combinedImagePath);
    		
    		file_3.delete();
    		file_4.delete();
    		file_5.delete();
        }
        catch(Exception e){}
		
		// Called before the BtC activity is started and this activity is finished.
		UploadActivity.markNavigatingAway(this.activity);

	    Intent intent = new Intent(this.activity.getApplicationContext(), BtC.class);
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}
