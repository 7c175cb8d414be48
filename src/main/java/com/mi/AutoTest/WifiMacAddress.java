/*
 * Reads the device's Wi-Fi MAC from a system property, shows it, and closes at once with a
 * pass/fail result. onResume fills mac and testOk through showWifiAddress, then queues message 1,
 * whose handler calls destroy; destroy sets the activity result, records the outcome through Util
 * and finishes.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

public class WifiMacAddress extends Activity {
    private final String TAG = "WifiMacAddress";
    private TextView mMainView;
    private String mac = null;
    private boolean testOk = false;

    /**
     * Message 1 is handled only after onResume returns, so the text is already set when the result
     * is chosen; testOk gives result 1 when a MAC was read, otherwise -1.
     */
    private final Handler mHandler = new Handler(msg -> {
        if (msg.what == 1) {
            Log.d(TAG, "testOk=" + testOk + "-->destroy(" + (testOk ? "1" : "-1") + ")");
            destroy(testOk?1:-1);
            return true;
        }
        return false;
    });

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.wifi_addr);
        mMainView = findViewById(R.id.testinfo);
    }

    /**
     * A null mac becomes "unknow" so the intent extra and the saved record always carry text; only
     * action 1 is written as PASS, so -1 and 2 both record FAIL, e.g. action 2 with a MAC read
     * saves a block ending in TEST_WLANMAC:FAIL.
     */
    private void destroy(int action) {
        if (mac == null) {
            mac = "unknow";
        }
        Intent intent = new Intent();
        intent.putExtra("mac", mac);
        this.setResult(action, intent);
        Util.saveTestResult("TEST_WLANMAC\n" + mac + "\nTEST_WLANMAC:" + (action == 1 ? "PASS" : "FAIL") + "\n");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        showWifiAddress();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        switch (keyCode){
            case KeyEvent.KEYCODE_MENU:
                // Releasing menu ends the test with result 2; both the press and the release then
                // fall through and are consumed.
                if(event.getAction()==KeyEvent.ACTION_UP) {
                    Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_MENU-->event.getAction()=KeyEvent.ACTION_UP-->destroy(2)");
                    destroy(2);
                }
                // falls through: the menu key is consumed as well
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
            case KeyEvent.KEYCODE_CAMERA:

            case KeyEvent.KEYCODE_POWER:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showWifiAddress() {
        // The null default leaves testOk false when the property is not set, and the screen then
        // shows "MAC: null".
        mac = SystemProperties.get("ro.vendor.oem.wifimac", null);
        if(mac!=null)
            testOk = true;
        String info = "MAC: " + mac;//mac 地址只显示一行
        Log.d(TAG, info);
        mMainView.setText(info);
    }
}
