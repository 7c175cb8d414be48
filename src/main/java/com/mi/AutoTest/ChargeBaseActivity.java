/*
 * Runs the shared part of the charger tests by listening for battery-change broadcasts while
 * resumed, reading the battery current from sysfs on each one, and remembering whether a charger
 * is plugged. The subclass's initUI draws the screen and its updateUI redraws it. onCreate binds
 * the views, then onResume registers the receiver and calls initUI, and onPause unregisters the
 * receiver. The activity finishes with a result code: 1 from the OK button, -1 from the error
 * button and 2 when the menu key is released.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public abstract class ChargeBaseActivity extends Activity {
    private final String TAG = "ChargeBaseActivity";
    /**
     * Set only by the receiver, and any nonzero EXTRA_PLUGGED value counts as plugged; stays false
     * until the first broadcast arrives.
     */
    private boolean isPlugged =false;
    private IntentFilter mIntentFilter;
    private int mId;
    protected TextView mStatus, mTextView;
    protected Button local_ok_button;
    protected TextView myTitle;
    protected TextView Voltage;
    protected TextView Current;
    protected TextView VoltageStatus;
    /**
     * Becomes true the first time a broadcast reports charging or full and is never reset here;
     * subclasses read it before enabling the OK button.
     */
    protected boolean isCurrentOk = false;

    private FileReader mChargerCurrent = null;
    /**
     * Holds the last successfully parsed reading as a positive number; a failed read or parse
     * leaves the previous value in place.
     */
    private int mChargerCurrentValue = 0;
    private final String mBatteryAverageCurrent = "/sys/class/power_supply/battery/current_now";
    private FileReader mChargerVoltage = null;
    private int mChargerVoltageValue = 0;
    private final String mChargerVoltageString = "/sys/class/power_supply/battery/ChargerVoltage";
    private File file=null;

    /**
     * Splits a count of tenths into whole and fractional digits, e.g. 123 gives tens 12 and
     * remainder 3, so "12.3".
     */
    private final String tenthsToFixedString(int x) {
        int tens = x / 10;
        return Integer.toString(tens) + "." + (x - 10 * tens);
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int charger_current = 0;
                int plugType = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, 0);
                if (plugType > 0) {
                    isPlugged = true;
                } else {
                    isPlugged = false;
                }
                try {
                    file = new File(mBatteryAverageCurrent);
                    mChargerCurrent = new FileReader(file);
                    // The buffer is sized from the file length, and read returns how many chars
                    // arrived in n.
                    char[] buffer = new char[(int) file.length()];
                    int n = mChargerCurrent.read(buffer);
                    // At least two chars are needed, one digit plus the newline cut off below, so
                    // an empty or one-char read keeps the old value.
                    if (n > 1) {
                        // drop the trailing newline before parsing
                        mChargerCurrentValue = Integer.parseInt(new String(buffer, 0, n - 1));

                        // Negative readings are flipped so the screen always shows the magnitude
                        // of the current.
                        if (mChargerCurrentValue < 0) {
                            mChargerCurrentValue = mChargerCurrentValue * -1;
                        }
                    }
                    Log.d(TAG, "n=" + n + "       mChargerCurrentValue=" + mChargerCurrentValue);
                } catch (IOException ex) {
                    Log.i(TAG, "ex: " + ex);
                } catch (NumberFormatException ex) {
                    Log.i(TAG, "ex: " + ex);
                } finally {
                    // Closed even when reading or parsing failed; a close error is dropped because
                    // the value has already been taken or given up.
                    if (mChargerCurrent != null) {
                        try {
                            mChargerCurrent.close();
                        } catch (IOException ex) {
                            // ignore the exception
                        }
                    }
                }
                // Stays 0 when unplugged; otherwise divided by 1000 for display, e.g. a raw
                // -1500000 becomes 1500000 and is shown as 1500mA.
                if (isPlugged)
                    charger_current = mChargerCurrentValue / 1000;
                int status = intent.getIntExtra("status",
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                Log.i(TAG, "ACTION_BATTERY_CHANGED " + intent + " plugType:"
                        + plugType + " status:" + status + " charger_current:"
                        + charger_current);
                // Only charging or full updates the Current text and isCurrentOk; other statuses
                // leave the previous text on screen.
                if (BatteryManager.BATTERY_STATUS_CHARGING == status
                        || BatteryManager.BATTERY_STATUS_FULL == status) {
                    isCurrentOk = true;
                    Current.setTextColor(Color.BLACK);
                    Current.setText(getString(R.string.charge_current)
                            + charger_current + "mA");
                }

                // Called on every battery broadcast whatever its status, so subclasses see each
                // plug change.
                updateUI(isPlugged);
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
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

    /**
     * Sets the result with an empty intent and finishes; subclasses override it to also record the
     * result.
     */
    public void destroy(int id) {
        setResult(id, new Intent());
        finish();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        // The layout must supply every id looked up below, or the listener and setText calls fail
        // on a null view.
        setContentView(R.layout.charge_test);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button errorButton = (Button) findViewById(R.id.error_button);
        local_ok_button.setOnClickListener(listener);
        errorButton.setOnClickListener(listener2);

        TextView testagainView = (TextView) findViewById(R.id.testagain);
        testagainView.setText(getString(R.string.testagainaftertestover).toString());
        mTextView = (TextView) findViewById(R.id.status);


        Voltage = (TextView) findViewById(R.id.Voltage);
        Current = (TextView) findViewById(R.id.Current);

        myTitle = (TextView) findViewById(R.id.title);

        // OK stays disabled until a subclass enables it after seeing the charger.
        local_ok_button.setEnabled(false);
    }

    public abstract void initUI(boolean isPlugged);
    public abstract void updateUI(boolean isPlugged);

    @Override
    public void onResume() {
        Log.d(TAG, "this is onResume");
        super.onResume();
        // Bound to the same status view as mTextView.
        mStatus = (TextView) findViewById(R.id.status);
        registerReceiver(mIntentReceiver, mIntentFilter);
        // Runs before the receiver has delivered anything, so it sees the plug state from the last
        // broadcast (false on first resume); the sticky battery broadcast then arrives and
        // triggers updateUI.
        initUI(isPlugged);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "this is onPause");
        super.onPause();
        // Mirrors the registration in onResume so no broadcast reaches a paused screen.
        unregisterReceiver(mIntentReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MENU:
            if(event.getAction() == KeyEvent.ACTION_UP){
                setResult(2, new Intent());
                finish();
            }
            // falls through: the key is consumed
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_CAMERA:

            return true;
        default:
            return super.dispatchKeyEvent(event);
        }
    }

}
