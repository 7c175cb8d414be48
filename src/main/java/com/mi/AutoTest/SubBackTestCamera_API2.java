/*
 * Runs an automated camera test: it checks the device and its camera properties in onCreate, then
 * opens the cameras picked from CAMERA_ID_LIST one after another through camera2, shows a preview
 * and takes one JPEG still from each. checkCameraConfig sets mCameraNum, which getCameraID
 * combines with the counter mSubCameraId to choose the next role id, and getCameraRealId turns
 * that role id into the camera id used by setupCamera and openCamera. Control passes from
 * mStateCallback.onOpened to startPreview, lockFocus, capture and unLockFocus, and the ImageReader
 * listener then either posts MSG_TAKE_PICTURE_NEXT to switch cameras two seconds later or ends the
 * run. destroy saves the PASS or FAIL line and finishes the activity, and camera exceptions and
 * failed callbacks lead there with FAIL.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubBackTestCamera_API2 extends Activity {
    private final static String TAG = "SubBackTestCamera_API2";
    /**
     * Posted to mInHandler by the image listener to move on to the next camera; onPause removes it
     * so no switch happens while the activity is paused.
     */
    private static final int MSG_TAKE_PICTURE_NEXT = 1000;

    /**
     * Shell command whose output checkCameraConfig matches against the project and country strings
     * below.
     */
    private static final String PCBA_CONFIG_COMMAND="cat /sys/class/huaqin/interface/hw_info/pcba_config";

    /**
     * Matched as substrings of the upper-cased shell output, so a longer code that contains a
     * shorter one has to be tested first in checkCameraConfig.
     */
    private static final String PCBA_CONFIG_PROJECT_1="J19S";
    private static final String PCBA_CONFIG_PROJECT_2="J19C";
    private static final String PCBA_CONFIG_PROJECT_3="J19L";
    private static final String PCBA_CONFIG_PROJECT_4="J19N";
    private static final String PCBA_CONFIG_PROJECT_5="K19";
    private static final String PCBA_CONFIG_PROJECT_6="K19J";
    private static final String PCBA_CONFIG_PROJECT_7="K19K";
    private static final String PCBA_CONFIG_PROJECT_8="M17";
    private static final String PCBA_CONFIG_PROJECT_9="N17";
    private static final String PCBA_CONFIG_PROJECT_10="N6";

    /**
     * A match on COUNTRY_1 or COUNTRY_2 selects a different camera count and property set for some
     * projects.
     */
    private static final String PCBA_CONFIG_COUNTRY_1="CN";
    private static final String PCBA_CONFIG_COUNTRY_2="GLOBAL";

    /**
     * System property names; check() treats a missing value or the value "none" as an absent
     * camera.
     */
    private static final String CAMERA_MAIN = "persist.vendor.camera.main";
    private static final String CAMERA_FRONT = "persist.vendor.camera.front";
    private static final String CAMERA_WIDE = "persist.vendor.camera.wide";
    private static final String CAMERA_ULTRA = "persist.vendor.camera.ultra";
    private static final String CAMERA_MACRO = "persist.vendor.camera.macro";
    private static final String CAMERA_DEPTH = "persist.vendor.camera.depth";

    /**
     * Role ids that getCameraID indexes with mSubCameraId, shifted by one when mCameraNum is 4.
     */
    private static final String[] CAMERA_ID_LIST = new String[]{"0", "1", "25", "21", "22"};
    /**
     * Property sets for check(), which skips the first two entries and tests only from index 2 on;
     * for example, CAMERA_CONFIG_3 tests only CAMERA_DEPTH.
     */
    private static final String[] CAMERA_CONFIG_0 = new String[]{CAMERA_MAIN, CAMERA_FRONT, CAMERA_DEPTH, CAMERA_MACRO, CAMERA_ULTRA};
    private static final String[] CAMERA_CONFIG_1 = new String[]{CAMERA_MAIN, CAMERA_FRONT, CAMERA_DEPTH, CAMERA_ULTRA};
    private static final String[] CAMERA_CONFIG_2 = new String[]{CAMERA_MAIN, CAMERA_FRONT, CAMERA_DEPTH, CAMERA_MACRO};
    private static final String[] CAMERA_CONFIG_3 = new String[]{CAMERA_MAIN, CAMERA_FRONT, CAMERA_DEPTH};
    private static final String[] CAMERA_CONFIG_4 = new String[]{CAMERA_WIDE, CAMERA_FRONT, CAMERA_MACRO, CAMERA_ULTRA};
    private static final String[] CAMERA_CONFIG_5 = new String[]{CAMERA_WIDE, CAMERA_FRONT, CAMERA_DEPTH};
    private static final String[] CAMERA_CONFIG_6 = new String[]{CAMERA_MAIN, CAMERA_FRONT, CAMERA_ULTRA, CAMERA_MACRO};

    /**
     * Position in CAMERA_ID_LIST of the next camera to test. It starts at 2, getCameraID advances
     * it, and the image listener ends the run once it equals mCameraNum.
     */
    private int mSubCameraId = 2;
    /**
     * Set by checkCameraConfig before any camera opens. It controls both the offset into
     * CAMERA_ID_LIST and how many cameras are tested: 3 gives one camera, 4 gives two and 5 gives
     * three.
     */
    private int mCameraNum = 4;

    /**
     * Result codes that destroy turns into the text saved for the test.
     */
    private static final int TEST_CODE_NOTEST = 0;
    private static final int TEST_CODE_PASS = 1;
    private static final int TEST_CODE_FAIL = 2;
    private static final int TEST_CODE_NOTAVAILABLE = 3;

    /**
     * Maps display rotation to the JPEG_ORIENTATION sent by capture(); for example, a device held
     * at ROTATION_0 gets 90 degrees and one at ROTATION_270 gets 180.
     */
    private static final SparseIntArray ORIENTATION = new SparseIntArray();
    static {
        ORIENTATION.append(Surface.ROTATION_0, 90);
        ORIENTATION.append(Surface.ROTATION_90, 0);
        ORIENTATION.append(Surface.ROTATION_180, 270);
        ORIENTATION.append(Surface.ROTATION_270, 180);
    }

    /**
     * Vendor characteristic read in getCameraRealId to learn each camera's role id; KEY_CAMERA_ID
     * holds the same name as a plain string.
     */
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID = new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class);
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";

    private TextureView mTextureView;
    private String mCameraId;
    private Size mPreviewSize;
    private Size mCaptureSize;
    private CameraManager manager;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCameraCaptureSession;
    private CaptureRequest mCaptureRequest;
    private CaptureRequest.Builder mCaptureRequestBuilder;
    private ImageReader mImageReader;

    private Handler mCameraHandler;
    private HandlerThread mCameraThread;
    /**
     * Texture size reported by onSurfaceTextureAvailable, kept so that reopenCamera can size the
     * preview for the next camera.
     */
    private int mWidth, mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request comes before setContentView, because window features can no longer
        // be requested after the content is set.
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.cam_autotest_api2);

        mTextureView  = (TextureView) findViewById(R.id.textureView);

        // Both checks run on every start; checkCameraConfig also sets mCameraNum as a side effect,
        // and later camera selection depends on it.
        boolean mSupport = isSupportSubBackCamera();
        boolean mCheck = checkCameraConfig();
        Log.d(TAG, "isSupportSubBackCamera:" + mSupport + "  checkCameraConfig:" + mCheck);
        if (!mSupport || !mCheck) {
            Toast.makeText(getApplicationContext(), "Please check camera, it is incorrect !",
                    Toast.LENGTH_SHORT).show();
            // destroy saves FAIL and calls finish(); onResume may still run before the activity
            // closes.
            destroy(TEST_CODE_FAIL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler thread is made on each resume, because onPause quits the previous one.
        startCameraThread();
        // On first start, the listener opens the camera once the texture exists. In the other
        // branch, the camera chosen before the pause is opened again.
        if (!mTextureView.isAvailable()) {
            mTextureView.setSurfaceTextureListener(mTextureListener);
        } else {
            setupImageReader();
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending switch first keeps a delayed MSG_TAKE_PICTURE_NEXT from reopening a
        // camera after it has been closed here.
        mInHandler.removeMessages(MSG_TAKE_PICTURE_NEXT);
        closeCamera();
        if (mCameraThread != null) {
            mCameraThread.quitSafely();
            mCameraThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // closeCamera nulls each object it releases, so calling it again after onPause does
        // nothing.
        super.onDestroy();
        closeCamera();
    }

    /**
     * Camera callbacks, capture results and the ImageReader listener all run on this thread
     * through mCameraHandler.
     */
    private void startCameraThread() {
        mCameraThread = new HandlerThread("CameraThread");
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper());
    }

    /**
     * Called once per camera under test. It advances the camera choice, works out the preview and
     * JPEG sizes, and rebuilds the ImageReader before openCamera runs.
     */
    private void setupCamera(int width, int height) {
        manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // getCameraID moves mSubCameraId forward, so each call to setupCamera selects the next
            // camera.
            mCameraId = getCameraRealId(getCameraID());
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The sizes come from the camera's stream map, so they follow the sensor's landscape
            // orientation and not the view's.
            mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
            // Picks the JPEG size with the largest pixel area; for example, 4000x3000 (12,000,000)
            // beats 4608x2592 (about 11,940,000).
            mCaptureSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
                    new Comparator<Size>() {
                        @Override
                        public int compare(Size lhs, Size rhs) {
                            return Long.signum(lhs.getWidth() * lhs.getHeight()
                                    - rhs.getHeight() * rhs.getWidth());
                        }
                    });
            // Must come after mCaptureSize is set, because the reader is created at that size and
            // startPreview adds its surface to the session.
            setupImageReader();
        } catch (CameraAccessException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        }
    }

    /**
     * Returns the smallest-area size that is strictly larger than the view in both dimensions. If
     * none qualifies, it falls back to the first size in choices.
     */
    private Size getOptimalSize(Size[] choices, int width, int height) {
        List<Size> fitSize = new ArrayList<>();
        for (Size size : choices) {
            // Camera sizes are landscape, so for a portrait view the width and height are compared
            // crosswise: a 1080x2160 view needs width > 2160 and height > 1080, so 2304x1728
            // qualifies and 1920x1080 does not.
            if (width > height) {
                if (size.getWidth() > width && size.getHeight() > height) {
                    fitSize.add(size);
                }
            } else {
                if (size.getWidth() > height && size.getHeight() > width) {
                    fitSize.add(size);
                }
            }
        }
        // Among the candidates the smallest area wins, which keeps the preview buffer as close to
        // the view size as possible.
        return fitSize.size() > 0 ? Collections.min(fitSize, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return Long.signum(lhs.getWidth() * lhs.getHeight() -
                        rhs.getWidth() * rhs.getHeight());
            }
        }) : choices[0];
    }

    /**
     * Opens mCameraId asynchronously; the result arrives in mStateCallback on the camera thread,
     * and onOpened starts the preview.
     */
    private void openCamera() {
        manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            Log.d(TAG, "openCamera-->mCameraId:" + mCameraId);
            manager.openCamera(mCameraId, mStateCallback, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        }
    }

    /**
     * Called from mInHandler after the previous still is received. It releases the session, device
     * and reader before setting up the next camera.
     */
    private void switchCamera() {
        Log.d(TAG, "switchCamera-->");
        closeCamera();
        reopenCamera();
    }

    private void reopenCamera() {
        Log.d(TAG, "reopenCamera-->");
        // If the texture is ready, sizing uses the mWidth and mHeight stored on first
        // availability. Otherwise the texture listener does the setup when the surface appears.
        if (mTextureView.isAvailable()) {
            setupCamera(mWidth, mHeight);
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mTextureListener);
        }
    }

    /**
     * Releases in the order session, device, reader, so the session is closed before its device
     * and before the reader's surface goes away.
     */
    private void closeCamera() {
        Log.d(TAG, "closeCamera-->");
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Works out how many cameras to test and which property set to check from the board
     * configuration. It returns false when the output is null or matches no project.
     */
    private boolean checkCameraConfig() {
        // successMsg holds the command's standard output; a null value skips every branch and
        // returns false.
        String pcbaConfig = ShellUtils.execCommand(PCBA_CONFIG_COMMAND).successMsg;
        Log.d(TAG, "pcbaConfig = " + pcbaConfig);
        if (pcbaConfig != null) {
            // Upper-casing lets the matches ignore the case of the file contents.
            pcbaConfig = pcbaConfig.toUpperCase();
            if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_1)) {
                if (pcbaConfig.contains(PCBA_CONFIG_COUNTRY_1)) {
                    mCameraNum = 4;
                    return check(CAMERA_CONFIG_1);
                } else {
                    mCameraNum = 5;
                    return check(CAMERA_CONFIG_0);
                }
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_2)) {
                mCameraNum = 4;
                return check(CAMERA_CONFIG_2);
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_3)) {
                mCameraNum = 5;
                return check(CAMERA_CONFIG_0);
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_4)) {
                mCameraNum = 5;
                return check(CAMERA_CONFIG_0);
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_7)) {
                mCameraNum = 3;
                return check(CAMERA_CONFIG_3);
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_5)) {
                if (pcbaConfig.contains(PCBA_CONFIG_COUNTRY_1)) {
                    mCameraNum = 3;
                    return check(CAMERA_CONFIG_3);
                } else {
                    mCameraNum = 4;
                    return check(CAMERA_CONFIG_2);
                }
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_6)) {
                mCameraNum = 4;
                return check(CAMERA_CONFIG_2);
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_8)) {
                if (pcbaConfig.contains(PCBA_CONFIG_COUNTRY_1)) {
                    mCameraNum = 3;
                    return check(CAMERA_CONFIG_5);
                } else {
                    mCameraNum = 4;
                    return check(CAMERA_CONFIG_4);
                }
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_9)) {
                // For these projects the check is for COUNTRY_2 rather than COUNTRY_1, so any
                // other region text falls to the three-camera branch.
                if (pcbaConfig.contains(PCBA_CONFIG_COUNTRY_2)) {
                    mCameraNum = 4;
                    return check(CAMERA_CONFIG_6);
                } else {
                    mCameraNum = 3;
                    return check(CAMERA_CONFIG_3);
                }
            } else if (pcbaConfig.contains(PCBA_CONFIG_PROJECT_10)) {
                if (pcbaConfig.contains(PCBA_CONFIG_COUNTRY_2)) {
                    mCameraNum = 4;
                    return check(CAMERA_CONFIG_6);
                } else {
                    mCameraNum = 3;
                    return check(CAMERA_CONFIG_3);
                }
            }
        }
        // An unknown project leaves mCameraNum at its initial value of 4, but onCreate fails the
        // test anyway.
        return false;
    }

    /**
     * True if any of the product checks matches, including the two build product names compared
     * without regard to case.
     */
    private boolean isSupportSubBackCamera() {
        return Util.isD1sSeries()
                || Util.isF9Series()
                || "tiffany".equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))
                || "tissot".equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))
                || Util.isJ19s_Series()
                || Util.isJ19c_Series()
                || Util.isJ19n_Series()
                || Util.isJ19l_Series()
                || Util.isK19_Series()
                || Util.isK19_Global_Series()
                || Util.isK19_India_Series()
                || Util.isK19J_Series()
                || Util.isK19K_Series()
                || Util.isM17_Series()
                || Util.isN17Series()
                || Util.isN6Series()
                ;
    }

    /**
     * Returns the role id at position mSubCameraId (offset by one when mCameraNum is 4) and moves
     * the counter forward. For example, with mCameraNum 4, the first call reads position 3 ("21")
     * and sets the counter to 3, and the second reads position 4 ("22") and sets it to 4.
     */
    private String getCameraID() {
        Log.d(TAG, "getCameraID-->mSubCameraId:" + mSubCameraId + "  mCameraNum:" + mCameraNum);
        int idPosition = mSubCameraId;
        // Past the last camera, the run is recorded as PASS and position 0 is used so that the
        // method still returns an id.
        if (idPosition > mCameraNum) {
            destroy(TEST_CODE_PASS);
            idPosition = 0;
        } else {
            mSubCameraId++;
        }
        // With 3 the first call returns "25" and the counter becomes 3. With 5 the calls return
        // "25", "21" and "22", and the counter ends at 5.
        switch (mCameraNum) {
            case 3:
                return CAMERA_ID_LIST[idPosition];
            case 4:
                return CAMERA_ID_LIST[idPosition+1];
            case 5:
                return CAMERA_ID_LIST[idPosition];
        }
        return CAMERA_ID_LIST[idPosition];
    }

    /**
     * Returns false as soon as one property from index 2 onward is unset (read as "NULL") or set
     * to "none". A list of two or fewer entries passes.
     */
    private boolean check(String[] config) {
        if (config.length > 2) {
            for (int i = 2; i < config.length; ++i) {
                String systemProperties = SystemProperties.get(config[i], "NULL");
                Log.d(TAG, "check systemProperties-->" + systemProperties);
                if ("none".equalsIgnoreCase(systemProperties) || "NULL".equalsIgnoreCase(systemProperties)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns quietly if the device has already been cleared, for example after onDisconnected or
     * onError.
     */
    private void startPreview() {
        if (mCameraDevice == null) {
            return;
        }
        SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        // The texture buffer has to take the chosen preview size before the Surface is wrapped, or
        // the preview runs at the texture's default size.
        surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);
        try {
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mCaptureRequestBuilder.addTarget(previewSurface);
            // The session is created with both the preview surface and the ImageReader surface,
            // because capture() later targets the reader and a request may only target surfaces
            // configured in its session.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                // mCaptureRequest is built before lockFocus sets an AF trigger on
                                // the shared builder, so the repeating preview that unLockFocus
                                // restarts carries no trigger.
                                mCaptureRequest = mCaptureRequestBuilder.build();
                                mCameraCaptureSession = session;
                                mCameraCaptureSession.setRepeatingRequest(mCaptureRequest, null, mCameraHandler);
                                // The still sequence starts as soon as the preview is running,
                                // with no user input.
                                takePicture();
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                                destroy(TEST_CODE_FAIL);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                destroy(TEST_CODE_FAIL);
                            } catch (Exception e) {
                                e.printStackTrace();
                                destroy(TEST_CODE_FAIL);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            destroy(TEST_CODE_FAIL);
                        }
                    }, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        }
    }

    /**
     * The first step of the still sequence; completion of the focus request calls capture()
     * through mCaptureCallback.
     */
    private void takePicture() {
        lockFocus();
    }

    private void lockFocus() {
        if (mCameraCaptureSession == null) {
            return;
        }
        try {
            // This sets the trigger on the shared builder, and unLockFocus later overwrites it
            // with CANCEL.
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            mCameraCaptureSession.capture(mCaptureRequestBuilder.build(), mCaptureCallback, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        }
    }

    /**
     * Takes one still into the ImageReader. Its completion callback calls unLockFocus, and the
     * JPEG itself reaches the reader's listener.
     */
    private void capture() {
        if (mCameraCaptureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            captureRequestBuilder.addTarget(mImageReader.getSurface());
            // The orientation follows the current display rotation through the ORIENTATION table.
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATION.get(rotation));
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // Runs after the still request completes, to cancel the focus trigger and
                    // bring the preview back.
                    unLockFocus();
                }
            };
            // The repeating preview is stopped so that the still request is not interleaved with
            // preview frames.
            mCameraCaptureSession.stopRepeating();
            mCameraCaptureSession.capture(captureRequestBuilder.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        }
    }

    /**
     * Sends a single AF cancel request and then restarts the repeating preview with the
     * trigger-free mCaptureRequest.
     */
    private void unLockFocus() {
        if (mCameraCaptureSession == null) {
            return;
        }
        try {
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            mCameraCaptureSession.capture(mCaptureRequestBuilder.build(), null, mCameraHandler);
            mCameraCaptureSession.setRepeatingRequest(mCaptureRequest, null, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            destroy(TEST_CODE_FAIL);
        }
    }

    private void setupImageReader() {
        // A buffer of up to two JPEG images at mCaptureSize; the listener runs on the camera
        // thread.
        mImageReader = ImageReader.newInstance(mCaptureSize.getWidth(), mCaptureSize.getHeight(), ImageFormat.JPEG, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The JPEG data lives in the single plane of the image; the bytes are copied out
                // and not used further here.
                Image image = reader.acquireNextImage();
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[byteBuffer.remaining()];
                byteBuffer.get(bytes);
                Log.d(TAG, "onImageAvailable:" + mSubCameraId +" mCameraNum:" + mCameraNum);
                // getCameraID has already advanced mSubCameraId for this camera, so equality means
                // this was the last camera; for example, with mCameraNum 3 the first still ends
                // the run.
                if (mSubCameraId == mCameraNum) {
                    Toast.makeText(getApplicationContext(), "Camera Test Finish!",
                            Toast.LENGTH_SHORT).show();
                    destroy(TEST_CODE_PASS);
                } else {
                    Toast.makeText(getApplicationContext(), "Next Camera Test!",
                            Toast.LENGTH_SHORT).show();
                    // The two-second delay lets the toast show before switchCamera closes this
                    // camera and opens the next one.
                    mInHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE_NEXT, 2000L);
                }
            }
        }, mCameraHandler);
    }

    /**
     * Saves a two-line record, the test name and then "TEST_REARSUBCAMERA:" followed by the
     * result, through Util.saveTestResult, and finishes the activity. A code outside the four
     * constants leaves the result text empty.
     */
    private void destroy(int res) {
        Log.d(TAG, "destory res:" + res);
        StringBuffer sb = new StringBuffer();
        sb.append("TEST_REARSUBCAMERA").append("\n");
        String resString = "";
        switch (res) {
            case TEST_CODE_NOTEST:
                resString = "NOTEST";
                break;
            case TEST_CODE_PASS:
                resString = "PASS";
                break;
            case TEST_CODE_FAIL:
                resString = "FAIL";
                break;
            case TEST_CODE_NOTAVAILABLE:
                resString = "NOTAVAILABLE";
                break;
        }
        sb.append("TEST_REARSUBCAMERA" + ":" + resString + "\n");
        Util.saveTestResult(sb.toString());

        finish();
    }

    // Resolves a role id to one of the logical camera ids "0".."3" via the vendor role-id characteristic.
    private String getCameraRealId(String cameraid) {
        // Only cameras "0" to "3" are queried. A CameraAccessException is reported as FAIL here,
        // and any other error from getCameraCharacteristics propagates to setupCamera's catch-all,
        // which also reports FAIL.
        Log.d(TAG, "[getCameraRealId]: roleId = " + cameraid);
        CameraCharacteristics mCameraCharacteristics;
        // cameraidmap maps role id to camera id. cameraindexmap maps camera id to its position in
        // CameraId, which for this list equals the id.
        SparseIntArray cameraidmap = new SparseIntArray();
        SparseIntArray cameraindexmap = new SparseIntArray();
        String[] CameraId={"0","1","2","3"};
        String mCamera2Id = "";

        try {
            // Each camera is added to cameraindexmap even when its role id is missing or
            // unreadable, so plain ids can still be resolved in the fallback branch.
            for (int i = 0; i < 4; i++) {
                String camera_str = CameraId[i];
                mCameraCharacteristics = manager.getCameraCharacteristics(camera_str);

                try {
                    Integer mCameraRoleId = mCameraCharacteristics.get(CAMERA_ROLE_ID);
                    if (mCameraRoleId != null) {
                        Log.d(TAG, "[cameraidmap]: [" + camera_str + "," + mCameraRoleId + "]");
                        // If two cameras report the same role id, the later one replaces the
                        // earlier one.
                        cameraidmap.put(mCameraRoleId, Integer.valueOf(camera_str));
                        cameraindexmap.put(Integer.valueOf(camera_str), i);
                    } else {
                        Log.d(TAG, "[cameraidmap]: roleId = null");
                        cameraindexmap.put(Integer.valueOf(camera_str), i);
                    }
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "[cameraidmap]: IllegalArgumentException!!!");
                    e.printStackTrace();
                    cameraindexmap.put(Integer.valueOf(camera_str), i);
                }
            }

            // A role id with no match gives -1 and sends control to the fallback branch, which
            // treats the requested value as a camera id.
            int logicid = cameraidmap.get(Integer.parseInt(cameraid), -1);
            Log.d(TAG, "[getCameraRealId]: logicId = " + logicid);
            int CameraIndex;
            if (logicid >= 0) {
                CameraIndex = cameraindexmap.get(logicid, -1);
                Log.d(TAG, "[getCameraRealId]: index = " + CameraIndex + " mCameraNum = " + mCameraNum);
                // The index must also be below mCameraNum; otherwise the test fails and camera "0"
                // is returned so that the caller gets a valid id.
                if (CameraIndex >= mCameraNum || CameraIndex < 0) {
                    CameraIndex = 0;
                    Log.d(TAG, "index not exist!!!");
                    destroy(TEST_CODE_FAIL);
                }
                mCamera2Id=CameraId[CameraIndex];
            } else {
                // Only "0" to "3" are present in cameraindexmap, so a role id such as "25" with no
                // matching camera resolves to -1 and fails.
                CameraIndex = cameraindexmap.get(Integer.parseInt(cameraid), -1);
                Log.d(TAG, "[getCameraRealId]: index = " + CameraIndex + " mCameraNum = " + mCameraNum);
                if (CameraIndex >= mCameraNum || CameraIndex < 0) {
                    CameraIndex = 0;
                    Log.d(TAG, "camera not exist!!!");
                    destroy(TEST_CODE_FAIL);
                }
                mCamera2Id=CameraId[CameraIndex];
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log.d(TAG, "[getCameraRealId]: CameraAccessException!!!");
            destroy(TEST_CODE_FAIL);
        }
        Log.d(TAG, "[getCameraRealId]: CameraRealId = " + mCamera2Id);
        // The result is an empty string only when the CameraAccessException path is taken.
        return mCamera2Id;
    }

    /**
     * Used when the texture is not ready at resume or reopen time. It starts setup for the next
     * camera as soon as the surface exists.
     */
    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The size is saved so that reopenCamera can size later cameras without waiting for
            // this callback again.
            mWidth = width;
            mHeight = height;
            setupCamera(mWidth, mHeight);
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        // Returning true lets the TextureView release the SurfaceTexture.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Opening the device leads straight into the preview, and losing the device or hitting an
     * error fails the whole test.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            // The device must be stored before startPreview, which returns early when
            // mCameraDevice is null.
            startPreview();
        }

        // The device passed in is closed here, because the field may still be null when the camera
        // is lost early.
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraDevice.close();
            mCameraDevice = null;
            destroy(TEST_CODE_FAIL);
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            cameraDevice.close();
            mCameraDevice = null;
            destroy(TEST_CODE_FAIL);
        }
    };

    /**
     * Attached only to the focus request in lockFocus; the still is taken when that request
     * completes, not after focus has settled.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, 
                                        CaptureRequest request,
                                        CaptureResult partialResult) {

        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, 
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            capture();
        }
    };

    /**
     * Created with no looper argument during activity construction, so it handles messages on the
     * main thread, and camera switches run there.
     */
    private Handler mInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TAKE_PICTURE_NEXT) {
                switchCamera();
            }
        }
    };

    // Swallow hardware keys so the test cannot be interrupted.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_CALL: // call
            case KeyEvent.KEYCODE_ENDCALL: // endcall
            case KeyEvent.KEYCODE_ENTER: //enter
            case KeyEvent.KEYCODE_MENU: //menu
            case KeyEvent.KEYCODE_SEARCH: //search
            case KeyEvent.KEYCODE_HEADSETHOOK: //headsethook
            case KeyEvent.KEYCODE_FOCUS: //focus.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP: // volumeup
            case KeyEvent.KEYCODE_VOLUME_DOWN: // volumedown
            case KeyEvent.KEYCODE_POWER: // power
            case KeyEvent.KEYCODE_CAMERA: // camera
                return true;
            default:
                // Keys not listed above, such as BACK, go through the normal dispatch.
                return super.dispatchKeyEvent(event);
        }
    }
}
