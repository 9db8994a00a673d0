/*
 * Decodes two images with loadSampledBitmap on a background thread and stores them on the
 * UploadActivity. Then, on the UI thread, it calls loadImages, which finds both bitmaps already
 * set. Any exception from loadImages is caught and ignored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calralix.the.camera.UploadActivity;

public final class UploadPreviewLoadTask extends AsyncTask
{
	private UploadActivity activity;
	private String imagePath = "";
	private String thumbnailPath = "";

	public UploadPreviewLoadTask(UploadActivity activityRef, String imagePath, String thumbnailPath)
	{
		super();
		
		this.activity = activityRef;
		this.imagePath = imagePath;
		this.thumbnailPath = thumbnailPath;
	}
	
	protected final void onPreExecute(){}

	protected final void onPostExecute(Object result)
	{
		try
        {
        	this.activity.loadImages();
        }
        catch(Exception e){}
	}
	
	private Bitmap prepareImages()
	{		
		// The image path feeds the rear bitmap and the thumbnail path feeds the front bitmap.
		UploadActivity.setRearBitmap(this.activity, UploadActivity.loadSampledBitmap(this.imagePath));
		UploadActivity.setFrontBitmap(this.activity, UploadActivity.loadSampledBitmap(this.thumbnailPath));	
		
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return prepareImages();
	}
}
