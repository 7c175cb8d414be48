/*
 * Runs a proximity-sensor check screen: onResume registers this activity for proximity events, and
 * each reading updates the shown value and the min/max range. Once the reading has changed twice,
 * the check passes and the calibration button is enabled. Calibration and the black-card test each
 * set a system property, then poll /data/sensors every 200 ms for a first line containing "pass"
 * or "fail". destroy returns a result code with the calibrated flag and min/max as extras, and
 * restores automatic brightness if it was on at start.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The activity is its own SensorEventListener, so register and unregister calls pass this and
 * proximity events arrive in onSensorChanged.
 */
public class Proximity_mmi extends Activity implements SensorEventListener {
    private final String TAG = "Midtest-proximity";
    private TextView prox = null;
    private float proximity_value = 0;
    private SensorManager sm = null;
    private Sensor proxSensor;
    /**
     * Set by testStart or testStart2 when /data/sensors reports a result, which ends that poll
     * loop; the loop's last run resets it to false.
     */
    private boolean testover = false;
    private boolean testover2 = false;
    /**
     * True only after a black-card "pass"; together with mCalibrated it gates the OK button.
     */
    private boolean blackcard = false;
    private String threshold;
    private String hsythreshold;
    private TextView info3;
    private LinearLayout outlayout;
    private boolean testOk = false;
    Button local_ok_button;
    TextView infopass;
    /**
     * Last proximity reading truncated to int, or -1 before any event; getCurrentValues returns
     * it.
     */
    int value = -1;
    /**
     * -1 means no reading yet; the first event sets both bounds, and both are returned as result
     * extras.
     */
    private int minValue = -1;
    private int maxValue = -1;
    private boolean mTestDataOk = false;
    private boolean mCalibrated = false;
    /**
     * Counts events whose reading differs from the previous one; the check passes when it exceeds
     * 1.
     */
    private int mChangeTime = 0;
    /**
     * Set to -1 in onCreate so the first event is never counted as a change.
     */
    private float mPreProxVal;
    Button mCaliButton;
    Button mGetAdc;
    private Handler mHandler = new Handler();
    /**
     * Set in onStop and cleared in onResume, so mStartTask does not register the listener while
     * the activity is stopped.
     */
    private boolean mStopped = false;
    private int mPollCount = 0;
    private int mPollCount2 = 0;
    private static String mPsensorName = null;
    /**
     * Static handle to the latest created instance, assigned in onCreate.
     */
    public static Proximity_mmi proxI = null;

    private int count = -1;

    /**
     * Polls up to 20 times at 200 ms. If no result ever appears, testStart runs 20 times and the
     * 21st run falls through, about 4.5 s after the click once the initial 500 ms delay is added.
     * A "pass" or "fail" makes the very next run fall through.
     */
    private Runnable mStartTask = new Runnable() {
        public void run() {
            if (mPollCount < 20 && !testover) {
                Log.d("zhoumingliang", "mstartTask");
                testStart();
                mPollCount++;
                mHandler.postDelayed(this, 200);
                return;
            }
            // Resetting the counter and testover lets a later calibration poll a full 20 times
            // again.
            mPollCount = 0;
            if (!mStopped)
                registerPL();
            testover = false;

            // Deleting the result file keeps a stale "pass" or "fail" from being read by the next
            // attempt.
            File file = new File("/data/sensors");
            if (file.exists()) {
                file.delete();
            }
        }
    };

    /**
     * Same polling as mStartTask for the black-card result, but it never registers the listener
     * again.
     */
    private Runnable mStartTask2 = new Runnable() {
        public void run() {
            if (mPollCount2 < 20 && !testover2) {
                Log.d("zhoumingliang", "mstartTask");
                testStart2();
                mPollCount2++;
                mHandler.postDelayed(this, 200);
                return;
            }
            mPollCount2 = 0;
            testover2 = false;

            File file = new File("/data/sensors");
            if (file.exists()) {
                file.delete();
            }
        }
    };

    /**
     * Runs destroy with result code 0.
     */
    private Runnable mPassTask = new Runnable() {
        public void run() {
            destroy(0);
        }
    };

