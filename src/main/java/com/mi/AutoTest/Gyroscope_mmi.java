/*
 * Shows a gyroscope screen with no automatic verdict: it displays live rate readings and keeps the
 * latest ones for getGyroValue, and the result comes only from calls to destroy. onCreate
 * publishes the instance through the static gyro, so other code can read values or call
 * startCalibration without the button, which is created invisible. Calibration unregisters the
 * listener, toggles a system property and has mStartTask poll /data/sensors through testStart for
 * a pass, fail or error line before registering again. The listener samples at
 * SENSOR_DELAY_NORMAL, and destroy only sets the result and finishes.
 */
package com.mi.AutoTest;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Gyroscope_mmi extends TestActivity {

    /* Layout Compenents */
    static final String TAG = "Gyroscope";

    private TextView acc_x = null; /* The text of acce X */
    private TextView acc_y = null; /* The text of acce Y */
    private TextView acc_z = null; /* The text of acce Z */
    Button mCaliButton;
    private TextView mCaliData = null;

    /**
     * Set in onCreate to the current instance, so the most recently created screen is the one
     * reached through it.
     */
    public static Gyroscope_mmi gyro = null;
    private boolean mResumed = false;
    private int mPollCount = 0;
    private float timestamp;
    private long timestampLong;
    private float angleX = 0.0f;
    private float angleY = 0.0f;
    private float angleZ = 0.0f;
    private static final float NS2S = 1.0f / 1000000000.0f;
    private boolean mbInited = false;
    private float _angleX = 0.0f;
    private float _angleY = 0.0f;
    private float _angleZ = 0.0f;
    private float mGData[] = new float[3];
    private float mGDataClick[] = new float[3];
    private int ACCE_DIFF_MAX = 1;
    private boolean bSelftestOk = false;
    /**
     * False while a calibration result is awaited; testStart sets it true on a result line and
     * mStartTask resets it to false when polling ends.
     */
    private boolean testover=true;
    private static final float ANGLE_PASS = 1.0f;
    private Handler mHandler = new Handler();
    /**
     * True only after a pass line; fail and error lines set it false.
     */
    private boolean adjust_pass = false;
    private boolean mTestDataOk = false;
    private boolean mCalibrated = true;

    // latest readings returned by getGyroValue
    private float xvalue = 0.0f;
    private float yvalue = 0.0f;
    private float zvalue = 0.0f;
    /*  Sensor */
    private SensorManager mSensorManager;

    private Sensor mGyroscope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getIntExtra("force_cali", 0) == 1) {
            mCalibrated = false;
        }
        setContentView(R.layout.gyroscope);
        gyro = this;
        /* Initialize Components */
        mCaliData = (TextView)findViewById(R.id.calibration);
        initButtons();

        testover=false;
        mCaliButton = (Button) findViewById(R.id.adjust);
        mCaliButton.setVisibility(View.INVISIBLE);
        mCaliButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCalibration();
            }
        });
        mBtnOk.setEnabled(false);

        acc_x = (TextView)findViewById(R.id.acce_x);
        acc_y = (TextView)findViewById(R.id.acce_y);
        acc_z = (TextView)findViewById(R.id.acce_z);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    /**
     * Touches the button and sleeps 100 ms on the calling thread, so it must run on the UI thread
     * and only after onCreate has found mCaliButton.
     */
    public void startCalibration() {
        mCaliButton.setEnabled(false);
        unregisterGy();
        delay(100);
        // Writes 1 and then 0 to the property, back to back, in that order.
        SystemProperties.set("sys.debug.gysensor_test", "1");
        SystemProperties.set("sys.debug.gysensor_test", "0");
        // The first read happens 400 ms later, and only while no result is pending.
        if(testover==false)
           mHandler.postDelayed(mStartTask, 400);
    }

    private void registerGy() {
        Log.d("devtester-gy", "now register");
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Uses SENSOR_DELAY_NORMAL, the same rate onResume registers with.
        mSensorManager.registerListener(mListener, mGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterGy() {
        if (mSensorManager != null) {
            Log.d("devtester-gy", "now unregister");
            mSensorManager.unregisterListener(mListener);
        }
   }

    private Runnable mStartTask = new Runnable() {
        public void run() {
            if (mPollCount < 20 && testover==false) {
                   Log.d("devtester", "mstartTask");
                   testStart();
                   mPollCount++;
                   mHandler.postDelayed(this, 200);
                   return;
            }
            // Reached after 20 reads or once a result line set testover; the counter resets so the
            // next calibration gets 20 reads again.
            mPollCount = 0;
            delay(50);
            // Registers only while resumed, because onPause unregisters and onResume registers
            // again.
            if (mResumed) {
                registerGy();
            }

            mCaliButton.setEnabled(true);
            testover=false;
            // Removes the result file so the next calibration's poll cannot read this run's line.
            File f = new File("/data/sensors");
            if(f.exists()){
               f.delete();
            }
        }
    };

    /**
     * Performs the same steps as startCalibration, in a form that can be posted to a Handler.
     */
    private Runnable mStartCalibration = new Runnable() {
        public void run() {
            mCaliButton.setEnabled(false);
            unregisterGy();
            delay(100);
            SystemProperties.set("sys.debug.gysensor_test", "1");
            SystemProperties.set("sys.debug.gysensor_test", "0");
            if(testover==false)
               mHandler.postDelayed(mStartTask, 400);
        }
    };

    /**
     * When run, finishes the screen with result 0.
     */
    private Runnable timeout_exit = new Runnable() {
        public void run() {
               Log.d(TAG,"run--20seconds exit,return fail");
               destroy(0);
        }
    };
    @Override
    public void destroy(int result) {
          // Unlike Gyroscope.destroy, no result record is saved here.
          setResult(result, new Intent());
          finish();
    }

    private void testStart() {
        BufferedReader reader = null;
        try {
            Log.d("devtester", "run!!!!!!!!!");
            // While the file is absent FileReader throws FileNotFoundException; the outer catch
            // logs it and the next read follows 200 ms later.
            reader = new BufferedReader(new FileReader("/data/sensors"), 256);
            try {
                String s = reader.readLine();
                if ( s != null) {
                    if ( s.contains( "pass" ) ) {
                        testover=true;
                        mCalibrated = true;
                        adjust_pass = true;
                        mBtnOk.setEnabled(true);
                        Toast.makeText(this, getString(R.string.adjust_ok), Toast.LENGTH_SHORT).show();
                    } else if ( s.contains( "fail" ) ) {
                        testover=true;
                        adjust_pass = false;
                        Toast.makeText(this, getString(R.string.adjust_fail), Toast.LENGTH_SHORT).show();
                    }
                    else if(s.contains("error")){
                             testover=true;
                             adjust_pass = false;
                             Toast.makeText(this, getString(R.string.adjust_error_gy), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps on the calling thread, stalling the UI when called from the click path or mHandler;
     * an interruption is ignored.
     */
    private void delay(int t) {
        try {
            Thread.sleep(t);
        } catch (Exception ee) {

        }
    }

    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mResumed = true;

        // Cleared on every resume, overriding the force_cali setting from onCreate.
        mCalibrated = false;
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mSensorManager.registerListener(mListener, mGyroscope,SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected void onPause() {
        Log.d(TAG, "onPause");
        mResumed = false;
        unregisterGy();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable on mHandler, including mStartTask and any
        // posted timeout_exit.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private final SensorEventListener mListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            Log.d("devtester-gy", "now in listener");
            // Skipped on the first event because there is no earlier timestamp to form dT.
            if (timestampLong != 0) {
                final float dT = (event.timestamp - timestampLong) * NS2S;
                // integrate angular speed (rad/s) over dT and convert to degrees
                double angleX0 = (event.values[0] * dT)*180/Math.PI;
                double angleY0 = (event.values[1] * dT)*180/Math.PI;
                double angleZ0 = (event.values[2] * dT)*180/Math.PI;

                angleX += angleX0;
                angleY += angleY0;
                angleZ += angleZ0;

                acc_x.setText(getString(R.string.acce_X).toString()+(int)(event.values[0]*1000)/1000f);
                acc_y.setText(getString(R.string.acce_Y).toString()+(int)(event.values[1]*1000)/1000f);
                acc_z.setText(getString(R.string.acce_Z).toString()+(int)(event.values[2]*1000)/1000f);
                // Uses the same truncation as the displayed text, so getGyroValue returns what the
                // screen shows; e.g. 0.12345 is stored as 0.123.
                xvalue = (int)(event.values[0]*1000)/1000f;
                yvalue = (int)(event.values[1]*1000)/1000f;
                zvalue = (int)(event.values[2]*1000)/1000f;

            }

        Log.d("devtester-gy", "angleX="+angleX);
        Log.d("devtester-gy", "angleY="+angleY);
        Log.d("devtester-gy", "angleZ="+angleZ);

            // Enables the OK button on every event, before the angle check below reads its state.
            mBtnOk.setEnabled(true);
            if (!mbInited) {
                _angleX = angleX;
                _angleY = angleY;
                _angleZ = angleZ;
                mbInited = true;
            } else if (!mBtnOk.isEnabled() &&
                       Math.abs(angleX - _angleX) > ANGLE_PASS &&
                       Math.abs(angleY - _angleY) > ANGLE_PASS &&
                       Math.abs(angleZ - _angleY) > ANGLE_PASS&&
                       bSelftestOk) {

                mTestDataOk = true;
                if (mCalibrated) {
                    mBtnOk.setEnabled(true);
                }
            }
            // Stored after the integration so the next dT spans the gap between two consecutive
            // events.
            timestampLong = event.timestamp;
        }

        @SuppressWarnings("static-access")
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

     /**
      * Builds a new array on each call in x, y, z order, so callers may change it without touching
      * the stored values; it reads all zeros until the second sensor event.
      */
     public float[] getGyroValue(){
        float[] gyrovalue = new float[3];
        gyrovalue[0] = xvalue;
        gyrovalue[1] = yvalue;
        gyrovalue[2] = zvalue;
        return gyrovalue;
    }
    private boolean isPhoneHorizontal(float[] accel)
    {

        // True when x and y lie strictly between -1 and 1 and z strictly between 8.8 and 10.8;
        // e.g. {0.2, -0.5, 9.6} passes, while {1.0, 0, 9.8} fails on x.
        return (accel[0] > (0 - ACCE_DIFF_MAX) && accel[0] < (0 + ACCE_DIFF_MAX) &&

                accel[1] > (0 - ACCE_DIFF_MAX) && accel[1] < (0 + ACCE_DIFF_MAX) &&

                accel[2] > (9.8f - ACCE_DIFF_MAX)
                && accel[2] < (9.8f + ACCE_DIFF_MAX));
    }

}
