/*
 * Shows battery temperature and charge percentage from the battery-changed broadcast and returns
 * them to the caller as "temp" and "level" extras. The receiver is registered in onResume and
 * removed in onPause. Each broadcast fills the views, enables the OK button and schedules
 * timeout_exit 400 ms later, which finishes with result code 0. The OK and error buttons finish
 * with 1 and -1, and a MENU key release finishes with 2.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Battery extends Activity {
    private TextView mStatus; // Status
    private TextView mBatteryid,mBatteryPercentage;
    private boolean mBatteryidresult = false;
    /**
     * Points at the current activity from onCreate so other code can reach it statically; nothing
     * here clears it.
     */
    public static Battery instance = null;
    private boolean mChargeInsert = false;
    private final String TAG = "Midtest-chargeBattery";
    private IntentFilter mIntentFilter;
    Button local_ok_button;
    /**
     * Both start at -1 and are returned as -1 if destroy runs before any battery broadcast has
     * arrived.
     */
    private int temperature = -1;
    private int cap = -1;

    private final String tenthsToFixedString(int x) {
        int tens = x / 10;
        return Integer.toString(tens) + "." + (x - 10 * tens);
    }

    /**
     * Packs the last temperature and level into the result intent, so the caller receives them
     * whatever code is returned.
     */
    public void destroy(int retcode) {
    
        Intent new_activity = new Intent();
        new_activity.putExtra("temp", temperature);
        new_activity.putExtra("level", cap);
        setResult(retcode, new_activity);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_info);
        instance = this;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mBatteryid = (TextView) findViewById(R.id.temperature);
        mBatteryPercentage = (TextView) findViewById(R.id.capacity);
        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button error_button = (Button) findViewById(R.id.error_button);
        local_ok_button.setOnClickListener(listener);
        error_button.setOnClickListener(listener2);
        TextView testagainTextView = (TextView) findViewById(R.id.testagain);
        testagainTextView.setText(getString(R.string.testagainaftertestover).toString());
        mBatteryidresult = false;
        // Stays disabled until the first battery reading arrives in the receiver.
        local_ok_button.setEnabled(false);
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // The extra is in tenths of a degree Celsius, and integer division truncates, so
                // 253 becomes 25.
                int tempture = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                mBatteryid.setText(getString(R.string.battery_temperature)+":  "+(tempture / 10));
                temperature = (tempture / 10);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Scale defaults to 1 so a missing extra cannot cause division by zero; for
                // example, level 45 with scale 50 gives 45*100/50 = 90 percent.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                mBatteryPercentage.setText(getString(R.string.battery_info_level_label) + " " + String.valueOf(level * 100 / scale) + "%");
                cap = level * 100 / scale;
                local_ok_button.setEnabled(true);
                // Every broadcast posts another timeout_exit without removing the earlier ones, so
                // several can be pending at once; whichever runs first finishes the activity with
                // result 0.
                mHandler.postDelayed(timeout_exit,400);
            }
        }
    };
    
    Handler mHandler=new Handler();
    
    Runnable timeout_exit=new Runnable(){
        
        public void run(){
       
            Log.d(TAG,"run--20seconds exit,return fail");
            destroy(0);
          
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        mStatus = (TextView) findViewById(R.id.status);
        registerReceiver(mIntentReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            destroy(1);
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener() {
        public void onClick(View v) {
            destroy(-1);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Acting only on the release means one MENU tap finishes the activity once; this
                // path returns 2 with an empty intent, so no temp or level extras are sent.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    setResult(2, new Intent());
                    finish();
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
