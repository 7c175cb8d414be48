/*
 * Runs an automatic front-camera capture test and reports the outcome as the activity result.
 * onCreate shows a full-screen SurfaceView and registers SurfaceCallback, which opens the front
 * camera and starts the preview once the surface has a size. It also schedules a Timer that asks
 * that camera for a JPEG after three seconds. The shutter callback vibrates, and
 * TakePictureCallback decodes and rotates the image, records success in testresult and posts
 * timeout_exit, which turns testresult into code 1 or -1. Every path ends in destroy, which sets
 * the result, hands the code to Util and finishes; onDestroy releases the camera and cancels the
 * timer.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class FrontTestCamera extends Activity
{
    private static final String TAG = "FrontTestCamera";
 
    /**
     * Compared against the reflected camera_position value in getCameraIdforDual, not against
     * CameraInfo.facing.
     */
    public static final int CAMERA_POSITION_FRONT = 1;
    /**
     * Delay in milliseconds between onCreate and the capture attempt, which gives surfaceChanged
     * time to open the camera first.
     */
    private static final int CAMERA_AUTO_TIME = 3000;
    /**
     * Written by TakePictureCallback and read by timeout_exit: true becomes result code 1, false
     * becomes -1.
     */
    public boolean testresult = false;
    /**
     * Holds the last value of the front-camera system property read by ifFrontCameraExist.
     */
    private String front = null;
    
    private SurfaceView mSurfaceView;
    
    private Camera mCamera;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * timeout_exit runs there.
     */
    private Handler mHandler = new Handler();	
    /**
     * Posted 300 ms after a picture is processed; it converts testresult into the final code and
     * ends the activity through destroy.
     */
    private Runnable timeout_exit = new Runnable(){
    	@Override
        public void run() {  
                if (testresult == false) { 
                    Log.d(TAG, "timeout_exit-->!testresult=true-->destroy(-1)");
                                    destroy(-1);
                } else {
                    Log.d(TAG, "timeout_exit-->!testresult=false-->destroy(1)");
                    destroy(1);
                    }
        }  
   };
   

    
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.d(TAG, "this is onCreate");;
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        // The no-title feature must be requested before setContentView below, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The SurfaceView is the whole content and has no size yet, so camera setup waits for
        // surfaceChanged.
        mSurfaceView = new SurfaceView(getApplicationContext());
        setContentView(mSurfaceView);
        initView();
		 
		 // Timer runs its task on its own background thread, not the main thread; if no camera is
		 // open after 3000 ms the test ends with code 2.
		 mTimer=new Timer();
		 mTimer.schedule(new TimerTask(){
			 
			 public void run() {
				 tackPictureOnTimer();
			 }
		 },CAMERA_AUTO_TIME);
     }

	private void initView() {
		mSurfaceView.getHolder().setFixedSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
		// Push-buffer type is required for camera preview on older platform levels; newer levels
		// set it automatically and ignore this call.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().addCallback(new SurfaceCallback());
	}
	
 /**
  * Treats the front camera as present unless the property is absent, read back as the default
  * "NULL", or holds "not support".
  */
 private boolean ifFrontCameraExist()
    {
 		front = android.os.SystemProperties.get("persist.vendor.camera.front","NULL");
 		if(!front.equals("NULL") && !front.equals("not support"))
 		{
 			return true;
 		}
 		else
 		{
 			return false;
 		}
   }
	 /**
	  * Scans indices 0 to count-1 and returns the first camera whose standard facing value
	  * matches; returns -1 when there are no cameras or none match, which surfaceChanged treats as
	  * a failure.
	  */
	 private int getCameraId(int facing_type){
		int numberOfCameras = Camera.getNumberOfCameras();
		if(numberOfCameras > 0){
			android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
			for(int i=0; i<numberOfCameras; i++){
				Camera.getCameraInfo(i,cameraInfo);
				if(cameraInfo.facing == facing_type){
					return i;
				}
			}
		}
		return -1; 
	}

	/**
	 * Same scan as getCameraId, but matches on the reflected camera_position value; if that field
	 * cannot be read, every camera yields -1, none equals CAMERA_POSITION_FRONT, and -1 is
	 * returned.
	 */
	private int getCameraIdforDual(int facing_type) {
		int numberOfCameras = Camera.getNumberOfCameras();
		if(numberOfCameras > 0){
			android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
			for(int i=0; i<numberOfCameras; i++){
				Camera.getCameraInfo(i,cameraInfo);
				if(getCameraPosition(cameraInfo) == facing_type){
					return i;
				}
			}
		}
		return -1; 
	}

	/**
	 * Reads an int field named camera_position by reflection; getDeclaredField sees only fields
	 * declared on that exact class, and any failure is printed and gives -1.
	 */
	private static int getCameraPosition(Object cameraInfo) {
		Class<?> classCameraInfo =cameraInfo.getClass();
		try {
			return classCameraInfo.getDeclaredField("camera_position").getInt(
					cameraInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Chooses the reflection-based lookup when Util reports the series check or the build product
	 * name equals one of the two listed names, ignoring case.
	 */
	private boolean isDualCamera() {
		String deviceName = SystemProperties.get("ro.build.product", "default");
		return (Util.isD1sSeries() || "tiffany".equalsIgnoreCase(deviceName) ||
				"tissot".equalsIgnoreCase(deviceName));
	}

	/**
	 * Maps the display's rotation constant to degrees; any other value falls back to 0.
	 */
	public int getDisplayRotation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;

		case Surface.ROTATION_90:
			return 90;

		case Surface.ROTATION_180:
			return 180;

		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}
        
    /**
     * Combines the sensor mounting angle with the display rotation. Front, sensor 270, display 0:
     * (270+0)%360=270, then (360-270)%360=90, the second step undoing the mirrored preview. Back,
     * sensor 90, display 90: (90-90+360)%360=0, where the +360 keeps the value non-negative before
     * the modulus.
     */
    public int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    } 
    
  
    
    /**
     * Turns the flash off before capturing. A camera exception, or no camera opened by the time
     * the timer fires, ends the test with code 2. Only the shutter and JPEG callbacks are given;
     * the raw callback is null.
     */
    private void tackPictureOnTimer(){
    	if(mCamera!=null){
			try{
				Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);	
				mCamera.takePicture(mShutterCallback, null, new TakePictureCallback());
			}catch (Exception e){
				e.printStackTrace();
				Log.d(TAG, "tackPictureOnTimer-->Exception:"+e+"destroy(2)");
				destroy(2);
			}
		}else{
			Log.d(TAG, "tackPictureOnTimer-->mCamera=nulldestroy(2)");
			destroy(2);
		}
    }
    
    /**
     * Gives a 100 ms vibration at the moment of capture.
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback(){
	@Override
	public void onShutter(){
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}
   };
    
    Timer mTimer;
    
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback(){
	@Override
	public void onAutoFocus(boolean success, Camera camera){
	   Log.i(TAG,"jdoe--success="+success);
	   if(success){
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
	   }
	}
   };
  
    private final class SurfaceCallback
    implements SurfaceHolder.Callback
    {

        
        /**
         * Camera setup is deferred to surfaceChanged, which is called at least once after creation
         * with the surface size.
         */
        public void surfaceCreated(SurfaceHolder holder)
        {	
        }
        
        /**
         * Opens the front camera found through isDualCamera, fixes the preview rotation and starts
         * the preview on this holder. A missing front-camera property, no matching camera, or any
         * exception from opening or previewing ends the test with -1.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {	
       
            try{
           	 	if(ifFrontCameraExist()){
           	 		int cameraId = -1;
           	 		if(isDualCamera()){
           	 			cameraId = getCameraIdforDual(CAMERA_POSITION_FRONT);
           	 		}else{
           	 			cameraId = getCameraId(CameraInfo.CAMERA_FACING_FRONT);
           	 		}
					if(cameraId == -1){
						Log.d(TAG, "SurfaceCallback-->surfaceChanged-->cameraId ==-1-->destroy(-1)");
						destroy(-1);
						// Returning right after destroy keeps the code from opening a camera for
						// an activity that is finishing.
						return;
					}
					mCamera = Camera.open(cameraId);
						                                     
					int degree = getDisplayRotation();
					int orientation = getDisplayOrientation(degree, cameraId);
					Log.i(TAG,"orientation="+orientation);
					// This rotation affects only the on-screen preview, not the captured JPEG,
					// which TakePictureCallback rotates on its own.
					mCamera.setDisplayOrientation(orientation);
						
					 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					 Display display = wm.getDefaultDisplay();
					 Parameters parameters = mCamera.getParameters();
					 parameters.setPreviewSize(display.getWidth(),display.getHeight());
					 
					 parameters.setPreviewFrameRate(3);
					 parameters.setPictureFormat(ImageFormat.JPEG);
					 parameters.setPictureSize(display.getWidth(),display.getHeight());
					 // The holder must be attached before startPreview, or the preview has nowhere
					 // to draw.
					 mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            
					 mCamera.startPreview();
				}else{
					destroy(-1);
				}
         	 	
            }catch(Exception e){
            	testresult = false;
            	Log.d(TAG, "SurfaceCallback-->surfaceChanged-->Exception:"+e+"-->destroy(-1)");
            	destroy(-1);
            }
        }

       
        /**
         * Stops the preview and releases the camera when the surface goes away; nulling the field
         * keeps onDestroy from releasing it a second time.
         */
        public void surfaceDestroyed(SurfaceHolder holder)
        {
			if(mCamera != null){
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
        }
    }
    
    private final class TakePictureCallback
    implements Camera.PictureCallback
	{           
		/**
		 * Decodes the JPEG and rotates it 90 degrees, which swaps width and height, e.g. 640x480
		 * becomes 480x640. Data that cannot be decoded gives a null bitmap, so getWidth throws and
		 * the catch ends the test with -1; otherwise the result is reported through timeout_exit
		 * 300 ms later via mHandler.
		 */
		public void onPictureTaken(byte[] jpeg, Camera camera)
		{	
			try {
				Bitmap mPicBitmap;
				Matrix m = new Matrix();
				m.reset();
				m.setRotate(90);
				
				mPicBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				Bitmap mProcessImageBitmap = Bitmap.createBitmap(mPicBitmap, 0,0, mPicBitmap.getWidth(), mPicBitmap.getHeight(), m, true);
				
				if(mProcessImageBitmap != null){
					testresult = true;
				}else{
					testresult = false;
				}
				mHandler.postDelayed(timeout_exit, 300);
	        }catch(Exception e){
	        	Log.d(TAG, "TakePictureCallback-->onPictureTaken-->Exception:"+e+"-->destroy(-1)");
	        	destroy(-1);
	        }
       }
	}
    
    /**
     * Static, so it is shared by every instance and outlives the activity; it is null until the
     * setter stores a bitmap.
     */
    public static Bitmap mBitMap;
    
   public static Bitmap getPrviewImageBitMap()
   {
   	return mBitMap;
   }
    public static void setPrviewImageBitMap(Bitmap bitMap)
    {
    	mBitMap = bitMap;
    }

    /**
     * Sets the code as the activity result and passes Util.saveTestResult a two-line record
     * holding the code converted by Util.getResult, then finishes.
     */
    private void destroy(int id){
    	setResult(id, new Intent());
	 	
		StringBuffer info_string = new StringBuffer();
		info_string.append("TEST_FRONTCAMERA"+ "\n");
		info_string.append( "TEST_FRONTCAMERA:"+Util.getResult(id) + "\n");
		Util.saveTestResult(info_string.toString());
	 	
	 	finish();
    }
    
    /**
     * Releases the camera if surfaceDestroyed has not already done so, and cancels the timer so a
     * pending capture cannot fire after the activity is gone.
     */
    protected void onDestroy()
    {
        Log.d(TAG, "this is onDestroy");
        
        if (mCamera != null){
            mCamera.release();
            mCamera = null;
        }
        mTimer.cancel();
        super.onDestroy();
    }
}