    private boolean mPro_Pass;

    /**
     * Result codes used here are 1 for OK, -1 for error, 2 for the Home key and 0 from mPassTask.
     * The caller receives "adjust", "min" and "max" with each of them.
     */
    public void destroy(int Val) {

        if (orgValue)
            startAutoBrightness(this);

        Intent intent = new Intent();
        intent.putExtra("adjust", mCalibrated);
        intent.putExtra("min", minValue);
        intent.putExtra("max", maxValue);

        setResult(Val, intent);

        finish();
    }

    /**
     * Written only by isAutoBrightness when the setting is readable, so it stays false if the
     * setting is missing.
     */
    private static boolean orgValue = false;

    private static void startAutoBrightness(Activity context) {

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Log.d("zhoumingliang", "Setting AutoBrightness =" + true);

    }

    private static void stopAutoBrightness(Activity context) {

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Log.d("zhoumingliang", "Setting AutoBrightness =" + false);

    }

    /**
     * If the setting is not found, the exception is logged, orgValue keeps its previous value and
     * false is returned.
     */
    private static boolean isAutoBrightness(Activity context) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            orgValue = automicBrightness;

            Log.d("zhoumingliang", "get AutoBrightness=" + orgValue);
        } catch (SettingNotFoundException e) {
            Log.e("zhoumingliang", e.toString());
        }

        return automicBrightness;

    }

    public int getCurrentValues() {
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // A force_cali of 1 clears mCalibrated; the default of 0 leaves it unchanged.
        int forceCali = it.getIntExtra("force_cali", 0);
        if (forceCali == 1) {
            mCalibrated = false;
        }
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        proxSensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        setContentView(R.layout.proxi);

        proxI = this;
        prox = (TextView) findViewById(R.id.info);
        String titleSring = getString(R.string.proximity_sensor_test).toString();
        if (prox == null)
            prox = (TextView) findViewById(R.id.info);
        if (prox != null)
            prox.setText(titleSring + ":");

        // Automatic brightness is switched off for the check; destroy and onBackPressed switch it
        // back on when orgValue shows it was on before.
        if (isAutoBrightness(this)) {
            stopAutoBrightness(this);
        }

        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button error_button = (Button) findViewById(R.id.error_button);
        outlayout = (LinearLayout) findViewById(R.id.out_layout);
        local_ok_button.setOnClickListener(listener);
        error_button.setOnClickListener(listener2);
        blackcard = false;

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);

        mPreProxVal = -1;
        mChangeTime = 0;
        // OK stays disabled until a proximity event arrives while both blackcard and mCalibrated
        // are true.
        local_ok_button.setEnabled(false);

        mCaliButton = (Button) findViewById(R.id.adjust);
        mCaliButton.setEnabled(false);
        mGetAdc = (Button) findViewById(R.id.getadc);
        // Enabled in onSensorChanged only when the reading is 0 after calibration and a passed
        // check.
        mGetAdc.setEnabled(false);
        mGetAdc.setText(R.string.blackcardtest);
        info3 = (TextView) findViewById(R.id.adcvalue);
        mGetAdc.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener stays unregistered after the black-card test, because mStartTask2
                // does not register it again; readings resume on the next onResume.
                unregisterP();
                // The property is set to 1 and straight back to 0; the outcome is then read from
                // /data/sensors by mStartTask2 after 1 s.
                SystemProperties.set("sys.debug.blackcard_test", "1");
                SystemProperties.set("sys.debug.blackcard_test", "0");

                // testover2 is true only between a result being read and the next poll run
                // resetting it, so a click is skipped only in that window.
                if (!testover2)
                    mHandler.postDelayed(mStartTask2, 1000);
            }
        });
        TextView adc = (TextView) findViewById(R.id.calivalue);
        infopass = (TextView) findViewById(R.id.info2);
        mCaliButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCalibration();
            }

        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View arg0) {
            destroy(1);
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener() {
        public void onClick(View arg0) {
            destroy(-1);
        }
    };

    /**
     * The button is disabled until a "pass" or a later reading change enables it again. The
     * listener is detached while the calibration result is polled, and mStartTask attaches it
     * again when polling ends.
     */
    public void startCalibration() {
        mCaliButton.setEnabled(false);
        unregisterP();
        SystemProperties.set("sys.debug.psensor_test", "1");
        SystemProperties.set("sys.debug.psensor_test", "0");
        if (!testover)
            mHandler.postDelayed(mStartTask, 500);
    }

    /**
     * A rate of 0 is SensorManager.SENSOR_DELAY_FASTEST.
     */
    private void registerPL() {
        sm.registerListener(this, proxSensor, 0);
    }

    private void unregisterP() {
        if (sm != null)
            sm.unregisterListener(this);
    }

    /**
     * Only the first line is checked, and "pass" wins if the line contains both words. A line with
     * neither word, or an empty file, leaves testover false, so polling continues. A missing file
     * throws FileNotFoundException, which is logged.
     */
    private void testStart() {
        Log.d("zhoumingliang", "run!!!!!!!!!");
        try {
            BufferedReader reader =
                    new BufferedReader(
                            new FileReader(
                                    "/data/sensors"), 256);
            try {
                String data = reader.readLine();
                if (data != null) {
                    if (data.contains("pass")) {
                        testover = true;
                        Toast.makeText(this, getString(R.string.adjust_getadc_ok), Toast.LENGTH_SHORT).show();
                        mCaliButton.setEnabled(true);
                        mCalibrated = true;
                    } else if (data.contains("fail")) {
                        testover = true;
                        Toast.makeText(this, getString(R.string.adjust_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors testStart, but a "pass" sets blackcard and shows the result in info3 instead of
     * touching the calibration state.
     */
    private void testStart2() {
        Log.d("zhoumingliang", "run!!!!!!!!!");
        try {
            BufferedReader reader =
                    new BufferedReader(
                            new FileReader(
                                    "/data/sensors"), 256);
            try {
                String data = reader.readLine();
                if (data != null) {
                    if (data.contains("pass")) {
                        testover2 = true;
                        blackcard = true;
                        info3.setText(getString(R.string.adjust_blackcard_ok));
                        Toast.makeText(this, getString(R.string.adjust_blackcard_ok), Toast.LENGTH_SHORT).show();
                    } else if (data.contains("fail")) {
                        testover2 = true;
                        Toast.makeText(this, getString(R.string.adjust_blackcard_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for time milliseconds; an interrupt is swallowed.
     */
    private void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {

        }
    }

    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            int sensorType = event.sensor.getType();
            Log.d(TAG, "onSensorChanged: " + sensorType + " distance/light: " + event.values[0]);
            switch (sensorType) {
                case Sensor.TYPE_PROXIMITY:
                    // The cast truncates, so a reading of 4.9 is stored as 4.
                    value = (int) event.values[0];

                    if (blackcard && mCalibrated)
                        local_ok_button.setEnabled(true);

                    // Example: a first reading of 5 sets min and max to 5, and a later 0 lowers
                    // min to 0 while max stays 5.
                    if (minValue < 0)
                        minValue = value;
                    if (maxValue < 0)
                        maxValue = value;
                    if (value < minValue)
                        minValue = value;
                    if (value > maxValue)
                        maxValue = value;
                    // count rises on every event; testOk records whether the latest reading was
                    // nonzero.
                    if (value != 0) {
                        count++;
                        testOk = true;
                    } else {
                        count++;
                        testOk = false;

                    }

                    // the test passes once the reading has changed more than once
                    if ((mPreProxVal != -1) && (mPreProxVal != event.values[0])) {
                        float pro = event.values[0];
                        // With readings 5, 0, 5, the first event only records 5, the 0 makes
                        // mChangeTime 1, and the second 5 makes it 2, which sets mTestDataOk.
                        mChangeTime++;
                        if (mChangeTime > 1) {
                            mTestDataOk = true;
                            pro = event.values[0];
                            if (prox != null) {
                                String title = getString(R.string.proximity_sensor_test).toString();
                                prox.setText(title + ": " + (int) pro);
                                infopass.setText("PASS");
                                Log.d("zhoumingliang", "-------1-------" + mCalibrated + "  " + mTestDataOk);
                                Log.d("zhoumingliang", "-------2-------" + (pro == 0));
                                // The black-card test is offered only while the sensor reads 0
                                // after calibration has passed.
                                if (pro == 0 && mCalibrated && mTestDataOk) {
                                    mGetAdc.setEnabled(true);
                                }
                                mCaliButton.setEnabled(true);
                            }
                        } else {
                            if (prox != null) {
                                String title = getString(R.string.proximity_sensor_test).toString();
                                prox.setText(title + ": " + (int) pro);
                            }
                            Log.d("wangjian", "-------2-------");
                        }

                    } else {
                        float pro = event.values[0];
                        if (prox != null) {
                            String title = getString(R.string.proximity_sensor_test).toString();
                            prox.setText(title + ": " + (int) pro);
                        }
                        Log.d("wangjian", "-------3-------");
                    }
                    // Stored after the comparison, so each event is compared with the one just
                    // before it.
                    mPreProxVal = event.values[0];

                    // The text turns blue only for a reading of exactly 1.0; any other value shows
                    // black.
                    if (event.values[0] == 1.0) {
                        if (null != prox) {
                            prox.setTextColor(Color.BLUE);
                        }

                    } else {
                        if (null != prox) {
                            prox.setTextColor(Color.BLACK);
                        }

                    }
                    Log.d("Midtest-light proximity:", "SENSOR_PROXIMITY");
                    break;
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        int type = sensor.getType();
        Log.d("Midtest--light proximity", "onAccuracyChanged: sensor: " + type + ", accuracy: " + accuracy);
    }

    /**
     * The listener is registered again on every resume, matching the unregister in onStop.
     */
    protected void onResume() {
        super.onResume();
        Log.d("Midtest-light proximity:", "this is onResume!");
        mStopped = false;
        sm.registerListener(this, proxSensor, 0);
    }

    protected void onStop() {
        Log.d("Midtest-light proximity:", "this is onStop!");
        mStopped = true;
        sm.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending poll runs are removed so they cannot touch views or files after the activity is
        // gone.
        mHandler.removeCallbacks(mStartTask);
        mHandler.removeCallbacks(mStartTask2);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // No setResult is called here, so the caller gets the activity's default result,
        // RESULT_CANCELED.
        if (orgValue)
            startAutoBrightness(this);
        super.onBackPressed();
    }

    /**
     * Keys in the list are consumed and do nothing. Home is consumed on both press and release and
     * ends the activity with code 2 on release; any other key goes to the default dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("Midtest-light proximity:", "receive key " + event.getKeyCode());
        boolean block = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    block = true;
                    destroy(2);
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN: // volume down key
            case KeyEvent.KEYCODE_VOLUME_UP: // volume up key
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH: // search
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_UP: // up
            case KeyEvent.KEYCODE_DPAD_DOWN: // down
            case KeyEvent.KEYCODE_DPAD_LEFT: // left
            case KeyEvent.KEYCODE_DPAD_RIGHT: // right
            case KeyEvent.KEYCODE_DPAD_CENTER: // center
            case KeyEvent.KEYCODE_CALL: // green phone
            case KeyEvent.KEYCODE_ENDCALL: // black phone
                break;
            default:
                block = false;
                break;
        }

        if (block) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Little-endian order: 0x01020304 gives the bytes 0x04, 0x03, 0x02, 0x01.
     */
    public static byte[] int2bytes(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (num >>> 0);
        bytes[1] = (byte) (num >>> 8);
        bytes[2] = (byte) (num >>> 16);
        bytes[3] = (byte) (num >>> 24);
        return bytes;
    }

    /**
     * Writes buffer to the als_ps read_max node. It returns false if opening or writing throws and
     * true otherwise.
     */
    private boolean writeFile(String buffer) {
        try {
            FileWriter fWriter = new FileWriter("/sys/bus/platform/drivers/als_ps/read_max");
            fWriter.write(buffer);
            fWriter.flush();
            fWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Always returns the fixed value 680.
     */
    public static int getCaliMaxValue() {
        int sensitivity = 680;

        return sensitivity;
    }

}
