/*
 * Each capture runs through onPictureTaken, which counts the picture, builds the turn-and-mirror
 * matrix, swaps the wait view for the progress wrapper and hands the JPEG bytes to a SaveTask. The
 * SaveTask decodes, turns and writes both sizes in the background, then posts the CaptureCallback
 * on the handler. The wait views, callback and handler must be set before the first picture
 * arrives, because they are used without checks. Correction and mirror are static, so they hold
 * for every controller, and setPhotoName restarts the numbering.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives the pictures of a capture from BtC's camera: picture 1 is written as
 * HQ/<photoName>_1.jpg, picture 2 as HQ/<photoName>_2.jpg, each with a half-size copy under LQ,
 * turned upright and, for the front camera, mirrored if set. Then the CaptureCallback is posted.
 */
public final class CameraController implements Camera.PictureCallback {
	/**
	 * Shared by all controllers; applied last, after any mirroring.
	 */
	private static int orientationCorrection = 0;
	private static boolean mirror = true;

	private boolean frontCamera = false;
	private boolean mimicMode = false;
	private ImageView waitView = null;
	private RelativeLayout progressWrapper = null;
	private CaptureCallback captureCallback = null;
	private Handler handler = null;
	private String photoName = "";
	private int imageOrientation = 1;
	// pictures taken since the last setPhotoName
	private int pictureCount = 0;

	/** The pictures are written to external storage: no context is kept. */
	public static void setContext(Context c) {
	}

	/** Degrees added to the turn, as stored by RotatorActivity for the image orientation. */
	public static void setOrientationCorrection(int degrees) {
		orientationCorrection = degrees;
	}

	public static void setMirror(boolean m) {
		mirror = m;
	}

	public void useBackCamera() {
		frontCamera = false;
	}

	public void useFrontCamera() {
		frontCamera = true;
	}

	/** One camera takes both pictures, so they are all treated as back camera pictures. */
	public void enableMimicMode() {
		mimicMode = true;
	}

	public void setWaitViews(ImageView waitView, RelativeLayout progressWrapper) {
		this.waitView = waitView;
		this.progressWrapper = progressWrapper;
	}

	public void setCaptureCallback(CaptureCallback captureCallback) {
		this.captureCallback = captureCallback;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
		pictureCount = 0;
	}

	/** 1 upright, 2 turned with the right side down, 3 turned with the left side down (BtC). */
	public void setImageOrientation(int orientation) {
		imageOrientation = orientation;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Counted before use, so the first picture after setPhotoName is number 1 and the next is
		// number 2.
		pictureCount++;
		boolean front = frontCamera && !mimicMode;

		// Clockwise turn of the device from upright, then the turn that makes the picture
		// upright: the back sensor lies at 90 degrees, the front one at 270 (seen from the front).
		int deviceTurn = 0;
		if (imageOrientation == 2)
			deviceTurn = 90;
		else if (imageOrientation == 3)
			deviceTurn = 270;
		// For example, with the device turned right side down the back camera gives 90 + 90 = 180
		// and the front 270 - 90 = 180; left side down gives 360 for the back and 0 for the front.
		int rotation = front ? 270 - deviceTurn : 90 + deviceTurn;

		// The correction (RotatorActivity turned the saved pictures) comes after the mirror.
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		// Mirroring after the turn flips the already upright picture left to right.
		if (front && mirror)
			matrix.postScale(-1, 1);
		matrix.postRotate(orientationCorrection);

		waitView.setVisibility(View.GONE);
		progressWrapper.setVisibility(View.VISIBLE);
		// The number is fixed here, so a second picture that arrives before the first is written
		// still gets its own file.
		new SaveTask(matrix, pictureCount).execute(data);
	}

	/** Writes one picture off the UI thread, then shows the wait view or keeps the wrapper. */
	private final class SaveTask extends AsyncTask<byte[], Void, Void> {
		private Matrix matrix;
		private int number;

		SaveTask(Matrix matrix, int number) {
			this.matrix = matrix;
			this.number = number;
		}

		@Override
		protected Void doInBackground(byte[]... params) {
			Bitmap picture = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
			if (picture == null)
				return null;

			// createBitmap can hand back the source itself, so the source is recycled only when a
			// new bitmap was made.
			Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(),
					picture.getHeight(), matrix, true);
			if (upright != picture)
				picture.recycle();

			String base = Environment.getExternalStorageDirectory() + "/"
					+ ServerConfig.getAppName();
			try {
				write(upright, base + "/HQ", 100);
				// Integer halving, e.g. 3264 x 2448 becomes 1632 x 1224; an odd size loses its
				// half pixel.
				Bitmap small = Bitmap.createScaledBitmap(upright, upright.getWidth() / 2,
						upright.getHeight() / 2, true);
				upright.recycle();
				write(small, base + "/LQ", 90);
				small.recycle();
			} catch (IOException e) {
				// a picture that can't be written is skipped, as one that can't be decoded
			}
			return null;
		}

		private void write(Bitmap bitmap, String dir, int quality) throws IOException {
			// Creates the app folder and the HQ or LQ folder below it as needed.
			new File(dir).mkdirs();
			// No separator is added between the folder and photoName.
			FileOutputStream out = new FileOutputStream(dir + photoName + "_" + number + ".jpg");
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				// Closed even when compress throws.
				out.close();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Between the pictures the wait view covers the preview while the camera switches;
			// after picture 2 the wrapper stays until BtC closes.
			if (number == 1) {
				progressWrapper.setVisibility(View.GONE);
				waitView.setVisibility(View.VISIBLE);
			}
			// Posted after every picture, including one that failed to decode or write, so the
			// capture chain goes on after a bad picture too.
			handler.post(captureCallback);
		}
	}
}
