/*
 * Runs the camera screen. It opens a back or front camera, fits a portrait preview into a layout
 * sized from the screen, picks and stores a picture size, and starts a capture after autofocus
 * when the trigger button is tapped. onResume opens the back camera, attaches it to the surface,
 * and registers the accelerometer and an upload broadcast receiver; onPause undoes each of these
 * behind flags and releases the camera. The accelerometer keeps imageOrientation current until
 * refreshOrientation freezes it and hands it, with a stored correction, to the capture controller
 * before the first-picture task starts. Settings live in the private "preferences"
 * SharedPreferences file, and static accessors that take the activity let other classes read and
 * set its capture, upload and wait state.
 */
package com.calralix.the.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import unnamed.ActionTracker;
import unnamed.AutoFocusListener;
import unnamed.BtcBroadcastReceiver;
import unnamed.CameraController;
import unnamed.CaptureCallback;
import unnamed.FirstPictureTask;
import unnamed.NeverShowListener;
import unnamed.NoOpClickListener;
import unnamed.ServerConfig;
import unnamed.UploadQueueDatabase;

/**
 * Main Activity holding the live preview and the controls of the app
 */
public class BtC extends Activity implements
        SensorEventListener, SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Set to null in onPause and reopened in onResume, so a camera is held only while the activity
     * is in the foreground.
     */
    private Camera camera = null;
    private RelativeLayout rootLayout = null;
    private RelativeLayout topBackground = null;
    private RelativeLayout bottomBackground = null;
    private RelativeLayout leftBackground = null;
    private RelativeLayout rightBackground = null;
    private RelativeLayout menuBar = null;
    private ImageView colorEffectView = null;
    private ImageView waitView = null;
    private ImageView processingView = null;
    private RelativeLayout progressWrapper = null;
    private ImageButton triggerButton = null;
    private CameraController captureController = null;
    private ProgressBar progressBar = null;
    /**
     * Set by startPreviewIfNeeded and cleared in onPause after stopPreview, which lets the next
     * resume start the preview again.
     */
    private boolean previewRunning = false;
    private ImageButton galleryButton = null;
    private ImageButton prefsButton = null;
    private ImageButton uploadStatusButton = null;
    private ImageButton sidezButton = null;
    /**
     * While true, onClick ignores every button. It is set on the trigger tap and cleared in
     * onResume, on an autofocus exception, or through setCaptureInProgress.
     */
    private boolean captureInProgress = false;
    /**
     * 0 selects the back camera and 1 the front, the same values as CameraInfo.CAMERA_FACING_BACK
     * and CAMERA_FACING_FRONT, which openCamera and configurePictureSize compare it against.
     */
    private int cameraIndex = 0;
    private String photoName = "";
    private Camera.Parameters cameraParameters = null;
    private SensorManager sensorManager = null;
    /**
     * Takes the values 1, 2 or 3 in onSensorChanged. The number, as a string, is also the
     * preference key that holds its orientation correction.
     */
    private int imageOrientation = 1;
    private boolean landscapeOrientation = false;
    /**
     * Overwritten in onCreate from the "camera" preference, whose default is 1000, so this initial
     * value is replaced before any capture.
     */
    private int cameraLatency = 2500;
    private boolean flashEnabled = false;
    private WeakReference<Context> contextRef = null;
    /**
     * Picture sizes are read once in onCreate, and zero means not yet chosen. configurePictureSize
     * reuses them only when all four are non-zero.
     */
    private int savedWidth = 0;
    private int savedHeight = 0;
    private int savedFrontWidth = 0;
    private int savedFrontHeight = 0;
    private boolean capturing = false;
    private boolean waitVisible = false;
    private int uploadProgress = 0;

    private int pendingUploads = 0;
    private UploadQueueDatabase uploadQueue = null;
    private SharedPreferences preferences = null;
    /**
     * Camera indices found by the scan in onCreate; -1 means no camera with that facing was seen.
     */
    private short backCameraId = -1;
    private short frontCameraId = -1;
    /**
     * Set at the start of onPause and cleared in onResume; surfaceCreated does nothing while it is
     * true.
     */
    private boolean paused = false;

    /**
     * Evaluated once when the class loads; every Log call in this class is guarded by it.
     */
    private static boolean logEnabled = (new ServerConfig()).isTestMode();

    private boolean receiverRegistered = false;
    private boolean sensorRegistered = false;
    /**
     * Passed to registerReceiver, so upload broadcasts are delivered through the looper of the
     * thread that constructed the activity.
     */
    private final Handler handler = new Handler();

    private final BroadcastReceiver uploadReceiver = new BtcBroadcastReceiver(
            this);

    /** Opens the camera facing the given direction, falling back to the default camera. */
    private Camera openCamera(int cameraId) {
        // Reflection reaches getNumberOfCameras, CameraInfo and open(int), so a missing class,
        // method or field turns into one of the caught exceptions below and leaves resCamera null
        // instead of stopping the app.
        Camera resCamera = null;

        try {
            Class<?> cameraClass = Class.forName("android.hardware.Camera");

            Method getNumberMeth = cameraClass.getMethod("getNumberOfCameras");
            int numCameras = 0;
            if (getNumberMeth != null)
                numCameras = (Integer) getNumberMeth.invoke(null, new Object[] {});

            Class<?> cameraInfoClass = Class
                    .forName("android.hardware.Camera$CameraInfo");
            Object cameraInfo = null;
            if (cameraInfoClass != null)
                cameraInfo = cameraInfoClass.newInstance();
            Field fld = null;
            if (cameraInfo != null)
                fld = cameraInfo.getClass().getField("facing");
            Method getCameraInfoMethod = cameraClass.getMethod("getCameraInfo",
                    int.class, cameraInfoClass);

            if ((getCameraInfoMethod != null) && (cameraInfoClass != null)
                    && (fld != null)) {
                for (int i = 0; i < numCameras && resCamera == null; ++i) {
                    // getCameraInfo fills the same CameraInfo object in place for each index, and
                    // the facing field is read from it right after.
                    getCameraInfoMethod.invoke(null, i, cameraInfo);

                    // cameraId is compared with CameraInfo.facing (0 for back, 1 for front), not
                    // with a camera index. The loop stops at the first camera that opens.
                    if (fld.getInt(cameraInfo) == cameraId) {
                        try {
                            Method cameraOpen = cameraClass.getMethod("open",
                                    int.class);
                            if (cameraOpen != null) {
                                resCamera = (Camera) cameraOpen.invoke(null, i);
                            }
                        } catch (RuntimeException e) {
                            if (logEnabled)
                                Log.e("BtC",
                                        "Camera failed to open: "
                                                + e.getLocalizedMessage());
                        }
                    }
                }
            }
        }

        catch (ClassNotFoundException e) {
            if (logEnabled)
                Log.e("BtC", "ClassNotFoundException"
                        + e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            if (logEnabled)
                Log.e("BtC", "NoSuchMethodException"
                        + e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            if (logEnabled)
                Log.e("BtC", "NoSuchFieldException"
                        + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            if (logEnabled)
                Log.e("BtC", "IllegalAccessException"
                        + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            if (logEnabled)
                Log.e("BtC", "InvocationTargetException"
                        + e.getLocalizedMessage());
        } catch (InstantiationException e) {
            if (logEnabled)
                Log.e("BtC", "InstantiationException"
                        + e.getLocalizedMessage());
        } catch (SecurityException e) {
            if (logEnabled)
                Log.e("BtC", "SecurityException"
                        + e.getLocalizedMessage());
        }

        // Reached when reflection failed or no camera of the wanted facing opened. Camera.open()
        // without an index opens the first back-facing camera, and the device is then switched to
        // single-camera mimic mode, both in the controller and in the stored preference.
        if (resCamera == null) {
            try {
                resCamera = Camera.open();

                if (flashEnabled
                        && getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                    // cameraParameters holds whatever configurePictureSize last read, so the
                    // parameters of the previously configured camera are applied to this one.
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }

                resCamera.setParameters(cameraParameters);

                // An exception from autoFocus is swallowed, so the opened camera is still
                // returned.
                try {
                    resCamera.autoFocus(new AutoFocusListener(this));
                } catch (Exception e) {
                }

                captureController.enableMimicMode();

                // switch to single camera mimic mode
                savePreferenceBoolean("mimicmode", true);

            } catch (RuntimeException e) {
                if (logEnabled)
                    Log.e("BtC",
                            "Camera failed to open: " + e.getLocalizedMessage());
            }
        }

        // Null when the reflected search and the fallback open both failed.
        return (resCamera);
    }

    /** Returning upload status button for public queries */
    public static ImageButton getUploadStatusButton(BtC a) {
        return a.uploadStatusButton;
    }

    /** Detach background callbacks and remove child views to avoid memory leaks */
    private void releaseViewTree(View v) {
        // Children are released depth first before removeAllViews runs on their parent, so each
        // nested background drawable loses its callback before the hierarchy is taken apart. Any
        // exception ends the walk silently.
        try {
            if (v.getBackground() != null)
                v.getBackground().setCallback(null);

            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i)
                    releaseViewTree(((ViewGroup) v).getChildAt(i));

                ((ViewGroup) v).removeAllViews();
            }
        } catch (Exception e) {
        }
    }

    /** Set progress of upload for public query */
    public static void setUploadProgress(BtC a,
            int progress) {
        a.uploadProgress = progress;
    }

    /** reset a certain preference */
    public static void resetPreference(BtC a, String key) {
        a.savePreferenceBoolean(key, false);
    }

    /** save a certain preference to disk */
    public static void savePreferenceString(BtC a,
            String key, String value) {
        // The preferences field is fetched again on every save, so getSavedPreferences returns
        // this same file afterwards. commit writes synchronously, and its boolean result is
        // ignored.
        a.preferences = a.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = a.preferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /** Sets whether a capture is currently in progress - public query */
    public static void setCaptureInProgress(BtC a,
            boolean inp) {
        a.captureInProgress = inp;
    }

    /** save a certain preference to disk */
    private void savePreferenceInt(String key, int value) {
        // Like the other save helpers, this re-fetches the shared file and commits at once, so the
        // value is on disk before the call returns.
        preferences = getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    /** save a certain preference to disk */
    private void savePreferenceBoolean(String key, boolean value) {
        // Used for "mimicmode" and by resetPreference, which stores false under any key it is
        // given.
        preferences = getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    /** returning current context - public query */
    public static WeakReference<Context> getContextRef(BtC a) {
        return a.contextRef;
    }

    /** setting pending uploads - public query */
    public static void setPendingUploads(BtC a, int ulds) {
        a.pendingUploads = ulds;
    }

    /** setting TRUE if there is an activitiy capturing images */
    public static void setCapturing(BtC a, boolean cap) {
        a.capturing = cap;
    }

    /** Get the progress bar for upload status - public query */
    public static ProgressBar getProgressBar(BtC a) {
        return a.progressBar;
    }

    /** setting wait visible - public query */
    public static void setWaitVisible(BtC a,
            boolean waitvis) {
        a.waitVisible = waitvis;
    }

    /** Returning TRUE if logging is enabled */
    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /** Returning upload progress - public query */
    public static int getUploadProgress(BtC a) {
        return a.uploadProgress;
    }

    /**
     * Needs a non-null camera that already has a preview display. The flag keeps onResume and
     * surfaceCreated, which both call this, from starting the preview twice.
     */
    private void startPreviewIfNeeded() {
        if (!previewRunning) {
            camera.startPreview();
            previewRunning = true;
        }
    }

    /** Returning the preferences - public query */
    public static SharedPreferences getSavedPreferences(BtC a) {
        return a.preferences;
    }

    /** right and set the picture size of the camera */
    private void configurePictureSize() {
        // get current parameters
        cameraParameters = camera.getParameters();
        // get supported camera resolutions
        List<Camera.Size> listSize = cameraParameters.getSupportedPictureSizes();
        // Sizes come from the camera just opened, so the back and front cameras are chosen and
        // stored separately, under width/height and widthfront/heightfront.
        int width = 0;
        int height = 0;

        // The stored sizes are reused only when both cameras have been configured at least once.
        // Until then, a new search runs and saves its result again for the current camera.
        if ((savedWidth != 0) && (savedHeight != 0) && (savedFrontWidth != 0)
                && (savedFrontHeight != 0)) {
            // use saved values for camera resolution, no need to reconfigure
            if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                width = savedWidth;
                height = savedHeight;
            } else {
                width = savedFrontWidth;
                height = savedFrontHeight;
            }

            cameraParameters.setPictureSize(width, height);
        } else {
            int maxpics = -1;

            // first try if we got a picture size of exactly 1920000 pixels
            for (int i = 0; i < listSize.size(); i++) {
                // Width and height are swapped here, but only their product is tested, so the swap
                // has no effect. If several sizes have 1,920,000 pixels, the last one in the list
                // wins; 1600x1200 is one such size.
                int mywidth = listSize.get(i).height;
                int myheight = listSize.get(i).width;
                int megapixel = mywidth * myheight;

                if (megapixel == 1920000) {
                    maxpics = i;
                }
            }

            // if we found a picture size of 1920000 pixels, set it
            if (maxpics != -1) {
                width = listSize.get(maxpics).width;
                height = listSize.get(maxpics).height;

                cameraParameters.setPictureSize(width, height);
            } else {
                try {
                    // pick the resolution best matching our needs...
                    int maxtiny = 600000;
                    // Assigning maxtiny to i ends the loop after the first match; it is not used
                    // as a size limit.
                    double needRatio = 0.75;

                    // The list is reversed only when its first two widths ascend, so the scan
                    // below meets the largest sizes first and keeps the largest 4:3 size under the
                    // pixel limit.
                    if (listSize.size() > 1) {
                        // bring the list into descending order
                        if (listSize.get(0).width < listSize.get(1).width)
                            Collections.reverse(listSize);
                    }

                    for (int i = 0; i < listSize.size(); i++) {
                        // The ratio must equal 0.75 exactly. For 1280x960, 960 / 1280 = 0.75 and
                        // 1,228,800 pixels is under 2,200,000, so it matches; 1920x1080 gives
                        // 0.5625 and is skipped.
                        double ratiolooked = (double) (listSize.get(i).height)
                                / (double) (listSize.get(i).width);

                        // looking for 4:3 ratio, below 2.2 MegaPixel
                        if ((listSize.get(i).height * listSize.get(i).width) < 2200000)
                        {
                            if ((maxpics == -1) && (ratiolooked == needRatio)) {
                                maxpics = i;
                                // ends the search
                                i = maxtiny;
                            }
                        }
                    }

                    // When no size matched, maxpics is still -1, get(-1) throws, and control goes
                    // to the catch, which takes the last listed size.
                    width = listSize.get(maxpics).width;
                    height = listSize.get(maxpics).height;

                    cameraParameters.setPictureSize(width, height);
                } catch (Exception e) {
                    // since something went wrong, just set the last listed
                    // camera resolution...

                    width = listSize.get(listSize.size() - 1).width;
                    height = listSize.get(listSize.size() - 1).height;

                    cameraParameters.setPictureSize(width, height);
                }
            }

            // save new picture resolution for back and front camera
            if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                savePreferenceInt("width", width);
                savePreferenceInt("height", height);
            } else {
                savePreferenceInt("widthfront", width);
                savePreferenceInt("heightfront", height);
            }
        }

        try {
            // A fixed 90 degree rotation shows the preview upright in portrait; a failure is
            // ignored.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
        }

        // Auto flash is requested only for the back camera, only when the "flash" preference is
        // on, and only when the device reports a flash.
        if ((cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) && flashEnabled
                && getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH)) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }

        try {
            // If the camera rejects the parameters, the exception is ignored and the camera keeps
            // its previous settings.
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
        }
    }

    /** get camera as public query */
    public static Camera getCamera(BtC a) {
        return a.camera;
    }

    /** get capture controller as public query */
    public static CameraController getCaptureController(BtC a) {
        return a.captureController;
    }

    /** get pending uploads number as public query */
    public static int getPendingUploads(BtC a) {
        return a.pendingUploads;
    }

    /** returning captureInProgress as public query */
    public static boolean isCaptureInProgress(BtC a) {
        return a.captureInProgress;
    }

    /** get camera latency (delay before picture 2) as public query */
    public static int getCameraLatency(BtC a) {
        return a.cameraLatency;
    }

    /** TRUE if waiting - public query */
    public static boolean isWaitVisible(BtC a) {
        return a.waitVisible;
    }

    /** returning name of upcoming photo - public query */
    public static String getPhotoName(BtC a) {
        return a.photoName;
    }

    /** get image orientation as public query */
    public static int getImageOrientation(BtC a) {
        return a.imageOrientation;
    }

    /** TRUE if capturing at the moment - public query */
    public static boolean isCapturing(BtC a) {
        return a.capturing;
    }

    /**
     * Stop the orientation sensor, hand orientation and its correction to the
     * capture controller and start the task that takes picture 1
     */
    public final void refreshOrientation() {
        // Unregistering first freezes imageOrientation, so tilting the phone during the capture
        // does not change the value handed on.
        if (sensorRegistered)
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
            }

        sensorRegistered = false;
        this.captureController.setImageOrientation(imageOrientation);
        CameraController.setContext(getApplicationContext());
        // read correction value from preference file
        String correction = preferences.getString(
                Integer.toString(imageOrientation), "");
        if (correction.length() > 0) {
            CameraController.setOrientationCorrection(Integer.parseInt(correction));
        } else {
            correction = "0";
            CameraController.setOrientationCorrection(Integer.parseInt(correction));
        }

        (new FirstPictureTask(this)).execute((String) null);
    }

    /** Switch between back and front camera */
    public final int switchCamera() {
        // Toggles between 0 and 1; the newly selected index is returned to the caller.
        if (cameraIndex == 0)
            cameraIndex = 1;
        else
            cameraIndex = 0;

        if (cameraIndex == 1) {
            // front camera
            captureController.useFrontCamera();
            try {
                // The current camera is released first, because another camera cannot be opened
                // while this one is held.
                camera.release();
            } catch (Exception e) {
                if (logEnabled)
                    Log.w("BtC",
                            "could not release front camera");
            }

            // openCamera looks for a front-facing camera. If none opens, it falls back to the
            // default camera and turns on mimic mode.
            camera = openCamera(cameraIndex);

            try {
                camera.setPreviewDisplay(surfaceHolder);
                configurePictureSize();
                camera.setDisplayOrientation(90);
            } catch (IOException e) {
                e.printStackTrace();
            }

            camera.startPreview();
        }

        else {
            // back camera
            captureController.useBackCamera();
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The back camera is reopened with Camera.open(), which opens the default camera,
                // not through backCameraId.
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceHolder);
                configurePictureSize();
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (cameraIndex);
    }

    // Interfaces
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Processing on click events
    @Override
    public void onClick(View v) {
        // Every button is ignored while a capture runs, so navigation cannot leave mid-capture and
        // the trigger cannot start a second capture.
        if (captureInProgress == false)
            switch (v.getId()) {
            // handle preferences button
            case R.id.prefsButton:
                // Each navigation case starts its target from the application context and then
                // finishes this activity, so returning here goes through onCreate again.
                Context synccontext = contextRef.get();
                Intent intentsync = new Intent(synccontext,
                        PreferencesActivity.class);
                startActivity(intentsync);
                finish();
                break;

            // handle sidez button
            case R.id.sidezButton:
                Context featuredContext = contextRef.get();
                Intent intentfeat = new Intent(featuredContext,
                        FeaturedActivity.class);
                startActivity(intentfeat);
                finish();
                break;

            // handle gallery button to show gallery with flipviewer
            case R.id.galleryButton:
                Context galleryContext = contextRef.get();
                Intent intentgal = new Intent(galleryContext,
                        FlipViewerActivity.class);
                startActivity(intentgal);
                finish();
                break;

            // handle trigger button to start photo capture
            case R.id.triggerButton:
                // do not keep on capturing if we are already capturing...
                captureInProgress = true;
                // set name of photo according to date and time
                long utime = System.currentTimeMillis();
                // The pattern gives a two-digit year, month and day, then hour, minute and second,
                // so photo names sort in time order.
                Timestamp mytime = new Timestamp(utime);
                SimpleDateFormat sdf1 = new SimpleDateFormat(
                        "yy-MM-dd_HH-mm-ss");
                String fileName = sdf1.format(mytime);

                ServerConfig cfg = new ServerConfig();
                // The prefix from ServerConfig goes before the timestamp to form the full name
                // handed to the capture controller.
                photoName = cfg.getFilePathPrefix() + fileName;
                // set photoName so that capturecontroller knows what filename
                // to use
                captureController.setPhotoName(photoName);
                // autofocus before shooting

                try {
                    // autoFocus returns at once; its result arrives later in the AutoFocusListener
                    // built with this activity.
                    camera.autoFocus(new AutoFocusListener(this));
                } catch (Exception e) {
                    // no capture starts, so the buttons work again
                    captureInProgress = false;
                }
                break;

            case R.id.uploadStatus:
                Context statusContext = contextRef.get();
                Intent intentstatus = new Intent(statusContext,
                        UploadStatusActivity.class);

                // send over upload progress
                Bundle b = new Bundle();
                // Under the key "progress", the target receives the last value stored through
                // setUploadProgress.
                b.putInt("progress", uploadProgress);
                intentstatus.putExtras(b);

                startActivity(intentstatus);
                finish();
                break;
            }
    }

    // Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window flags
        // come first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bt_c);

        captureInProgress = false;

        // track the start of the app
        ActionTracker ga = new ActionTracker(this);
        ga.track(1);

        uploadStatusButton = (ImageButton) findViewById(R.id.uploadStatus);
        uploadStatusButton.setOnClickListener(this);
        uploadStatusButton.setVisibility(View.GONE);
        sidezButton = (ImageButton) findViewById(R.id.sidezButton);
        sidezButton.setOnClickListener(this);
        triggerButton = (ImageButton) findViewById(R.id.triggerButton);
        triggerButton.setOnClickListener(this);
        galleryButton = (ImageButton) findViewById(R.id.galleryButton);
        galleryButton.setOnClickListener(this);
        prefsButton = (ImageButton) findViewById(R.id.prefsButton);
        prefsButton.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        colorEffectView = (ImageView) findViewById(R.id.colorEffectView);
        // These alpha values are on a 0 to 255 scale, so 90 is about 35 percent opaque and the
        // wait view's 210 is about 82 percent.
        colorEffectView.setAlpha(90);
        processingView = (ImageView) findViewById(R.id.processingView);
        progressWrapper = (RelativeLayout) findViewById(R.id.progressWrapper4);
        progressWrapper.setVisibility(View.GONE);
        waitView = (ImageView) findViewById(R.id.waitView);
        waitView.setAlpha(210);
        topBackground = (RelativeLayout) findViewById(R.id.topBg);
        bottomBackground = (RelativeLayout) findViewById(R.id.bottomBg);
        leftBackground = (RelativeLayout) findViewById(R.id.leftBg);
        rightBackground = (RelativeLayout) findViewById(R.id.rightBg);
        menuBar = (RelativeLayout) findViewById(R.id.menuBar);
        rootLayout = (RelativeLayout) findViewById(R.id.btcRoot);
        // Only the application context is kept, and only weakly; toasts and intents in this class
        // are built from it.
        contextRef = new WeakReference(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // getRotation returns 0 to 3 for 0, 90, 180 and 270 degrees. Values 1 and 3 mark a
        // sideways display, which makes onSensorChanged read the y axis instead of x.
        int rotationValue = display.getRotation();

        switch (rotationValue) {
        case 0:
        case 2:
            if (logEnabled) {
                Log.i("BtC", "Rotation is: 0 or 180");
                Log.i("BtC", "Dies ist ein Smartphone");
            }

            landscapeOrientation = false;
            break;
        case 1: // Fall through here
        case 3:
            if (logEnabled) {
                Log.i("BtC", "Rotation is: 90 or 270");
                Log.i("BtC", "Dies ist ein Smartphone");
            }

            landscapeOrientation = true;
            break;
        }

        // get size of screen
        int currentHeight = display.getHeight();

        // Both sizes are in pixels for the current display orientation.
        int currentWidth = display.getWidth();

        // adjust background heights to keep preview in the middle of the screen
        float pixmenubar = 28;
        float pixbg = 30;
        // The 28 dp menu bar and the 30 dp top band are converted to pixels for this screen; at
        // density 1.5 they become 42 and 45 px.
        float pixactual = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixmenubar, getResources().getDisplayMetrics());
        int menubarheight = (int) pixactual;
        pixactual = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixbg, getResources().getDisplayMetrics());
        int topbgheight = (int) pixactual;
        // The screen height is turned into dp, 22% of it is taken, and applyDimension turns it
        // back into px, so the button band is 22% of the screen. At 240 dpi and 800 px: density
        // is 1.5, 800 / 1.5 * 0.22 = 117.3 dp, which is 176 px.
        float density = (contextRef.get().getResources()
                .getDisplayMetrics().densityDpi) / 160.0F;
        pixactual = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) (currentHeight / density * 0.22), getResources().getDisplayMetrics());
        int buttonsheight = (int) pixactual;

        surfaceView.getLayoutParams().height = currentHeight
                - (menubarheight + topbgheight + buttonsheight);
        // On an 800x480 px screen at density 1.5, the preview gets 800 - (42 + 45 + 176) = 537 px
        // of height and 480 - 45 = 435 px of width.
        surfaceView.getLayoutParams().width = currentWidth - topbgheight;

        // do some resizing stuff to adjust the preview to the whole screen real
        // estate
        colorEffectView.getLayoutParams().height = surfaceView.getLayoutParams().height;
        // The color effect and wait overlays get the same size as the preview so they cover it
        // exactly.
        colorEffectView.getLayoutParams().width = currentWidth - topbgheight;
        waitView.getLayoutParams().height = surfaceView.getLayoutParams().height;
        waitView.getLayoutParams().width = currentWidth - topbgheight;
        topBackground.getLayoutParams().height = topbgheight;
        menuBar.getLayoutParams().height = menubarheight;
        bottomBackground.getLayoutParams().height = buttonsheight;
        leftBackground.getLayoutParams().height = surfaceView.getLayoutParams().height;
        rightBackground.getLayoutParams().height = surfaceView.getLayoutParams().height;

        surfaceHolder = surfaceView.getHolder();
        // The push-buffers surface type is what camera preview needed on older Android releases;
        // newer ones set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The controller starts in back-camera mode and receives the wait views, a capture
        // callback bound to this activity, and its own handler.
        captureController = new CameraController();
        captureController.useBackCamera();
        captureController.setWaitViews(waitView, progressWrapper);
        captureController.setCaptureCallback(new CaptureCallback(this));
        captureController.setHandler(new Handler());

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        preferences = getSharedPreferences("preferences",
                Context.MODE_PRIVATE);

        // Mirroring is on unless the "mirror" preference has been set to false.
        CameraController.setMirror(preferences.getBoolean("mirror", true));

        // prepare preference variables
        cameraLatency = Integer.parseInt(preferences.getString("camera",
                "1000"));
        // Zero is the default, which marks a camera whose size has not been chosen yet.
        savedWidth = preferences.getInt("width", 0);
        savedHeight = preferences.getInt("height", 0);
        savedFrontWidth = preferences.getInt("widthfront", 0);
        savedFrontHeight = preferences.getInt("heightfront", 0);
        // Flash is on by default; configurePictureSize still checks that the device has a flash.
        flashEnabled = preferences.getBoolean("flash", true);

        // check number of cameras and look if we have a back and front facing
        // one to set mimic mode right
        Camera.CameraInfo anCameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        // force mimic mode on App start if only one camera exists
        if (Camera.getNumberOfCameras() == 1) {
            // On a device with exactly one camera, mimic mode is forced and stored on every start.
            savePreferenceBoolean("mimicmode", true);
            captureController.enableMimicMode();
        }

        // If several cameras share a facing, the highest index wins, since later matches overwrite
        // earlier ones.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, anCameraInfo);
            if (anCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = (short) i;
            }
            if (anCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = (short) i;
            }
        }

        // show warning that this app may only run in mimic mode
        if (preferences.getBoolean("mimicmode", false)) {
            // The notice appears while "mimicmode" is stored as true and "showmimicmode" is true
            // or unset. show returns at once, so onCreate goes on while the dialog is open.
            if (preferences.getBoolean("showmimicmode", true)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("only one camera");
                alertDialog
                        .setMessage("this app is actually intended for smartphones with both rear- and front facing camera, but you can still use it.");
                alertDialog.setButton2("ok", new NoOpClickListener());
                alertDialog.setButton3("never show again",
                        new NeverShowListener(this));
                alertDialog.show();
            }
        }

        // The queue is queried in onResume to decide whether the upload status button is shown.
        uploadQueue = new UploadQueueDatabase(this, "BtC.java");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Views are released after super.onDestroy; System.gc only asks the runtime for a
        // collection.
        releaseViewTree(rootLayout);
        System.gc();
    }

    @Override
    protected void onPause() {
        // Set before anything else, so a surfaceCreated arriving during teardown does not touch
        // the camera.
        paused = true;

        super.onPause();

        if (camera != null) {
            if (previewRunning) {
                // The preview is stopped before release, and the field is cleared, so the next
                // onResume opens a fresh camera.
                camera.stopPreview();
                previewRunning = false;
            }

            camera.release();
            camera = null;
        }

        // The flags make each unregister happen at most once. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (sensorRegistered) {
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
            }
            sensorRegistered = false;
        }

        if (receiverRegistered == true) {
            unregisterReceiver(uploadReceiver);
            receiverRegistered = false;
        }

        // A capture interrupted by a pause is given up by closing the activity.
        if (captureInProgress == true) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String state = Environment.getExternalStorageState();
        // Storage that is neither mounted nor mounted read-only only produces three long toasts;
        // the method carries on.
        if (!Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Toast.makeText(contextRef.get(),
                    "storage (card) not readable", Toast.LENGTH_LONG).show();
            Toast.makeText(contextRef.get(),
                    "please restart the app", Toast.LENGTH_LONG).show();
            Toast.makeText(
                    contextRef.get(),
                    "and make sure that your memory is not mounted to your computer",
                    Toast.LENGTH_LONG).show();
        }

        paused = false;

        String user = preferences.getString("user", "");
        String sessionId = preferences.getString("sessionid", "");

        // check for sessionid - otherwise invoke activity StartActivity
        if ((user.length() == 0) || (sessionId.length() == 0)
                && !(user.equals("offline"))) {
            // Reached when the user is empty, or when the session id is empty and the user is not
            // "offline", since && binds tighter than ||. An "offline" user with a non-empty name
            // stays on this screen.
            Context syncContext = contextRef.get();
            Intent sync = new Intent(syncContext, StartActivity.class);
            startActivity(sync);
            Toast.makeText(contextRef.get(), "please login",
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Without a back camera, the front camera's index is used instead.
            if (backCameraId == -1)
                backCameraId = frontCameraId;

            // Camera.open(int) throws a RuntimeException when the camera cannot be opened.
            camera = Camera.open(backCameraId);

            if (camera != null) {
                cameraIndex = 0;
                // cameraIndex is reset to the back camera, so a front camera chosen through
                // switchCamera does not carry over a pause.
                configurePictureSize();

                // Adding the callback on each resume pairs with surfaceDestroyed removing it.
                surfaceHolder.addCallback(this);
                captureInProgress = false;
                captureController.useBackCamera();
                waitView.setVisibility(View.GONE);
                processingView.setVisibility(View.GONE);
            }

            try {
                // When the surface already exists, this starts the preview right away; otherwise
                // surfaceCreated repeats these two calls once the surface is ready.
                camera.setPreviewDisplay(surfaceHolder);
                startPreviewIfNeeded();
            } catch (IOException e) {
                if (logEnabled)
                    Log.e("BtC", "surfaceCreated()", e);
            }

            // register the accelerometer to follow the image orientation
            if (sensorRegistered == false) {
                // SENSOR_DELAY_UI gives readings at a rate suited to the user interface, which is
                // enough to follow how the phone is held.
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
                sensorRegistered = true;
            }

            // Set Listener for the Broadcasted Intents which will tell if
            // anything is uploaded to the server
            IntentFilter i = new IntentFilter();
            // Actions are matched as plain strings, so the sender must use exactly the same text
            // for the receiver to fire.
            i.addAction("own server start");
            i.addAction("own server success");
            i.addAction("2sidez server is down");
            i.addAction("own server failure");
            i.addAction("notify bytes");
            i.addAction("facebook success");
            i.addAction("facebook failure");
            i.addAction("facebook start");
            i.addAction("tumblr success");
            i.addAction("tumblr failure");
            i.addAction("tumblr start");
            i.addAction("twitter success");
            i.addAction("twitter failure");
            i.addAction("twitter start");
            i.addAction("tumblr failure");
            i.addAction("the service has been quit");
            i.addAction("manyUploadErrors");

            // check if there are pending uploads
            if (uploadQueue.getPendingUploadIds() != null || uploadQueue.getHistoryCount() > 0)
                uploadStatusButton.setVisibility(View.VISIBLE);
            else
                uploadStatusButton.setVisibility(View.GONE);

            // The upload button above is shown when the queue has any pending ids or any history.
            // The receiver is registered at most once per resume, and onPause clears the flag when
            // it unregisters.
            if (receiverRegistered == false) {
                registerReceiver(uploadReceiver, i, null, handler);
                receiverRegistered = true;
            }
        }

        // Runs on both branches, including after the login redirect.
        captureInProgress = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;

        // calculate orientation from accelerometer
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] sensors = event.values;

            // values[0] and values[1] are acceleration along the screen's x and y axes in m/s^2.
            // The ±5 threshold is about half of gravity, so the phone must be tilted more than
            // about 30 degrees to leave orientation 1.
            float x = sensors[0];
            float y = sensors[1];

            // In landscape, y = 7 gives 3, while y = -7 and y = 0 both give 1.
            if (landscapeOrientation) {
                // landscape
                imageOrientation = 1;

                if (y <= -5)
                    imageOrientation = 1;
                if (y >= 5)
                    imageOrientation = 3;
            }

            if (!landscapeOrientation) {
                // portrait
                imageOrientation = 1;

                // Setting the image orientation to one of the possible values so
                // that the
                // photo can be rotated while uploading to make sure the photo is
                // upright
                if (x <= -5)
                    imageOrientation = 2;
                // In portrait, an upright phone reads x near 0 and gets 1; x = -9 gives 2 and x =
                // 9 gives 3.
                if (x >= 5)
                    imageOrientation = 3;
            }
        }

        // calculate orientation from the orientation sensor
        if (mySensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the azimuth in degrees, from 0 to 360. An azimuth of 50 gives 2, 220
            // gives 3, and 150 falls through to 1.
            if ((event.values[0] > 280)
                    || ((event.values[0] > (-10)) && (event.values[0] < 10)))
                imageOrientation = 1;
            else if ((event.values[0] > 20) && (event.values[0] < 100))
                imageOrientation = 2;
            else if ((event.values[0] > 200) && (event.values[0] < 240))
                imageOrientation = 3;
            else
                imageOrientation = 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics sessions start here and end in onStop, so each visible period is counted once.
        EasyTracker.getInstance().activityStart(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Size and format changes are ignored; the preview keeps the layout sizes set in onCreate.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignored while paused, because onPause has released the camera and set it to null.
        if (paused == false) {
            try {
                camera.setPreviewDisplay(holder);
                startPreviewIfNeeded();
            } catch (IOException e) {
                if (logEnabled)
                    Log.e("BtC", "surfaceCreated() error", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing the callback stops further surface events until onResume adds it again.
        surfaceHolder.removeCallback(this);
    }
}
