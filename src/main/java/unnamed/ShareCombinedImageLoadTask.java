/*
 * Decodes the combined image at 375 by 500 off the UI thread and stores it on the ShareActivity.
 * Then, on the UI thread, it passes that stored bitmap to onImageCombined.
 */
package unnamed;

import android.os.AsyncTask;

import com.calralix.the.camera.ShareActivity;

public final class ShareCombinedImageLoadTask extends AsyncTask<Object, Integer, Object> {
	
	/**
	 * The activity being used
	 */
	private ShareActivity shareActivity;

	/**
	 * The path of the image file
	 */
	private String imagePath;
	
	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity being used
	 * @param inputImagePath The path of the image file
	 */
	public ShareCombinedImageLoadTask(final ShareActivity inputActivity, final String inputImagePath) {
		
		shareActivity = inputActivity;
		imagePath = inputImagePath;
		
	}
	
	/**
	 * The handler for decoding the bitmap on a background thread
	 * 
	 * @return Null
	 */
	@Override
	protected Object doInBackground(final Object... params) {
		
		//rescale the bitmap
		ShareActivity.setCombinedBitmap(shareActivity, ShareActivity.decodeScaledBitmap(imagePath, 375, 500, false));
		
		// The return value is unused, because onPostExecute reads the bitmap back from the
		// activity.
		return null;
		
    }
	
	/**
	 * The handler for after the decoding has been performed
	 * 
	 * @param result The return value from the doInBackground method
	 */
	@Override
    protected void onPostExecute(final Object result) {

		// Any exception from onImageCombined is caught and ignored, so the task ends without a
		// crash.
		try {
			
			//get the ui back happening
			shareActivity.onImageCombined(ShareActivity.getCombinedBitmap(shareActivity));
	        
		} catch (Exception ex) {

		}
        
    }
	
	@Override
    protected void onPreExecute() {}
	
}
