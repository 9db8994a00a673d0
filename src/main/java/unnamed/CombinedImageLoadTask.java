/*
 * One step of UploadService's step chain: decodes a scaled bitmap of the path in the background
 * and stores it on the service. Then, on the main thread, it clears the pending marker and asks
 * the service for the next step.
 */
package unnamed;

import android.os.AsyncTask;

import com.calralix.the.camera.UploadService;

/**
 * a task that loads the selected picture into the memory
 */
public final class CombinedImageLoadTask extends AsyncTask<Object, Object, Object> {
	private UploadService service;
	private String imagePath;

	public CombinedImageLoadTask(UploadService service, String imagePath) {
		super();
		this.service = service;
		this.imagePath = imagePath;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		// Decodes the scaled bitmap off the main thread and keeps it on the service.
		UploadService.setBitmap(service, UploadService.loadScaledBitmap(imagePath));
		// onPostExecute does not read this value.
		return "executed";
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(final Object result) {
		// Runs on the main thread. It clears the pending combined-image load marker first, then
		// continues the step chain.
		UploadService.clearCombinedImagePending(service);
		service.processNextStep();

	}

}
