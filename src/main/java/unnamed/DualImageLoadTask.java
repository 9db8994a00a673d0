/*
 * Decodes two image files off the UI thread, each scaled with the 480 by 640 arguments, and hands
 * them to the share activity as its front and back bitmaps. Afterwards, on the UI thread, it asks
 * the activity to load its share state. Both setters run before loadShareState, so that call can
 * rely on both bitmaps having been assigned.
 */
package unnamed;

import android.os.AsyncTask;

import com.calralix.the.camera.ShareActivity;

public final class DualImageLoadTask extends AsyncTask<Object, Integer, Object> {
	
	/**
	 * The activity being used
	 */
	private ShareActivity shareActivity;
	
	/**
	 * The path of the first image file
	 */
	private String firstImagePath;
	
	/**
	 * The path of the second image file
	 */
	private String secondImagePath;

	/**
	 * Constructor
	 * 
	 * @param inputActivity The activity being used
	 * @param inputFirstImagePath The path of the first image file
	 * @param inputSecondImagePath The path of the second image file
	 */
	public DualImageLoadTask(final ShareActivity inputActivity, final String inputFirstImagePath, final String inputSecondImagePath) {
		
		shareActivity = inputActivity;
		firstImagePath = inputFirstImagePath;
		secondImagePath = inputSecondImagePath;
		
	}
	
	/**
	 * The handler for decoding the bitmap on a background thread
	 * 
	 * @return A string indicating that the task has been executed
	 */
	@Override
	protected Object doInBackground(final Object... params) {
		
		//rescale the bitmap
		ShareActivity.setFrontBitmap(shareActivity, ShareActivity.decodeScaledBitmap(firstImagePath, 480, 640, true));
		ShareActivity.setBackBitmap(shareActivity, ShareActivity.decodeScaledBitmap(secondImagePath, 480, 640, true));
		
		// The returned text only marks completion; onPostExecute ignores it.
		return "Executed";
		
    }
	
	/**
	 * The handler for after the decoding has been performed
	 * 
	 * @param unused A value is returned from doInBackground, but it is not used in this method
	 */
	@Override
    protected void onPostExecute(final Object unused) {

		// Any exception from loadShareState is swallowed, so a failure there leaves the screen as
		// it was instead of crashing.
		try {
			
			//get the ui back happening
			shareActivity.loadShareState();
	        
		} catch (Exception ex) {

		}
        
    }
	
	@Override
    protected void onPreExecute() {}
	
}
