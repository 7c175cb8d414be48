/*
 * Runs the rear camera test in a full-screen activity. When the surface is ready, it checks a
 * system property for a rear camera, finds the camera id, opens the camera and previews. On a
 * successful autofocus it takes a picture, and decoding and rotating that picture is what counts
 * as a pass. A 10 second timeout posted in onCreate fails the test unless testresult has been set.
 * After a good picture, the same runnable is posted again to finish with a pass sooner. destroy
 * records the result through Util and closes the activity.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Camera test.
 */
public class BackTestCameraFocus extends Activity {
    private static final String TAG = "BackTestCameraFocus";
    /**
     * Compared with CameraInfo.facing in getCameraId and with the camera_position field in the
     * dual path.
     */
    public static final int CAMERA_POSITION_BACK = 0;
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private Handler mHandler = new Handler();
    Timer mTimer;
    /**
     * Read by timeout_exit to choose between destroy(1) for a pass and destroy(-1) for a fail.
     */
    public boolean testresult = false;
    private String back = null;
    /**
     * Static and only read or written through the two accessors below; the picture callback in
     * this class does not set it.
     */
    public static Bitmap mBitMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSurfaceView = new SurfaceView(getApplicationContext());
        // Deadline for the whole test: if focus or capture never succeeds, testresult stays false
        // and the activity ends with -1.
        mHandler.postDelayed(timeout_exit, 10000);
        setContentView(mSurfaceView);
        initView();
    }

    private boolean ifBackCameraExist() {
        // The lookup defaults to "NULL" when the property is unset. The N17 and N6 series read a
        // different property. The values "none", "NULL" and "not support" all mean there is no
        // rear camera.
        back = SystemProperties.get("persist.vendor.camera.wide", "NULL");
        if (Util.isN17Series() || Util.isN6Series()) {
            back = SystemProperties.get("persist.vendor.camera.main", "NULL");
        }
        if (back.equals("none") || back.equals("NULL") || back.equals("not support")) {
            return false;
        } else {
            return true;
        }
    }


    private void initView() {
        mSurfaceView.getHolder().setFixedSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // All camera setup happens in surfaceChanged, once the surface exists.
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * 根据摄像头位置获取id
     *
     * @param position 摄像头位置
     * @return 摄像头id
     */
    private int getCameraId(int position) {
        // The first camera whose facing matches wins; the method returns -1 when there is none, or
        // when there are no cameras at all.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 0) {
            for (int cameraId = 0; cameraId < cameraCount; ++cameraId) {
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == position) {
                    return cameraId;
                }
            }
        }
        return -1;
    }

    /**
     * Same search as getCameraId, but it matches on the reflected camera_position value instead of
     * facing.
     */
    private int getCameraIdforDual(int position) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras > 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                int camera_pos = getCameraPosition(cameraInfo);
                if (camera_pos == position) {
                    cameraId = i;
                    break;
                }
            }
        }
        return cameraId;
    }

    /**
     * Any failure, such as a CameraInfo class without a camera_position field, is printed and
     * gives -1, which never equals position 0, so the caller ends the test with -1.
     */
    private static int getCameraPosition(Object cameraInfoObject) {
        Class<?> cameraInfoClass = cameraInfoObject.getClass();
        Field cameraPositionField = null;
        int camera_pos = -1;
        try {
            cameraPositionField = cameraInfoClass.getDeclaredField("camera_position");
            camera_pos = cameraPositionField.getInt(cameraInfoObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return camera_pos;
    }

    private boolean isDualCamera() {
        // These products take the reflection path in surfaceChanged.
        String product = SystemProperties.get("ro.build.product", "default");
        if (Util.isD1sSeries() || Util.isF9Series() || "tiffany".equalsIgnoreCase(product)
                || "tissot".equalsIgnoreCase(product)) {
            return true;
        } else return false;
    }

    private void tackPictureOnTimer() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode("off");
            mCamera.setParameters(parameters);
            // Capture is reached only from a successful autofocus; the shutter callback below
            // vibrates for 100 ms.
            mCamera.takePicture(mShutterCallback, null, new TakePictureCallback());
        } else {
            Log.i(TAG, "mcamera is null");
        }
    }

    public static Bitmap getPrviewImageBitMap() {
        return mBitMap;
    }

    public static void setPrviewImageBitMap(Bitmap bm) {
        mBitMap = bm;
    }

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Vibrator vibrator = (Vibrator) BackTestCameraFocus.this
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
    };
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            Log.i(TAG, "wuys--success=" + success);
            // A failed focus is not retried here, so the timeout ends the test with a fail.
            if (success) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode("off");
                camera.setParameters(parameters);
                tackPictureOnTimer();
            }
        }
    };

    private final class TakePictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] imagedata, Camera camera) {
            try {

                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(90);
                // If the data cannot be decoded, image is null, and getWidth throws into the catch
                // below, which fails the test.
                Bitmap image = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
                Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                if (rotatedBitmap != null) {
                    testresult = true;
                } else {
                    testresult = false;
                }
                // Ends a passing run after 300 ms. The 10 second post is still pending; whichever
                // runs first calls destroy, and onDestroy removes any that remain.
                mHandler.postDelayed(timeout_exit, 300);
            } catch (Exception e) {
                testresult = false;
                Log.d(TAG, "TakePictureCallback-->Exception:" + e + "-->" + "destroy" + "(" + "-1" + ")");
                destroy(-1);
            }
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // The property check runs before any camera is opened, so a device without a rear
                // camera fails without touching the hardware.
                if (!ifBackCameraExist()) {
                    destroy(-1);
                    return;
                }
                int cameraId = -1;
                if (!isDualCamera()) {
                    cameraId = getCameraId(CAMERA_POSITION_BACK);
                } else {
                    cameraId = getCameraIdforDual(CAMERA_POSITION_BACK);
                }
                if (cameraId == -1) {
                    Log.d(TAG, "SurfaceCallback-->cameraId == -1 " + "-->" + "destroy" + "(" + "-1" + ")");
                    destroy(-1);
                    return;
                }
                mCamera = Camera.open(cameraId);
                // Matches the 90 degree rotation applied to the captured picture.
                mCamera.setDisplayOrientation(90);
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(display.getWidth(), display.getHeight());
                parameters.setPreviewFrameRate(3);
                parameters.setPictureFormat(PixelFormat.JPEG);
                parameters.setPictureSize(display.getWidth(), display.getHeight());
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.startPreview();
                // A successful focus chains into tackPictureOnTimer through mAutoFocusCallback.
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                Log.d(TAG, "SurfaceCallback-->Exception:" + e + "-->" + "destroy" + "(" + "-1" + ")");
                destroy(-1);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Setting the field to null keeps onDestroy from releasing the same camera a second
            // time.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * The result is 1 for a pass and -1 for a fail. It is passed to setResult and, through
     * Util.getResult, written after a TEST_REARCAMERA header line before the activity finishes.
     */
    private void destroy(int result) {
        setResult(result, new Intent());
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append("TEST_REARCAMERA\n");
        sbBuffer.append("TEST_REARCAMERA:" + Util.getResult(result) + "\n");
        Util.saveTestResult(sbBuffer.toString());
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        // Removes any timeout still queued so it cannot call destroy after the activity is gone.
        mHandler.removeCallbacks(timeout_exit);
        super.onDestroy();
    }

    private Runnable timeout_exit = new Runnable() {
        public void run() {
            if (!testresult) {
                Log.d(TAG, "timeout_exit--> !testresult=" + !testresult + "-->" + "destroy" + "("
                        + "-1" + ")");
                destroy(-1);
            } else {
                Log.d(TAG, "timeout_exit--> !testresult=" + !testresult + "-->" + "destroy" + "("
                        + "1" + ")");
                destroy(1);
            }
        }
    };

}
