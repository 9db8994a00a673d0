package com.calralix.the.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ActionTracker;
import unnamed.PhotoShareLoadTask;
import unnamed.ServerConfig;

/**
 * Combines two images into one, with the overlay's alpha and size set by two seek bars, and shares
 * the result as a JPEG.
 */
public class PhotoShareActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {
	private ImageView imageView = null;
	private ImageButton backButton;
	private Bitmap baseBitmap;
	private Bitmap overlayBitmap;
	private Bitmap combinedBitmap;
	private SeekBar alphaBar;
	private SeekBar sizeBar;
	private boolean debugMode = new ServerConfig().isTestMode();
	private String motif = "";
	private String backImage = "";
	private String stampName = "";
	private int alpha = 220;
	private int size = 3;
	private Button pickAppButton = null;
	private Button cancelButton = null;
	private final String folderName = new ServerConfig().getAppName();

	/**
	 * Method to combine images and put the watermark on the result
	 * 
	 * @param base
	 * @param overlay
	 * @param alpha
	 * @param size
	 * @return Bitmap
	 */
	private Bitmap combineImages(Bitmap base, final Bitmap overlay,
			final int alpha, final int size) {
		// RGB_565 has no alpha channel, so the base is opaque and only the overlay is blended,
		// through the paint alpha.
		final Bitmap output = Bitmap.createBitmap(base.getWidth(),
				base.getHeight(), Bitmap.Config.RGB_565);
		// size divides the overlay dimensions and must be at least 1; for example, a 600x450
		// overlay with size 3 becomes 200x150.
		final Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay,
				overlay.getWidth() / size, overlay.getHeight() / size, false);
		final Canvas canvas = new Canvas(output);
		canvas.drawBitmap(base, 0, 0, null);
		final Paint paint = new Paint();
		paint.setAlpha(alpha);
		int rightMargin = 0;
		// The 20 px margin applies only when the overlay is scaled down; at size 1 it sits flush
		// in the top-right corner.
		if (size != 1) {
			rightMargin = 20;
		}

