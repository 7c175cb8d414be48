/*
 * Runs an unattended capture test on camera id 2 and records PASS, FAIL or NOTAVAILABLE under the
 * TEST_REARSUBCAMERA key. onCreate first checks the device list, and an unsupported device
 * finishes after 200 ms with NOTAVAILABLE. Otherwise a full-screen SurfaceView is set up. Its
 * callback opens the camera when the surface is created and starts preview and autofocus when the
 * surface changes, while a one-shot Timer takes a JPEG three seconds later. The picture callback
 * decodes and rotates the image and sets testresult, and 300 ms later timeout_exit turns that flag
 * into the result. Outcomes are reported through destroy, which saves the result and finishes;
 * surfaceDestroyed and onDestroy release the camera.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SubBackTestCamera extends Activity {
    private final String TAG = "SubBackTestCamera";
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    Timer mTimer;
    public static Bitmap mBitMap;
    /**
     * System property checked by getCameraId; a value containing "Not support" marks the camera
     * unavailable, and that text is also the default when the property is unset.
     */
    private static final String CAMERA_DEPTH_VENDER = "persist.vendor.camera.depth";
    /**
     * Camera id that surfaceCreated asks getCameraId for and then opens.
     */
    public final static int CAMERA_DEPTH = 2;
    /**
     * Delay in milliseconds between onCreate and the timed shot, here 3000.
     */
    private static final int CAMERA_AUTO_TIME = 3 * 1000;
    /**
     * Set by the picture callback to whether the rotated bitmap was built; timeout_exit reads it
     * to choose PASS or FAIL.
     */
    public boolean testresult = false;

    /**
     * Created during construction on the main thread, so everything posted to it (the timed shot,
     * mNoTask, timeout_exit) runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Window features must be requested before setContentView, which runs below only on
        // supported devices.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!isSupportSubBackCamera()) {
            // An unsupported device gets no surface, camera or timer; after 200 ms mNoTask records
            // NOTAVAILABLE and finishes.
            mHandler.postDelayed(mNoTask, 200);
            return;
        }
        mSurfaceView = new SurfaceView(getApplicationContext());
        setContentView(mSurfaceView);
        // Registers the surface callback; the camera is opened from that callback once the surface
        // exists, not here.
        initView();
        mTimer = new Timer();
        // The task runs once; the Timer's own thread hands the shot to the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tackPictureOnTimer();
                    }
                });
            }
        }, CAMERA_AUTO_TIME);

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        // mTimer stays null when the device check failed in onCreate. Cancelling it drops a shot
        // that has not fired yet when the activity closes within the first three seconds.
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();

    }

    private void initView() {
        mSurfaceView.getHolder().setFixedSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * Returns id unchanged in every case. For the depth id it also reads the vendor property, and
     * when that reports no support it calls destroy(3), which records NOTAVAILABLE and finishes.
     */
    private int getCameraId(int id) {
        if (id == CAMERA_DEPTH) {
            String str = SystemProperties.get(CAMERA_DEPTH_VENDER, "Not support");
            if (str.contains("Not support")) {
                destroy(3);
            }
        }
        return id;
    }

    /**
     * Uses reflection to read an int field named camera_position that is declared by obj's own
     * class. If the field is missing, inaccessible or not readable as an int, it prints the stack
     * trace and returns -1.
     */
    @SuppressWarnings("rawtypes")
    public static int getCameraPosition(Object obj) {
        Class localClass = obj.getClass();
        try {
            Field field = localClass.getDeclaredField("camera_position");
            return field.getInt(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Handles data for jpeg picture.
     */
    private final class TakePictureCallback implements PictureCallback {
        /**
         * Decodes the JPEG bytes, then builds a filtered copy rotated 90 degrees. If decoding
         * returns null, mBitmap.getWidth throws, and the catch records FAIL.
         */
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(90);
                Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap mBitmap2 = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix,
                        true);
                if (mBitmap2 != null) {
                    testresult = true;
                } else {
                    testresult = false;
                }
                // Nothing is recorded here; timeout_exit reads testresult 300 ms later and calls
                // destroy.
                mHandler.postDelayed(timeout_exit, 300);
            } catch (Exception e) {
                Log.d(TAG, "TakePictureCallback-->Exception:" + e + "destroy(2)");
                destroy(2);
            }
        }
    }

    /**
     * Runs on the main thread through mHandler three seconds after onCreate. It turns the flash
     * off and requests only a JPEG, with a null raw callback, while the shutter callback vibrates.
     * A null camera, whether never opened, failed to open or already released, records FAIL.
     */
    private void tackPictureOnTimer() {
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                mCamera.takePicture(mShutterCallback, null, new TakePictureCallback());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "tackPictureOnTimer-->Exception:" + e + "destroy(2)");
                destroy(2);
            }
        } else {
            Log.d(TAG, "tackPictureOnTimer-->mCamera=null" + "destroy(2)");
            destroy(2);
        }
    }

    /**
     * Opens the camera and drives its preview on the surface.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        /**
         * Does nothing when the camera is null. Otherwise it sets portrait display orientation,
         * fills preview and picture parameters from the display size, attaches the holder, starts
         * preview and starts autofocus. Any exception clears testresult and records FAIL.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mCamera != null) {
                try {
                    mCamera.setDisplayOrientation(90);
                    Display localDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Camera.Parameters parameters = mCamera.getParameters();
                    parameters.setPreviewSize(localDisplay.getWidth(), localDisplay.getHeight());
                    parameters.setPreviewFrameRate(3);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setPictureSize(localDisplay.getWidth(), localDisplay.getHeight());
                    parameters.setPictureSize(localDisplay.getWidth(), localDisplay.getHeight());

                    mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                    mCamera.startPreview();
                    mCamera.autoFocus(mAutoFocusCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    testresult = false;
                    Log.d(TAG, "SurfaceCallback-->surfaceChanged-->mCamera!=null-->Exception:" + e + "destroy(2)");
                    destroy(2);
                }
            }
        }

        /**
         * Stops preview, releases the camera and clears mCamera, so onDestroy and the timed shot
         * see null rather than a released camera.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }

        /**
         * An exception from Camera.open leaves mCamera null without reporting anything; the
         * failure surfaces three seconds later as FAIL from tackPictureOnTimer. A failure to
         * attach the preview display releases and nulls the camera with the same outcome.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                int cameraId = getCameraId(CAMERA_DEPTH);
                if (cameraId == -1) {
                    Log.d(TAG, "surfaceCreated-->cameraId=-1-->destroy(2)");
                    destroy(2);
                    return;
                } else {
                    mCamera = Camera.open(cameraId);
                }
            } catch (Exception e) {
                mCamera = null;
            }
            if (mCamera != null) {
                try {
                    mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                } catch (Exception exception) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }
    }

    /**
     * Static accessors over mBitMap; nothing in this class writes it, so it holds whatever another
     * caller stored.
     */
    public static Bitmap getPrviewImageBitMap() {
        return mBitMap;
    }

    public static void setPrviewImageBitMap(Bitmap mBitmap) {
        mBitMap = mBitmap;
    }

    /**
     * Vibrates for 100 ms when the shutter fires during the timed shot.
     */
    ShutterCallback mShutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
            Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            mVibrator.vibrate(100);
        }
    };

    /**
     * A successful focus forces the flash off again. A failed focus is ignored, and the timed shot
     * goes ahead regardless.
     */
    AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
    };

    /**
     * Turns testresult into the final code: true gives destroy(1), which is PASS, and false gives
     * destroy(2), which is FAIL.
     */
    private Runnable timeout_exit = new Runnable() {
        @Override
        public void run() {
            if (!testresult) {
                Log.d(TAG, "timeout_exit-->!testresult=true-->destroy(2)");
                destroy(2);
            } else {
                Log.d(TAG, "timeout_exit-->!testresult=false-->destroy(1)");
                destroy(1);
            }
        }
    };

    private Runnable mNoTask = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "mNoTask-->destroy(3)");
            destroy(3);
        }
    };

    /**
     * Maps 0 to 3 to NOTEST, PASS, FAIL and NOTAVAILABLE; any other code leaves the result empty.
     * For example, destroy(1) passes "TEST_REARSUBCAMERA\nTEST_REARSUBCAMERA:PASS\n" to
     * Util.saveTestResult before finish.
     */
    private void destroy(int res) {
        Log.d(TAG, "destory res=" + res);
        String result = "";
        switch (res) {
            case 0:
                result = "NOTEST";
                break;
            case 1:
                result = "PASS";
                break;
            case 2:
                result = "FAIL";
                break;
            case 3:
                result = "NOTAVAILABLE";
                break;
        }
        Util.saveTestResult(new StringBuffer().append("TEST_REARSUBCAMERA\n")
                .append("TEST_REARSUBCAMERA:" + result + "\n").toString());
        finish();
    }

    /**
     * True when any of four Util series checks holds, or when ro.build.product matches either of
     * two names regardless of case. An unset property reads as "default", which matches neither
     * name.
     */
    private boolean isSupportSubBackCamera() {
        return Util.isD1sSeries() || Util.isF9Series()
                || "tiffany".equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))
                || "tissot".equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))
                || Util.isJ19s_Series() || Util.isJ19c_Series();
    }

    /**
     * Returns true for the listed keys, swallowing both their down and up events so they reach
     * neither the activity's handlers nor its views; all other keys dispatch normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
