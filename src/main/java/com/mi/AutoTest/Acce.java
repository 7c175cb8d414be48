/*
 * Runs an accelerometer check screen that shows each reading as X, Y and Z text and lights
 * direction arrows as the device tilts. The first reading schedules test_task, which finishes 500
 * ms later with 1 if the latest Z was above 9 and -1 otherwise; exitTimeOut forces -1 after 30 s,
 * the buttons give 1 or -1, and HOME gives 2. destroy sets the result, passes a text record to
 * Util.saveTestResult and finishes. A calibration path toggles sys.debug.acc_test, pauses readings
 * and polls /data/sensors through mStartTask until a result line appears or 20 polls have run.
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

public class Acce extends Activity implements SensorEventListener {
    private final String TAG = "Acce";

    private TextView acc_view = null;

    private TextView acc_x = null;
    private TextView acc_y = null;
    private TextView acc_z = null;
    private TextView mCaliData = null;

    private ImageView up_png, down_png, left_png, right_png , center_png;

    private final double sensor_sensity = 7.0;
    private final double sensor_sensity_negavite = -7;

    private boolean mTestDataOk = false;

    /**
     * Cleared when the launching intent carries force_cali=1, which keeps the OK button disabled
     * whatever the arrows show.
     */
    private boolean mCalibrated = true;

    Button mCaliButton;
    Vibrator mVibrator;
    SensorManager sm = null;
    Button local_ok_button;
    Sensor mSensor;
    /**
     * Set true only by testStart on a pass line; together with mCalibrated it gates enabling the
     * OK button.
     */
    private boolean adjust_pass = false;
    private Handler mHandler = new Handler();
    /**
     * Reset to 0 when polling ends, so a later calibration gets 20 fresh polls.
     */
    private int mPollCount = 0;
    /**
     * Tracks onResume and onPause so mStartTask re-registers the sensor only while the activity is
     * in the foreground.
     */
    private boolean mResumed = false;
	/**
	 * Latched direction flags: each stays true once its arrow has shown, so the four tilts may
	 * happen in any order and across separate readings.
	 */
	private boolean mUp = false;
	private boolean mDown = false;
	private boolean mLeft = false;
	private boolean mRight = false;
	/**
	 * Set by testStart when a result line is read; it ends polling early and is cleared by
	 * mStartTask once polling stops.
	 */
	private boolean testover = false;

    public static final int UPDATE_TIME_IN_NS = 400000000;
    private long timestamp;
    /**
     * Overwritten on every reading, so test_task judges only the most recent Z value.
     */
    private boolean mTestResult = false;
    /**
     * Starts at -1 so the first reading brings it to 0, the only value that schedules test_task.
     */
    private int count = -1;
    /**
     * Runs on mHandler's thread: up to 20 polls re-posted 200 ms apart, so 4 s, plus a final
     * 200 ms sleep.
     */
    private Runnable mStartTask = new Runnable() {
        public void run() {
			// poll the calibration result file up to 20 times
			// Stops early once testStart has read a pass, fail or error line.
			if ((mPollCount < 20) && (testover != true)) {
				Log.d("sensorcal", "mstartTask");
				testStart();
				mPollCount++;
				mHandler.postDelayed(this, 200);
				return;
			}
			// Polling is over, so the state is reset and the button can start another run.
			mPollCount = 0;
			testover = false;
			// Blocks the handler's thread for 200 ms before readings resume.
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
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        setContentView(R.layout.accelerator);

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

        // Hard limit: after 30 s the test fails with -1 unless it already finished; onDestroy
        // removes this callback.
        mHandler.postDelayed(exitTimeOut, 30 * 1000);

        mCaliButton = (Button)findViewById(R.id.adjust);
        // The button is hidden, but the listener below is still attached.
        mCaliButton.setVisibility(View.GONE);
        mCaliButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCaliButton.setEnabled(false);
				// Readings stop during calibration; mStartTask re-registers the listener when
				// polling ends.
				unregisterAcce();
                // The property is written 1 and then 0 back to back, leaving it at 0.
                SystemProperties.set("sys.debug.acc_test", "1");
                SystemProperties.set("sys.debug.acc_test", "0");
				if (testover != true) {
					// The first poll runs 500 ms after the click.
					mHandler.postDelayed(mStartTask, 500);
				}
			}
        });

    }

    /**
     * Blocks the calling thread; an interrupt is swallowed and the sleep simply ends early.
     */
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
			// A missing file throws FileNotFoundException, an IOException, so a poll made before
			// the result exists just returns and mStartTask tries again.
			d = new BufferedReader(new FileReader("/data/sensors"), 256);
		} catch (IOException localIOException1) {
			localIOException1.printStackTrace();
			return;
		}
		// The pattern waits 50 ms, vibrates 50 ms and then waits 50 ms without repeating; it fires
		// on every poll that opens the file, whatever the line holds.
		mVibrator.vibrate(new long[]{50, 50, 50}, -1);
		String str = null;
		try {
			// Only the first line is examined, with checks in order: a line holding both pass and
			// fail counts as pass, while an empty file or an unmatched line leaves testover false
			// so polling goes on.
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

    private Runnable test_task = new Runnable() {
        public void run() {
        	Log.d(TAG, "run--20seconds exit,return fail");
        	// For example, a last reading with Z = 9.8 ends with 1, while Z = 8.5 ends with -1.
        	if (!mTestResult) {
        		Log.d(TAG, "test_task-->run()-->(!mTestResult)="+(!mTestResult)+"-->destroy(-1)");
        		destroy(-1);
        	} else {
        		Log.d(TAG, "test_task-->run()-->(!mTestResult)="+(!mTestResult)+"-->destroy(1)");
        		destroy(1);
        	}
        }
    };

    private void destroy(int result) {
    	Intent intent = new Intent();
        // The record is saved before finish(); with result 1 it is TEST_ACCELEROMETER, a newline,
        // then TEST_ACCELEROMETER: followed by what Util.getResult returns for 1.
        setResult(result, intent);
        StringBuffer acce = new StringBuffer();
        acce.append("TEST_ACCELEROMETER").append("\n");
        acce.append("TEST_ACCELEROMETER:" + Util.getResult(result) + "\n");

        Util.saveTestResult(acce.toString());
        finish();
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View src) {
            Log.d(TAG,"listener-->onClick-->destroy(1)");
            destroy(1);
        }
    };
    View.OnClickListener listener2 = new View.OnClickListener() {

        @Override
        public void onClick(View src) {
            Log.d(TAG,"listener2-->onClick-->destroy(-1)");
            destroy(-1);
        }
    };

    private Runnable exitTimeOut = new Runnable() {
        public void run() {
        	  Log.d(TAG,"exitTimeOut-->destroy(-1)");
             destroy(-1);
        }
    };


    private float  vectorMagnitude(float x, float y, float z) {
        float result = 0;
        // Euclidean length; at rest it is close to gravity, so the tilt thresholds below scale
        // with it.
        result = (float) Math.sqrt(x * x + y * y + z * z);
        return result;
    }

    private void registerG() {
        // Used after calibration to restore the registration that onResume makes.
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

    public void onDestroy() {
          Log.d(TAG, "this is onDestroy");
          // Pending runnables are removed so none calls destroy or polls after the activity is
          // gone.
          mHandler.removeCallbacks(exitTimeOut);
          mHandler.removeCallbacks(test_task);
          mHandler.removeCallbacks(mStartTask);
        super.onDestroy();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                // HOME ends the test with result 2 on key release only, then is consumed like the
                // keys below.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                	Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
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
                // Returning true keeps these keys from reaching the default handling.
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
	public void onSensorChanged(SensorEvent event) {
        // Locks on the activity while the text, flags and arrows are updated.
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


            // Pre-increment then assignment leaves count exactly one higher than before.
            count  = ++count;
            if (data[2] > 9)
              mTestResult =true;
            else
              mTestResult = false;
            // the first reading schedules the result check
            if (count == 0)
              mHandler.postDelayed(test_task, 1 * 500);

            float magnitude = vectorMagnitude(data[0], data[1], data[2]);
            Log.d("Midtest--accelarator", "magnitude: " + magnitude);
            // Axis checks use 20% of the magnitude: for a reading of (3, 0, 9.3), the magnitude is
            // about 9.77 and the threshold about 1.95, so X lights the left arrow and Y lights
            // neither. Positive Y maps to down and positive X to left.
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

	       // Center needs Z beyond 80% of the magnitude; a flat reading of (0, 0, 9.8) gives 9.8 >
	       // 7.84. Arrows are never hidden again once shown.
	       if (data[2] > (magnitude*0.8) || data[2] < (magnitude * -1 * 0.8))
               center_png.setVisibility(View.VISIBLE);

              // Once all four tilts have been seen, the OK button still waits for mCalibrated and
              // a passing calibration.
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
