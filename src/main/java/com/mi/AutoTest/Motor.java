/*
 * Checks the vibration motor with the accelerometer. Readings, scaled by 100, fill baseline lists
 * from 100 ms until the vibration starts at 2 s, and vibration lists after that. At 5 s a timer
 * computes per-axis variances and passes at once if each difference reaches its threshold;
 * otherwise it shows pass and fail buttons for the operator. The sensor thread and the stop timer
 * share the lists and lock on the activity. A 30 s timeout fails the test.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Motor extends Activity implements View.OnClickListener,SensorEventListener
{
	private static final String TAG = "Motor";

	Button mPassa;
	Button mErrora;
	TextView x_range_no,y_range_no,z_range_no;
	Vibrator mVibrator;
	Timer mTimerStart;
	Timer mTimerStop;
	Timer mTimerVibrationStart;

	private static final int VIBRATION_TEXT_TIME = 2000; // 2 seconds
	/**
	 * Delay before vibration starts; samples taken earlier count as the still baseline.
	 */
	private static final int VIBRATION_WAIT_TIME = 2000; // 2 seconds
	// minimum variance change per axis that counts as vibration

        private float VIBRATION_TEST_THRESHOLD_X = 4;
        private float VIBRATION_TEST_THRESHOLD_Y = 4;
        private float VIBRATION_TEST_THRESHOLD_Z = 4;
	private static final int  vis = 1;
	private Handler mHandler = new Handler();

	 SensorManager sm = null;
	 Sensor mSensor;
	 /**
	  * Volatile because timer threads write these and the sensor callback reads them.
	  */
	 volatile boolean isVibration = false;
	 volatile boolean canTest = false;
	 float latestX = 0.0F;
	 float latestY = 0.0F;
	 float latestZ = 0.0F;
	 /**
	  * Baseline and with-vibration lists for each axis; scaling by 100 makes each variance 10000
	  * times that of the raw readings.
	  */
	 List<Float> array_x = new ArrayList<Float>();
	 float x_variance = 0.0F;
	 List<Float> array_xv = new ArrayList<Float>();//with vibrator x
	 float xv_variance = 0.0F;
	 List<Float> array_y = new ArrayList<Float>();
	 float y_variance = 0.0F;
	 List<Float> array_yv = new ArrayList<Float>();//with vibrator y
	 float yv_variance = 0.0F;
	 List<Float> array_z = new ArrayList<Float>();
	 float z_variance = 0.0F;
	 List<Float> array_zv = new ArrayList<Float>();//with vibrator z
	 float zv_variance = 0.0F;

    private Runnable exitTimeOut = new Runnable(){
        public void run(){
            Log.d(TAG,"exitTimeOut-->destroy(-1)");
            destroy(-1);
        }
    };

	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG,"this is onCreate");
		super.onCreate(icicle);
		setContentView(R.layout.motor_layout);
		x_range_no = (TextView)findViewById(R.id.x);
		y_range_no = (TextView)findViewById(R.id.y);
		z_range_no = (TextView)findViewById(R.id.z);
		x_range_no.setText(R.string.testing);
		z_range_no.setText(R.string.waiting);
		final Button mPassa = (Button) findViewById(R.id.ok_button);
		final Button mErrora = (Button) findViewById(R.id.error_button);
		mPassa.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View paramView) {
				Log.d(TAG,"feel pass");
				destroy(1);
			}
		});

		mErrora.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View paramView) {
				Log.d(TAG,"feel fail");
				destroy(-1);
			}
		});

		mPassa.setVisibility(View.INVISIBLE);
		mErrora.setVisibility(View.INVISIBLE);

	      // Created in onCreate on the main thread, so the stop timer's message shows the buttons
	      // on the UI thread.
	      final Handler mInnerHandler = new Handler()
	      {
	        public void handleMessage(Message message)
	        {
	          if (message.what == vis) {
	        	  mPassa.setVisibility(View.VISIBLE);
	        	  mErrora.setVisibility(View.VISIBLE);
	        	  Log.d(TAG,"set button visible");
	          }
	        }
	      };

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// On one specific ro.build.product value, lower thresholds replace the default 4 on each
		// axis.
		if("vince".equals(SystemProperties.get("ro.build.product", "default")))
		{
			VIBRATION_TEST_THRESHOLD_X = 1.5f;
			VIBRATION_TEST_THRESHOLD_Y = 1.0f;
			VIBRATION_TEST_THRESHOLD_Z = 0.8f;
		}
		registerG();
		array_x.clear();
		array_xv.clear();
		mTimerStart = new Timer();
		// Collection starts at 100 ms, when canTest turns true.
		mTimerStart.schedule(new TimerTask()
		{
			public void run() {
				canTest = true;
			}
		}
		, 100L);

		mTimerStop = new Timer();
		mTimerStop.schedule(new TimerTask()
		{
			@Override
			public void run() {
				// Locks on the activity like onSensorChanged, so no sample is appended while
				// variances are computed; clearing canTest ends collection.
				synchronized (Motor.this) {
				canTest=false;
				 Log.d(TAG, "vib--array_x.size = " +array_x.size() + " , array_xv.size = " + array_xv.size());
				 x_variance = Variance(array_x);
				 xv_variance = Variance(array_xv);
				 y_variance = Variance(array_y);
				 yv_variance = Variance(array_yv);
				 z_variance = Variance(array_z);
				 zv_variance = Variance(array_zv);
				}
				 Log.d(TAG, "vib-- x_variance = " + x_variance);
				 Log.d(TAG, "vib-- xv_variance = " + xv_variance);
				 Log.d(TAG, "vib-- y_variance = " + y_variance);
				 Log.d(TAG, "vib-- yv_variance = " + yv_variance);
				 Log.d(TAG, "vib-- z_variance = " + z_variance);
				 Log.d(TAG, "vib-- zv_variance = " + zv_variance);
				   // A pass ends the test at once; a fail only shows the buttons so the operator
				   // decides.
				   if(hasVibrator()){
					   Log.d(TAG, "vib-- pass");
					   destroy(1);
				   }else{
					   mInnerHandler.sendEmptyMessage(vis);
					   Log.d(TAG, "vib-- fail");
				   }
			}
		}
		,5000L);

		mTimerVibrationStart = new Timer();
		mTimerVibrationStart.schedule(new TimerTask()
		{

			@Override
			public void run() {

				isVibration = true;
				// Waits 100 ms, vibrates for 3000 ms, then pauses 500 ms; repeat -1 plays it once,
				// so shaking spans about 2.1 s to 5.1 s and covers the 5 s stop.
				long[] pattern = {100, 3000, 500};
				mVibrator.vibrate(pattern, -1);
			}
		}
		,VIBRATION_WAIT_TIME);

        // Fails the test if no one answers within 30 s.
        mHandler.postDelayed(exitTimeOut, 30*1000);
	}

	private void registerG(){
		sm = (SensorManager)getSystemService(SENSOR_SERVICE);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	 }
	/**
	 * Stops sensing and the timeout, then saves PASS only for result 1 and FAIL for any other
	 * code.
	 */
	private void destroy(int resultCode){
	     if(sm!=null)sm.unregisterListener(this);
            mHandler.removeCallbacks(exitTimeOut);
	     setResult(resultCode,new Intent());
	     Util.saveTestResult(new StringBuffer().append("TEST_VIBRATION\n")
	     				.append("TEST_VIBRATION:")
	     				.append(resultCode==1?"PASS":"FAIL").append("\n").toString());
	     finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG,"this is onDestroy");
		if(sm!=null)sm.unregisterListener(this);
		mHandler.removeCallbacks(exitTimeOut);
		// Cancels the vibration and all three timers so none of them fire after the activity is
		// gone.
		mVibrator.cancel();
		mTimerStart.cancel();
		mTimerVibrationStart.cancel();
		mTimerStop.cancel();
		super.onDestroy();
		}

	@Override
	public void onClick(View paramView)
	{
		paramView.getId();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Index 0, 1 and 2 are the x, y and z acceleration.
		float[] values = event.values;
		latestX = values[0];
		latestY = values[1];
		latestZ = values[2];
		synchronized (this) {
		// isVibration decides whether a sample counts as baseline or as vibration.
		if(canTest){
			if(!isVibration){
				array_x.add(latestX*100);
				array_y.add(latestY*100);
				array_z.add(latestZ*100);
			}
			else{
				array_xv.add(latestX*100);
				array_yv.add(latestY*100);
				array_zv.add(latestZ*100);
			}
		}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Compares the variance of each axis with and without vibration.
	 * @return true if the change reaches the thresholds
	 */
	private boolean hasVibrator(){
		  // A baseline variance of 10 and a vibration variance of 16 give xrange 6, which meets
		  // the default threshold of 4.
		  double xrange = Math.abs(xv_variance-x_variance);
		  double yrange = Math.abs(yv_variance-y_variance);
		  double zrange = Math.abs(zv_variance-z_variance);

		  Log.d(TAG, "vib-- xrange = " + xrange + " , yrange = " + yrange + " , zrange = " +zrange);
		  Log.d(TAG, "vib-- VIBRATION_TEST_THRESHOLD_X = " + VIBRATION_TEST_THRESHOLD_X + " , VIBRATION_TEST_THRESHOLD_Y = " + VIBRATION_TEST_THRESHOLD_Y + " , VIBRATION_TEST_THRESHOLD_Z = " +VIBRATION_TEST_THRESHOLD_Z);

			if("vince".equals(SystemProperties.get("ro.build.product", "default")))
			{
				// For this product only x and z are checked, and y is ignored.
				return (xrange >= VIBRATION_TEST_THRESHOLD_X)&&(zrange >= VIBRATION_TEST_THRESHOLD_Z);
			}

			return (xrange >= VIBRATION_TEST_THRESHOLD_X)&&
	    	       (yrange >= VIBRATION_TEST_THRESHOLD_Y)&&
	    	       ((zrange >= VIBRATION_TEST_THRESHOLD_Z));
	       }

	 /**
	  * Population variance, the mean squared deviation: [1, 2, 3] has mean 2 and squares 1, 0, 1,
	  * giving 2/3.
	  */
	 public static float Variance(List<Float> paramList) {
			int len = paramList.size();
			float sumVar = 0.0F;
			float sumSq = 0.0F;
			for (int i = 0; i <len ; i++) {
				sumVar+= paramList.get(i);
			}
			// An empty list gives 0f/0, which is NaN; NaN fails every threshold comparison in
			// hasVibrator.
			float avg = sumVar/len;
		  for(int i = 0;i<len;i++)
		  {
		    float num = paramList.get(i) - avg;
		    float mulVar = num*num;
		    sumSq+=mulVar;
		  }
			return sumSq/len;
	 }

}
