/*
 * Runs a factory proximity-sensor test screen and records a PASS or FAIL line through
 * Util.saveTestResult when it finishes. onResume registers the activity for proximity events, and
 * onSensorChanged shows each reading and counts how often it changes. The first event also
 * schedules mPassTask, which ends the test from the latest reading. Two buttons pulse debug system
 * properties and then poll /data/sensors for "pass" or "fail", one for calibration and one for a
 * black-card check. Those results, shared through the boolean flags, decide when the other buttons
 * unlock, and exitTimeOut fails the test if it is still open after 30 s.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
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

public class Proximity extends Activity implements SensorEventListener {
    private final String TAG = "Proximity";
    private TextView prox = null;
    private float proximity_value = 0;
    private float mPreProxVal;
    private static String mPsensorName;
    private SensorManager sm = null;
    TextView infopass;
    private Sensor proxSensor;
    private boolean testover = false;
    private boolean testover2 = false;
    private boolean blackcard = false;
    private String threshold;
    private String hsythreshold;
    Button local_ok_button;
    Button mCaliButton;
    Button mGetAdc;
    private boolean testOk = false;
    private boolean mPro_Pass;
    private boolean mTestDataOk = false;
    private boolean mCalibrated = false;
    private int mChangeTime = 0;
    private Handler mHandler = new Handler();
    private int count = -1;

    private LinearLayout outlayout;
    private TextView info3;

    /**
     * Polls /data/sensors up to 20 times, 200 ms apart, so at most about 4 s. Each poll is
     * re-posted on mHandler, and it stops early once testStart sees "pass" or "fail".
     */
    private Runnable mStartTask = new Runnable() {
        // This counter lives in the one Runnable instance, so it carries over between calibration
        // clicks unless it is reset below.
        private int i = 0;
        public void run() {
            if (!testover && i < 20) {
                Log.d("testuser", "mstartTask");
                testStart();
                i++;
                mHandler.postDelayed(this, 200);
                return;
            }
            // Reached once a result was found or 20 polls ran out; resetting i lets the next
            // calibration click poll 20 times again.
            i = 0;

            // The calibration click unregistered the listener, so this is what restarts sensor
            // events after polling.
            registerPL();

            // Clearing testover and deleting the result file lets a later click run again without
            // reading the previous run's result.
            testover = false;
            File caliFile = new File("/data/sensors");
            if (caliFile.exists()) {
                caliFile.delete();
            }
        }
    };

    /**
     * Unlike mStartTask, all up to 20 polls run inside one call, sleeping 200 ms between them, so
     * the handler's thread is held for up to about 4 s; the loop exits early once testStart2 sets
     * testover2.
     */
    private Runnable mStartTask2 = new Runnable() {
        public void run() {
            for (int i = 0; i < 20; i++) {
                if (testover2)
                    break;

                Log.d("testuser", "mstartTask");
                testStart2();

                delay(200);
            }
            testover2 = false;
            File caliFile = new File("/data/sensors");
            if (caliFile.exists()) {
                caliFile.delete();
            }
        }
    };

	/**
	 * Posted once in onCreate with a 30000 ms delay and removed in onDestroy, so it only fires if
	 * the screen is still open after 30 s.
	 */
	private Runnable exitTimeOut = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "exitTimeOut-->destroy(-1)");
			destroy(-1);
		}
	};

	/**
	 * Posted 200 ms after the first proximity event; it judges pass or fail on testOk as it stands
	 * at that moment, which reflects the latest reading.
	 */
	private Runnable mPassTask = new Runnable() {
		@Override
		public void run() {
			if (testOk) {
				Log.d(TAG, "mPassTask-->testOk=true-->destroy(1)");
				destroy(1);
			} else {
				Log.d(TAG, "mPassTask-->testOk=false-->destroy(-1)");
				destroy(-1);
			}
		}
	};

    /**
     * The raw code goes to setResult, but the saved text only says PASS for 1; for example the
     * HOME key passes 2, which gives result code 2 and a saved FAIL. Auto-brightness is switched
     * back on only if it was on when the screen opened.
     */
    private void destroy(int resultCode) {
    	if (orgValue) {
            startAutoBrightness(Proximity.this);
    	}
        setResult(resultCode, new Intent());
        StringBuffer testResult = new StringBuffer();
        testResult.append("TEST_PROXIMITYSENSOR\n");
        testResult.append("TEST_PROXIMITYSENSOR:" + (resultCode == 1 ? "PASS" : "FAIL")
                + "\n");
        Util.saveTestResult(testResult.toString());
        Proximity.this.finish();
    }

    /**
     * Set only by isAutoBrightness; it is static, so it keeps its value across instances of this
     * activity.
     */
    static private boolean orgValue = false;
    View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "listener-->onClick-->destroy(1)");
			destroy(1);
		}
    };

    View.OnClickListener listener2 = new View.OnClickListener() {
        public void onClick(View v) {
			Log.d(TAG, "listener2-->onClick-->destroy(-1)");
            destroy(-1);
        }
    };

    private static void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Log.d("testuser", "Setting AutoBrightness =true");
    }

    private static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Log.d("testuser", "Setting AutoBrightness =false");
    }

    /**
     * Besides returning the mode, this records it in orgValue. If the setting is missing it
     * returns false and leaves orgValue as it was.
     */
    private static boolean isAutoBrightness(Activity activity) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            orgValue = automicBrightness;
            Log.d("testuser", "get AutoBrightness=" + automicBrightness);
        } catch (Settings.SettingNotFoundException snfe) {
            Log.e("testuser", snfe.toString());
        }
        return automicBrightness;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
	    Intent intent = this.getIntent();
	    // With force_cali set to 1, mCalibrated is kept false, so the calibration must pass again
	    // before the OK button can be enabled.
	    if(intent.getIntExtra("force_cali", 0) == 1) {
	    	mCalibrated = false;
	    }

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proxSensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        setContentView(R.layout.proxi);
        prox = (TextView) this.findViewById(R.id.info);
        String testName = getString(R.string.proximity_sensor_test).toString();
        if (null == prox) {
            prox = (TextView) this.findViewById(R.id.info);
        }
        if (null != prox) {
            prox.setText(testName + ":");
        }

        if (isAutoBrightness(this)) {
            stopAutoBrightness(this);
        }

        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button error_button = (Button) this.findViewById(R.id.error_button);
        outlayout = (LinearLayout) findViewById(R.id.out_layout);
        local_ok_button.setOnClickListener(listener);
        error_button.setOnClickListener(listener2);

        blackcard = false;
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // -1 marks "no reading yet", so the first event is never counted as a change.
        mPreProxVal = -1;
        mChangeTime = 0;
        // OK stays disabled until a proximity event arrives while both blackcard and mCalibrated
        // are true.
        local_ok_button.setEnabled(false);

        mCaliButton = (Button) findViewById(R.id.adjust);
        mCaliButton.setEnabled(false);

        mGetAdc = (Button) findViewById(R.id.getadc);
        mGetAdc.setEnabled(false);
        mGetAdc.setText(R.string.blackcardtest);

        info3 = (TextView) findViewById(R.id.adcvalue);
        mGetAdc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The property is written to 1 and straight back to 0; the result is then read
                // from /data/sensors by mStartTask2 after 1 s, but only if no earlier black-card
                // result is still pending.
                SystemProperties.set("sys.debug.blackcard_test", "1");
                SystemProperties.set("sys.debug.blackcard_test", "0");
                if (testover2 == false)
                    mHandler.postDelayed(mStartTask2, 1000);
            }
        });

        TextView calivalue = (TextView) this.findViewById(R.id.calivalue);
        infopass = (TextView) this.findViewById(R.id.info2);
        mCaliButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaliButton.setEnabled(false);
                // Sensor events stop during calibration; mStartTask re-registers the listener when
                // its polling ends.
                unregisterP();
                SystemProperties.set("sys.debug.psensor_test", "1");
                SystemProperties.set("sys.debug.psensor_test", "0");
                if (testover == false) {
                    mHandler.postDelayed(mStartTask, 500);
                }
            }
        });

		mHandler.postDelayed(exitTimeOut, 30000);
    }

    private void registerPL() {
        sm.registerListener(this, proxSensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterP() {
        if (sm != null) {
            sm.unregisterListener(this);
        }
    }

    /**
     * Reads only the first line of /data/sensors. "pass" is checked first, so a line holding both
     * words counts as a pass. A missing file throws FileNotFoundException, which the outer catch
     * absorbs, and since testover stays false, polling goes on.
     */
    private void testStart() {
        Log.d(TAG, "testStart()");
        File file = new File("/data/sensors");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file), 256);
            try {
                String line = null;
                if ((line = br.readLine()) != null) {
                    if (line.contains("pass")) {
                        testover = true;
                        Toast.makeText(Proximity.this,
                                getString(R.string.adjust_getadc_ok),
                                Toast.LENGTH_SHORT).show();
                        mCaliButton.setEnabled(true);
                        // This, together with blackcard, is what onSensorChanged waits for before
                        // enabling OK.
                        mCalibrated = true;
                    } else if (line.contains("fail")) {
                        testover = true;
                        Toast
                                .makeText(Proximity.this,
                                        getString(R.string.adjust_fail),
                                        Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file format as testStart, but a pass sets blackcard and writes the message into info3;
     * a missing file or an undecided line leaves testover2 false so the loop keeps polling.
     */
    private void testStart2() {
        Log.d(TAG, "testStart2()");
        File file = new File("/data/sensors");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file), 256);
            try {
                String line = null;
                if ((line = br.readLine()) != null) {
                    if (line.contains("pass")) {
                        testover2 = true;
                        blackcard = true;
                        info3.setText(getString(R.string.adjust_blackcard_ok));
                        Toast.makeText(Proximity.this,
                                getString(R.string.adjust_blackcard_ok),
                                Toast.LENGTH_SHORT).show();
                    } else if (line.contains("fail")) {
                        testover2 = true;
                        Toast
                                .makeText(
                                        Proximity.this,
                                        getString(R.string.adjust_blackcard_fail),
                                        Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any interruption is swallowed, so the wait may end early without notice.
     */
    private void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            int sensor_type;
            sensor_type = event.sensor.getType();
            Log.d(TAG, "onSensorChanged: " + sensor_type + " distance/light: "
                    + event.values[0]);
            if (sensor_type == Sensor.TYPE_PROXIMITY) {
                float value = event.values[0];
                // Checked on every proximity event, so OK unlocks on the first reading after both
                // the calibration and black-card checks have passed.
                if (blackcard == true && mCalibrated == true) {
                    local_ok_button.setEnabled(true);
                }

                // The cast truncates, so a reading of 0.5 counts as 0 and sets testOk false, while
                // 1.0 or 5.0 set it true.
                if ((int) value != 0) {
                    count++;
                    testOk = true;
                } else {
                    count++;
                    testOk = false;
                }
                if (count == 0)
                    mHandler.postDelayed(mPassTask, 200);

                // Example: readings 5, 0, 5. The first 5 meets prev -1 and falls to the last
                // branch. The 0 differs, but mChangeTime becomes 1, so the middle branch runs. The
                // second 5 makes it 2, which shows PASS and enables calibration.
                if (mPreProxVal != -1 && mPreProxVal != event.values[0]) {
                    if (++mChangeTime > 1) {
                        mTestDataOk = true;
                        value = event.values[0];
                        if (prox != null) {
                            prox.setText(getString(R.string.proximity_sensor_test)
                                    .toString()
                                    + ": "
                                    + (int) value);
                            infopass.setText("PASS");
                            Log.d("Proximity", "-------1-------"
                                    + mCalibrated + "  " + mTestDataOk);
                            Log.d("Proximity", "-------2-------"
                                    + (value == 0));

                            // mTestDataOk is always true here, so the black-card button depends on
                            // the current reading being 0 and calibration having passed.
                            if (value == 0 && mCalibrated == true
                                    && mTestDataOk == true) {
                                mGetAdc.setEnabled(true);
                            }
                            mCaliButton.setEnabled(true);
                        }
                    } else {
                        value = event.values[0];
                        if (prox != null) {
                            prox.setText(getString(R.string.proximity_sensor_test)
                                    .toString()
                                    + ": "
                                    + (int) value);
                        }
                        Log.d("Proximity", "-------2-------");
                    }
                } else {
                    value = event.values[0];
                    if (prox != null) {
                        prox.setText(getString(R.string.proximity_sensor_test)
                                .toString()
                                + ": "
                                + (int) value);
                    }
                    Log.d("Proximity", "-------3-------");
                }

                // Saved after the checks above, so the next event compares against this reading.
                mPreProxVal = event.values[0];
                // Blue only for a reading of exactly 1; any other value, including 1.5, is shown
                // in black.
                if (event.values[0] == 1) {
                    if (prox != null) {
                        prox.setTextColor(Color.BLUE);
                    }
                } else {
                    if (prox != null) {
                        prox.setTextColor(Color.BLACK);
                    }
                }
                Log.d("Proximity", "SENSOR_PROXIMITY");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "onAccuracyChanged: sensor: " + sensor.getType()
                + ", accuracy: " + accuracy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "this is onResume!");
	    // Pairs with the unregister in onStop, so events only arrive while the screen is visible.
	    sm.registerListener(this, proxSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "this is onStop!");
        sm.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        // mStartTask2 is not removed here.
        mHandler.removeCallbacks(exitTimeOut);
        mHandler.removeCallbacks(mPassTask);
        mHandler.removeCallbacks(mStartTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Restores auto-brightness like destroy, but saves no result and sets no result code.
        if (orgValue)
            startAutoBrightness(this);
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "receive key " + event.getKeyCode());
        // HOME finishes the test with code 2 on key-up, and every listed key is consumed on both
        // down and up, so none of them reach the system while the test runs.
        switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log
				.d(TAG,
						"dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction()==KeyEvent.ACTION_UP-->destroy(2)");
				destroy(2);
			}
			return true;
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        default:
            break;
        }

        return super.dispatchKeyEvent(event);
    }




    /**
     * Little-endian order: 0x01020304 becomes bytes 0x04, 0x03, 0x02, 0x01. The unsigned shift
     * makes no difference here because only the low 8 bits survive each cast.
     */
    public static byte[] int2bytes(int intVal) {
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) (intVal >>> (i * 8));
        }
        return result;
    }

    /**
     * Writes the string as given to the sysfs node and returns false if any exception is thrown on
     * the way.
     */
    private boolean writeFile(String data) {
        boolean ret = true;
        try {
             FileWriter fw = new FileWriter("/sys/bus/platform/drivers/als_ps/read_max");
             fw.write(data);
             fw.flush();
             fw.close();
        } catch (Exception e) {
        e.printStackTrace();
        ret = false;
        }
        return ret;
    }

    public static int getCaliMaxValue() {
        // Evaluates to 680.
        return (900 - 220);
    }
}
