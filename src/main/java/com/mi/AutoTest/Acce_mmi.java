/*
 * Runs an accelerometer check screen whose outcome goes back to the caller only through setResult,
 * with adjust_pass under the extra "adjust". Each reading updates the X, Y, Z text, the latched
 * direction arrows and the xvalue, yvalue and zvalue fields that getAcceValue copies out. The
 * visible calibration button calls startCalibration, which pauses readings, toggles
 * sys.debug.acc_test and posts mStartTask to poll /data/sensors. The public static instance and
 * public methods let other code read values, start calibration or end the test on the most
 * recently created activity.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Acce_mmi extends Activity implements SensorEventListener {
    private final String TAG = "Acce";

	/**
	 * Assigned in onCreate and never cleared here, so it can still refer to a finished activity.
	 */
	public static Acce_mmi instance;

    private TextView acc_view = null;

    private TextView acc_x = null;
    private TextView acc_y = null;
    private TextView acc_z = null;
    private TextView mCaliData = null;

    private ImageView up_png, down_png, left_png, right_png , center_png;

    private final double sensor_sensity = 7.0;
    private final double sensor_sensity_negavite = -7;

    private boolean mTestDataOk = false;

    private boolean mCalibrated = true;

	/**
	 * Latest reading per axis, written in onSensorChanged and read by getAcceValue; they stay 0
	 * until the first reading.
	 */
	private float xvalue;
	private float yvalue;
	private float zvalue;

    Button mCaliButton;
    /**
     * Never assigned here, so it stays null, and this class's testStart does not vibrate.
     */
    Vibrator mVibrator;
    SensorManager sm = null;
    Button local_ok_button;
    Sensor mSensor;
    /**
     * Sent to the caller as the extra "adjust"; it is true only after testStart reads a pass line.
     */
    private boolean adjust_pass = false;
    private Handler mHandler = new Handler();
    private int mPollCount = 0;
    private boolean mResumed = false;
	private boolean mUp = false;
	private boolean mDown = false;
	private boolean mLeft = false;
	private boolean mRight = false;
	private boolean testover = false;

    public static final int UPDATE_TIME_IN_NS = 400000000;
    private long timestamp;
    private boolean mTestResult = false;
    private int count = -1;
    /**
     * Runs on mHandler's thread: up to 20 polls re-posted 200 ms apart, so 4 s, then a 200 ms
     * sleep before readings resume.
     */
    private Runnable mStartTask = new Runnable() {
        public void run() {
			// poll the calibration result file up to 20 times
			// Ends early once testStart reads a pass, fail or error line.
			if ((mPollCount < 20) && (testover != true)) {
				Log.d("sensorcal", "mstartTask");
				testStart();
				mPollCount++;
				mHandler.postDelayed(this, 200);
				return;
			}
			// Polling stopped after a result or after 20 polls, so the state is reset for another
			// run.
			mPollCount = 0;
			testover = false;
			delay(200);
			mCaliButton.setEnabled(true);
			if (mResumed)
				registerG();
			// Removing the result file keeps the next calibration from reading this run's line.
			File f = new File("/data/sensors");
			if (f.exists()) {
				f.delete();
			}
        }
    };

	/**
	 * Holds the same steps as startCalibration, packaged as a Runnable that can be posted to a
	 * handler.
	 */
	private Runnable mStartCalibration = new Runnable() {
        public void run() {
			mCaliButton.setEnabled(false);
			unregisterAcce();
	        SystemProperties.set("sys.debug.acc_test", "1");
	        SystemProperties.set("sys.debug.acc_test", "0");
			if (testover != true) {
				mHandler.postDelayed(mStartTask, 500);
			}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
         Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, leaving mCalibrated true.
        int force_cali = intent.getIntExtra("force_cali", 0);

        if (force_cali == 1)
            mCalibrated = false;

        sm = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);

        setContentView(R.layout.accelerator);
		instance = this;

        acc_view = (TextView) findViewById(R.id.acce_textview);
        acc_x = (TextView) findViewById(R.id.acce_x);
        acc_y = (TextView) findViewById(R.id.acce_y);
        acc_z = (TextView) findViewById(R.id.acce_z);
        up_png = (ImageView) findViewById(R.id.up);
        down_png = (ImageView) findViewById(R.id.down);
        left_png = (ImageView) findViewById(R.id.left);
        right_png = (ImageView) findViewById(R.id.right);
        center_png = (ImageView) findViewById(R.id.center);
        mCaliData = (TextView) findViewById(R.id.calibration);
        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button local_error_button = (Button) findViewById(R.id.error_button);

        local_ok_button.setOnClickListener(listener);
        local_error_button.setOnClickListener(listener2);
        local_ok_button.setEnabled(false);

        mCaliButton = (Button)findViewById(R.id.adjust);
        // No exit timeout is posted in onCreate, so the screen stays open until a button, HOME or
        // a destroy call ends it.
        mCaliButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCalibration();
			}
        });

    }

	/**
	 * Can be called through instance as well as by the button. If testover is still set from a
	 * pass read in the last 200 ms, no polling is posted, but that earlier run's mStartTask still
	 * re-enables the button.
	 */
	public void startCalibration() {
		mCaliButton.setEnabled(false);
		unregisterAcce();
        SystemProperties.set("sys.debug.acc_test", "1");
        SystemProperties.set("sys.debug.acc_test", "0");
		if (testover != true) {
			mHandler.postDelayed(mStartTask, 500);
		}
	}

	/**
	 * Returns a fresh array in X, Y, Z order on each call, so callers cannot change the stored
	 * fields.
	 */
	public float[] getAcceValue() {
		return new float[] {xvalue, yvalue, zvalue};
	}

    private void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception localException) {
		}
	}

	private void testStart()
	{
		BufferedReader d;
		Log.d("sensorcal", "run!!!!!!!!!");
		try {
			// A missing file throws FileNotFoundException, so a poll made before the result exists
			// just returns and is retried.
			d = new BufferedReader(new FileReader("/data/sensors"), 256);
		} catch (IOException localIOException1) {
			localIOException1.printStackTrace();
			return;
		}
		String str = null;
		try {
			// Only the first line counts, checked in order pass, fail, error; an empty file or
			// unmatched line keeps polling going.
			str = d.readLine();
			if (str != null) {
				if (str.contains("pass")) {
					testover = true;
					adjust_pass = true;
					Toast.makeText(this, getString(R.string.adjust_ok), Toast.LENGTH_SHORT).show();
				} else if (str.contains("fail")) {
					testover = true;
                    adjust_pass = false;
                    Toast.makeText(this, getString(R.string.adjust_fail), Toast.LENGTH_SHORT).show();
              } else if (str.contains("error")) {
  					testover = true;
                    adjust_pass = false;
                    Toast.makeText(this, getString(R.string.adjust_hint), Toast.LENGTH_SHORT).show();
                }
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			try {
				d.close();
			} catch (IOException localIOException2) {
				localIOException2.printStackTrace();
			}
		}
	}

    /**
     * Public so callers reaching instance can end the test; the result codes used here are 1, -1,
     * 2 and 0.
     */
    public void destroy(int result) {
		Intent intent = new Intent();
        intent.putExtra("adjust", adjust_pass);
        setResult(result, intent);
        finish();
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View src) {
			destroy(1);
        }
    };
    View.OnClickListener listener2 = new View.OnClickListener() {

        @Override
        public void onClick(View src) {
			destroy(-1);
        }
    };

    private Runnable timeout_exit = new Runnable() {
        @Override
        public void run() {
        	   Log.d(TAG, "run--20seconds exit,return fail");
        	   // Ends the test with result 0 when run.
        	   destroy(0);
        }
    };


    private float  vectorMagnitude(float x, float y, float z) {
        float result = 0;
        // Euclidean length of the reading, which the tilt thresholds below scale with.
        result = (float) Math.sqrt(x * x + y * y + z * z);
        return result;
    }

    private void registerG() {
        mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    private void unregisterAcce() {
        if(sm != null) {
            sm.unregisterListener(this);
        }
    }
    protected void onResume() {
        super.onResume();
         Log.d(TAG, "this is onResume");
        mResumed = true;
        // Registered on every resume and unregistered in onPause, so readings arrive only while
        // resumed.
        mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    protected void onPause() {
         Log.d(TAG, "this is onPause");
        mResumed = false;
        unregisterAcce();
        super.onPause();
    }

    protected  void onStop() {
          Log.d(TAG, "this is onStop");
        super.onStop();
    }

    protected void onDestroy() {
        // mStartTask is the only runnable this class posts, so it is the only one removed.
        mHandler.removeCallbacks(mStartTask);
        super.onDestroy();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                // HOME ends the test with result 2 on key release, then is consumed like the keys
                // below.
                if (event.getAction() == KeyEvent.ACTION_UP) {
					Log.d(TAG, "destroy 2");
					destroy(2);
                }
                // falls through: the key is consumed
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
	public void onSensorChanged(SensorEvent event) {
        // Locks on the activity while text, stored values, flags and arrows are updated.
        synchronized (this){
            int type = event.sensor.getType();
            float[] data = event.values;
            Log.d("Midtest--accelarator", "onSensorChanged: " + type + "X: " + event.values[0]
                    + ", Y: " + event.values[1] + ", Z: " + event.values[2]);
            Log.d("Midtest--accelarator", "onSensorChanged: " + type + "X: " + data[0]
                    + ", Y: " + data[1] + ", Z: " + data[2]);

            acc_x.setText(this.getString(R.string.acce_X).toString()+data[0]);
            acc_y.setText(this.getString(R.string.acce_Y).toString()+data[1]);
            acc_z.setText(this.getString(R.string.acce_Z).toString()+data[2]);
			// Stored before the arrow checks, so getAcceValue sees the newest reading.
			xvalue = data[0];
			yvalue = data[1];
			zvalue = data[2];

            count  = ++count;
            if (data[2] > 9)
                mTestResult =true;
            else
                mTestResult = false;

            float magnitude = vectorMagnitude(data[0], data[1], data[2]);
            Log.d("Midtest--accelarator", "magnitude: " + magnitude);
            // Axis checks use 20% of the magnitude: for a reading of (0, -4, 9), the magnitude is
            // about 9.85 and the threshold about 1.97, so Y lights the up arrow.
            if (data[1] > (magnitude * 0.2)) {
                down_png.setVisibility(View.VISIBLE);
                mDown = true;
            } else if (data[1] < (magnitude * -1 * 0.2)) {
                up_png.setVisibility(View.VISIBLE);
                mUp = true;
            }

            if (data[0] > (magnitude * 0.2)) {
                left_png.setVisibility(View.VISIBLE);
                mLeft = true;
            } else if (data[0] < (magnitude * -1 * 0.2)) {
                right_png.setVisibility(View.VISIBLE);
                mRight = true;
            }

            // Center needs Z beyond 80% of the magnitude; a flat reading of (0, 0, 9.8) gives 9.8
            // > 7.84.
            if (data[2] > (magnitude*0.8) || data[2] < (magnitude * -1 * 0.8))
                center_png.setVisibility(View.VISIBLE);

            // Once all four tilts have been seen, the OK button is enabled only if force_cali was
            // not 1 and a calibration passed.
            if (mDown && mUp && mLeft && mRight) {
                mTestDataOk = true;
                if (mCalibrated && adjust_pass)
                    local_ok_button.setEnabled(true);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


}
