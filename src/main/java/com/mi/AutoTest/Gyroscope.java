/*
 * Runs a gyroscope check screen that passes once the sensor reports any positive axis value and
 * otherwise fails after 30 s. The sensor listener, registered in onResume, integrates each reading
 * into angles, shows the rate values and sets pass. mQueryTask checks pass once a second and calls
 * destroy(1), while exitTimeOut calls destroy(-1). A calibration button, created invisible,
 * unregisters the listener, toggles a system property and has mStartTask poll /data/sensors
 * through testStart until a pass, fail or error line appears. destroy writes a TEST_GYRO record
 * through Util.saveTestResult and finishes.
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

public class Gyroscope extends TestActivity {

    /* Layout Compenents */
    static final String TAG = "Gyroscope";

    private TextView acc_x = null; /* The text of acce X */
    private TextView acc_y = null; /* The text of acce Y */
    private TextView acc_z = null; /* The text of acce Z */
    Button mCaliButton;
    private TextView mCaliData = null;

    /**
     * When true, destroy writes the NOTEST line instead of the result text.
     */
    boolean timeOut;
    private float timestamp;
    /**
     * Timestamp of the previous sensor event; zero means no event yet, so the first event only
     * seeds it and adds no angle.
     */
    private long timestampLong;
    private float angleX = 0.0f;
    private float angleY = 0.0f;
    private float angleZ = 0.0f;
    /**
     * Converts sensor event timestamps, which are in nanoseconds, to seconds; events 5,000,000 ns
     * apart give dT = 0.005 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * False until the first event, which copies the current angles into _angleX, _angleY and
     * _angleZ as a baseline.
     */
    private boolean mbInited = false;
    private float _angleX = 0.0f;
    private float _angleY = 0.0f;
    private float _angleZ = 0.0f;
    private float mGData[] = new float[3];
    private float mGDataClick[] = new float[3];
    private int ACCE_DIFF_MAX = 1;
    private boolean bSelftestOk = false;
    /**
     * False while a calibration result is awaited; testStart sets it true on a result line, which
     * stops mStartTask's reads, and mStartTask sets it false again when it finishes.
     */
    private boolean testover=true;
    private static final float ANGLE_PASS = 1.0f;
    private Handler mHandler = new Handler();
    /**
     * Reads done in the current calibration poll; reset to 0 when polling ends so the next click
     * again gets 20 reads.
     */
    private int mPollCount = 0;
    private boolean mResumed = false;
    private boolean adjust_pass = false;
    private boolean mTestDataOk = false;
    /**
     * Cleared when the intent extra force_cali is 1 and again on every onResume; testStart sets it
     * from the result line.
     */
    private boolean mCalibrated = true;

    /**
     * Set by the sensor listener and read by mQueryTask; once true it is never cleared.
     */
    private boolean pass = false;
    /*  Sensor */
    private SensorManager mSensorManager;

    private Sensor mGyroscope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);

        if (getIntent().getIntExtra("force_cali", 0) == 1) {
            mCalibrated = false;
        }
        setContentView(R.layout.gyroscope);
        /* Initialize Components */
        mCaliData = (TextView)findViewById(R.id.calibration);
        initButtons();

        testover=false;
        mCaliButton = (Button) findViewById(R.id.adjust);
        mCaliButton.setVisibility(View.INVISIBLE);
        mCaliButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays disabled until mStartTask finishes, so repeated taps cannot start a second
                // polling chain.
                mCaliButton.setEnabled(false);
                // The listener is off during calibration; mStartTask registers it again at the
                // end.
                unregisterGy();
                delay(100);
                // Writes 1 and then 0 to the property, back to back, in that order.
                SystemProperties.set("sys.debug.gysensor_test", "1");
                SystemProperties.set("sys.debug.gysensor_test", "0");
                // The first read happens 400 ms after the click, and only while no result is
                // pending.
                if(testover==false)
                   mHandler.postDelayed(mStartTask, 400);
            }
        });
        mBtnOk.setEnabled(false);

        acc_x = (TextView)findViewById(R.id.acce_x);
        acc_y = (TextView)findViewById(R.id.acce_y);
        acc_z = (TextView)findViewById(R.id.acce_z);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Fires 30 s after creation unless onDestroy removes it first, ending the test with -1.
        mHandler.postDelayed(exitTimeOut, 30000);
        // First check at 1 s, so a pass can take up to a second to be reported.
        mHandler.postDelayed(mQueryTask, 1000);
    }
    private Runnable exitTimeOut = new Runnable() {
        public void run() {
            Log.d(TAG, "exitTimeOut-->destroy(-1)");
            destroy(-1);
        }
    };
    private Runnable mQueryTask = new Runnable() {
        public void run() {
            if(pass == true) {
               Log.d(TAG, "mQueryTask-->pass=true-->destroy(1)");
               destroy(1);
            } else {
              // Re-posts itself every second until pass is set.
              mHandler.postDelayed(this, 1000);
            }
        }
    };
    private void registerGy() {
        Log.d(TAG, "now register");
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mSensorManager.registerListener(mListener, mGyroscope, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterGy() {
        if (mSensorManager != null) {
            Log.d(TAG, "now unregister");
            mSensorManager.unregisterListener(mListener);
        }
   }

    /**
     * Tries up to 20 reads, 200 ms apart, and stops once testStart sets testover. In the worst
     * case about 4.05 s pass before registerGy; each read is re-posted on mHandler.
     */
    private Runnable mStartTask = new Runnable() {
        public void run() {
            if (mPollCount < 20 && testover==false) {
                   Log.d("devtester", "mstartTask");
                   testStart();
                   mPollCount++;
                   mHandler.postDelayed(this, 200);
                   return;
            }
            // Reached after 20 reads or once a result line set testover.
            mPollCount = 0;
            delay(50);
            // Registers only while resumed, because onPause unregisters and onResume registers
            // again; this keeps a listener from being added while paused.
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


    private void testStart() {
        BufferedReader reader = null;
        try {
            Log.d(TAG, "run!!!!!!!!!");
            // While the file is absent FileReader throws FileNotFoundException, an IOException;
            // the outer catch logs it and mStartTask simply reads again 200 ms later.
            reader = new BufferedReader(new FileReader("/data/sensors"), 256);
            try {
                // Only the first line is examined, with checks in the order pass, fail, error, so
                // a line holding both "pass" and "fail" counts as pass; a line with none of them
                // leaves testover false and polling continues.
                String s = reader.readLine();

                if ( s != null) {
                    if ( s.contains( "pass" ) ) {
                        testover=true;
                        mCalibrated = true;
                        mBtnOk.setEnabled(true);
                        Toast.makeText(this, getString(R.string.adjust_ok), Toast.LENGTH_SHORT).show();
                    } else if ( s.contains( "fail" ) ) {
                        testover=true;
                        mCalibrated = false;
                        Toast.makeText(this, getString(R.string.adjust_fail), Toast.LENGTH_SHORT).show();
                    }
                    else if(s.contains("error")){
                             testover=true;
                             mCalibrated = false ;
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
     * Sleeps on the calling thread; the callers here run on the main thread through the click
     * handler and mHandler, so the UI stalls for t ms. An interruption is ignored.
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

        // Overrides the force_cali setting from onCreate on every resume.
        mCalibrated = false;
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A device without a gyroscope ends the test at once with -1.
        if (mGyroscope == null) {
            Log.d(TAG, "onResume-->mGyroscope == null-->destroy(-1)");
            destroy(-1);
            return;
        }
        mSensorManager.registerListener(mListener, mGyroscope,SensorManager.SENSOR_DELAY_FASTEST);
    }

    protected void onPause() {
        Log.d(TAG, "onPause");
        mResumed = false;
        unregisterGy();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        // Drops the pending runnables so none of them calls destroy or registers the listener
        // after the activity is gone.
        mHandler.removeCallbacks(exitTimeOut);
        mHandler.removeCallbacks(mQueryTask);
        mHandler.removeCallbacks(mStartTask);
        super.onDestroy();
    }

    private final SensorEventListener mListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            Log.d("devtester-gy", "now in listener "
                      +"event0:"+event.values[0]+",event1:"+event.values[1]+",event2:"+event.values[2]);
            // Skipped on the first event because there is no earlier timestamp; e.g. 2 rad/s on x
            // over dT = 0.01 s adds 0.02 * 180 / π ≈ 1.146 degrees to angleX.
            if (timestampLong != 0) {
                final float dT = (event.timestamp - timestampLong) * NS2S;
                // integrate angular speed (rad/s) over dT and convert to degrees
                double angleX0 = (event.values[0] * dT)*180/Math.PI;
                double angleY0 = (event.values[1] * dT)*180/Math.PI;
                double angleZ0 = (event.values[2] * dT)*180/Math.PI;

                angleX += angleX0;
                angleY += angleY0;
                angleZ += angleZ0;

                // The cast truncates toward zero to three decimals: 0.12345 shows as 0.123 and
                // -0.12345 as -0.123.
                acc_x.setText(getString(R.string.acce_X).toString()+(int)(event.values[0]*1000)/1000f);
                acc_y.setText(getString(R.string.acce_Y).toString()+(int)(event.values[1]*1000)/1000f);
                acc_z.setText(getString(R.string.acce_Z).toString()+(int)(event.values[2]*1000)/1000f);
            }
            // Only a strictly positive reading on some axis sets pass; an event whose values are
            // all zero or negative does not.
            if(event.values[0] >0.00||event.values[1] >0.00||event.values[2] >0.00){
                pass = true;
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
            // Stored after the integration so the next dT spans exactly the gap between two
            // consecutive events.
            timestampLong = event.timestamp;
        }

        @SuppressWarnings("static-access")
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void destroy(int result) {
        Intent intent = new Intent();
        setResult(result);

        StringBuffer sb = new StringBuffer();
        sb.append("TEST_GYRO").append("\n");
        // The record is two lines: "TEST_GYRO", then "TEST_GYRO:" followed by
        // Util.getResult(result), or "TEST_GYRO:NOTEST" when timeOut is set.
        if (timeOut) {
            sb.append("TEST_GYRO").append(":").append("NOTEST").append("\n");
        } else {
            sb.append("TEST_GYRO").append(":")
                .append(Util.getResult(result)).append("\n");
        }
        Util.saveTestResult(sb.toString());
        // finish leads to onDestroy, which clears the pending tasks.
        finish();
    }

    private boolean isPhoneHorizontal(float[] accel)
    {

        // True when x and y lie strictly between -1 and 1 and z strictly between 8.8 and 10.8 (9.8
        // ± ACCE_DIFF_MAX); e.g. {0.2, -0.5, 9.6} passes, while {0, 0, 10.9} fails on z.
        return (accel[0] > (0 - ACCE_DIFF_MAX) && accel[0] < (0 + ACCE_DIFF_MAX) &&

                accel[1] > (0 - ACCE_DIFF_MAX) && accel[1] < (0 + ACCE_DIFF_MAX) &&

                accel[2] > (9.8f - ACCE_DIFF_MAX)
                && accel[2] < (9.8f + ACCE_DIFF_MAX));
    }

}