		// For a 640 px wide output, a 200 px overlay and a 20 px margin, it is drawn at x = 420, y
		// = 20.
		canvas.drawBitmap(scaledOverlay, output.getWidth() - overlay.getWidth()
				/ size - rightMargin, rightMargin, paint);
		final Resources resources = getResources();
		final int w = output.getWidth();
		final int h = output.getHeight();
		final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Paint watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		final Canvas resultCanvas = new Canvas(result);
		// draw source image
		resultCanvas.drawBitmap(output, 0, 0, watermarkPaint);
		// draw watermark
		final Bitmap watermark = BitmapFactory.decodeResource(resources,
				R.drawable.watermark);
		final Matrix matrix = new Matrix();
		// A scale of 1,1 leaves the matrix as identity, so the mapped rectangle keeps the
		// watermark's own size.
		matrix.postScale(1, 1);
		final RectF watermarkRect = new RectF(0, 0, watermark.getWidth(),
				watermark.getHeight());
		matrix.mapRect(watermarkRect);
		// now to translate it to the bottom right corner of the image
		matrix.postTranslate(w - watermarkRect.width(), h - watermarkRect.height());
		resultCanvas.drawBitmap(watermark, matrix, watermarkPaint);
		// The watermark is decoded again on every call, so it is freed here rather than kept.
		watermark.recycle();
		return result;

	}

	/**
	 * Decodes the image file downsampled and scales it to the given size;
	 * landscape images are scaled to 640 x 480.
	 * 
	 * @param fileOne
	 * @return Bitmap, or null if the file could not be decoded
	 */
	public static Bitmap decodeScaledBitmap(final String fileOne, int width,
			int height) {
		Bitmap result = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// decode just to get the size of the bitmap

		options.inJustDecodeBounds = true;
		// Bounds-only pass: no pixels are allocated; only outWidth and outHeight are filled in.
		BitmapFactory.decodeFile(fileOne, options);

		// An unreadable file leaves the bounds non-positive, and the method returns null.
		if (options.outHeight > 0 && options.outWidth > 0) {
			options.inJustDecodeBounds = false;

			options.inSampleSize = 2;
			// Stops as soon as either dimension fits. For 2592x1944 it reaches 4 (648x486) and is
			// lowered to 3; the decoder may round this to a power of two.
			while ((options.outWidth / options.inSampleSize) > 480
					&& (options.outHeight / options.inSampleSize) > 640) {
				options.inSampleSize++; // raises the sample size until the image is small enough
			}
			// If the loop never runs, this gives 1, and the file is decoded at full resolution.
			options.inSampleSize--; // lowers the value again

			result = BitmapFactory.decodeFile(fileOne, options);
			if (result != null) {
				// Landscape images ignore the requested size and become 640x480; others use width
				// and height as passed.
				if (result.getWidth() > result.getHeight()) {
					width = 640;
					height = 480;
				}
				result = Bitmap.createScaledBitmap(result, width, height, false);

			}
		}

		return result;
	}

	/**
	 * Method to save the image as JPEG in the stamp folder on the storage-card
	 * and to scan it, to be able to hand out the combined image to other
	 * applications.
	 * 
	 * @param out
	 * @return File, or null if it could not be written
	 */
	private File saveStampedImage(final Bitmap out) {
		final String fileDestination = Environment.getExternalStorageDirectory()
				.toString() + "/" + folderName + "/stamp/";
		final File stampFileDir = new File(fileDestination);
		if (!stampFileDir.exists()) {
			stampFileDir.mkdirs();
		}

		// Without a name from the intent, it is cut from the motif path between the prefix and two
		// characters before ".jpg". If that fails, the name stays empty and the file is ".jpg".
		if (stampName.length() <= 0) {
			try {
				stampName = motif.substring(
						motif.indexOf(new ServerConfig().getFilePathPrefix()) + 1,
						motif.indexOf(".jpg") - 2);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		File outputFile = new File(stampFileDir, stampName + ".jpg");
		// The canonical check stops a name containing "../" from writing outside the stamp folder;
		// the fallback keeps only the last path element.
		if (!isInsideFolder(stampFileDir, outputFile)) {
			outputFile = new File(stampFileDir, new File(stampName + ".jpg").getName());
		}
		FileOutputStream out1 = null;
		try {
			out1 = new FileOutputStream(outputFile);
			out.compress(Bitmap.CompressFormat.JPEG, 85, out1);
			out1.close();
		} catch (final IOException e) {
			if (debugMode) {
				Log.e("combineImages", "problem combining images", e);
			}
			e.printStackTrace();
			return null;
		}

		try {
			// Scanning adds the file to the media store so other apps and the gallery can see it.
			// Failures are ignored and the file is still returned.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { outputFile.toString() }, null, null);
		} catch (final Exception e) {
		}
		return outputFile;
	}

	private static boolean isInsideFolder(final File folder, final File file) {
		try {
			// The trailing separator keeps a sibling such as "stamp2" from matching the "stamp"
			// prefix.
			final String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (final IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

	public static void setBaseBitmap(final PhotoShareActivity pShareActivity,
			final Bitmap fileBitmap) {
		pShareActivity.baseBitmap = fileBitmap;

	}

	public static boolean isDebugMode(final PhotoShareActivity pShareActivity) {
		return pShareActivity.debugMode;
	}

	public static void setOverlayBitmap(final PhotoShareActivity pShareActivity,
			final Bitmap overlay) {
		pShareActivity.overlayBitmap = overlay;

	}

	/**
	 * Method to set the preview of the combined image in the width and height
	 * of the display (thanks to a small scaling)
	 * 
	 * @see #combineImages(Bitmap, Bitmap, int, int)
	 * 
	 */
	public final void setupPreview() {
		final Display display = getWindowManager().getDefaultDisplay();

		// These ranges and starting values match the field defaults of 220 and 3. A change in
		// progress notifies the listener, which redraws.
		alphaBar.setMax(255);
		alphaBar.setProgress(220);
		sizeBar.setMax(20);
		sizeBar.setProgress(3);

		// 80 % of the display width; for 1080 px this is 864, with a height of 648 for portrait
		// and 1152 for landscape.
		int pictureWidth = (int) (display.getWidth() * 0.8);
		int pictureHeight = 0;
		// portrait format
		if (baseBitmap.getHeight() > baseBitmap.getWidth()) {
			pictureHeight = (int) (pictureWidth * 0.75);
		} else {
			// landscape format
			pictureHeight = (int) (pictureWidth / 0.75);
		}

		imageView.getLayoutParams().width = pictureHeight;
		imageView.getLayoutParams().height = pictureWidth;
		// Uses the fixed defaults rather than the alpha and size fields.
		combinedBitmap = combineImages(this.baseBitmap, this.overlayBitmap,
				220, 3);
		imageView.setImageBitmap(combinedBitmap);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the clicks: back and cancel, swapping the two images by a click
	 * on the preview, and sharing the combined image with another app
	 */
	@Override
	public void onClick(final View v) {
		final Bitmap tempBitmap;
		switch (v.getId()) {
			case R.id.buttonPhotoShareCancel:
				onBackPressed();
				break;
			case R.id.backButtonPhotoShare:
				onBackPressed();
				break;
			case R.id.photoView:
				// Tapping the preview swaps background and overlay but keeps the current alpha and
				// size.
				tempBitmap = baseBitmap;
				this.baseBitmap = overlayBitmap;
				this.overlayBitmap = tempBitmap;

				combinedBitmap = combineImages(this.baseBitmap,
						this.overlayBitmap, alpha, size);
				imageView.setImageBitmap(combinedBitmap);

				break;
			case R.id.buttonPickApp:
				// Saves the current preview image, so the shared file matches what is on screen.
				// Before the preview is built there is nothing to share.
				if (combinedBitmap == null) {
					break;
				}
				final File fileSent = saveStampedImage(combinedBitmap);
				if (fileSent == null) {
					break;
				}

				try {
					final Intent i = new Intent();
					i.setAction(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileSent));
					i.setType("image/jpeg");
					startActivity(Intent.createChooser(i, "share with..."));
				} catch (final Exception e) {
				}

				// Counted even when the chooser could not be started, because exceptions above are
				// ignored.
				ActionTracker tracker = new ActionTracker(PhotoShareActivity.this);
				tracker.track(12);

				break;

			default:
				break;
		}
	}

	/**
	 * Sets up the views and starts loading the two images passed with the
	 * intent
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_share);

		imageView = ((ImageView) findViewById(R.id.photoView));
		// Stays hidden until setupPreview has a combined image.
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(this);

		alphaBar = ((SeekBar) findViewById(R.id.alphaBar));
		alphaBar.setOnSeekBarChangeListener(this);

		sizeBar = ((SeekBar) findViewById(R.id.sizeBar));
		sizeBar.setOnSeekBarChangeListener(this);

		backButton = ((ImageButton) findViewById(R.id.backButtonPhotoShare));
		backButton.setOnClickListener(this);

		pickAppButton = ((Button) findViewById(R.id.buttonPickApp));
		pickAppButton.setOnClickListener(this);

		cancelButton = ((Button) findViewById(R.id.buttonPhotoShareCancel));
		cancelButton.setOnClickListener(this);

		final Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded, and the preview stays hidden.
		if (extras != null) {
			this.motif = extras.getString("motif");
			this.backImage = extras.getString("back");
			this.stampName = extras.getString("imageStamp", "");

			new PhotoShareLoadTask(PhotoShareActivity.this, this.motif,
					this.backImage).execute();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionTracker tracker = new ActionTracker(PhotoShareActivity.this);
		tracker.track(13);
	}

	/**
	 * Method to change the alpha or the size of the overlay and to redraw the
	 * combined image
	 * 
	 * @param seekBar
	 *          , progress, fromUser
	 */
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		if (seekBar.getId() == R.id.alphaBar) {
			this.alpha = progress;
		}
		if (seekBar.getId() == R.id.sizeBar) {

			this.size = progress;
		}
		// A size of 0 from the seek bar is raised to 1 before it is used as a divisor in
		// combineImages.
		if (this.size == 0) {
			this.size = 1;
		}
		// Until PhotoShareLoadTask has delivered both images there is nothing to redraw.
		if (this.baseBitmap == null || this.overlayBitmap == null) {
			return;
		}
		// Every progress step allocates new full-size bitmaps for the preview.
		combinedBitmap = combineImages(this.baseBitmap, this.overlayBitmap,
				this.alpha, this.size);
		imageView.setImageBitmap(combinedBitmap);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}

}
