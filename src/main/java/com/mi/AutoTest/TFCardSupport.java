/*
 * Reports the TEST_TFCARDSUPPORT item as PASS without probing any hardware. onResume posts
 * mPassTask, which 200 ms later saves the result and finishes the activity. destroy can also map
 * 0, 2 and 3 to NOTEST, FAIL and NOTAVAILABLE, but this file only ever passes 1. While the
 * activity waits, the listed hardware keys are swallowed.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class TFCardSupport extends Activity {
    private final String TAG = "TFCardSupport";
    private Handler mHandler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * The pass task is scheduled from onResume, so it runs 200 ms after the activity comes to the
     * foreground rather than at creation.
     */
    public void onResume() {
        Log.d(TAG, "this is onResume");
        super.onResume();
        isSupportTFCard();
    }

    /**
     * Writes the key line and then the key with its result, so code 1 gives
     * "TEST_TFCARDSUPPORT\nTEST_TFCARDSUPPORT:PASS\n". Codes outside 0 to 3 leave the result
     * empty.
     */
    private void destroy(int res) {
        String result = "";
        switch (res) {
            case 0:
                result = "NOTEST";
                break;
            case 1:
                result = "PASS";
                break;
            case 2:
                result = "FAIL";
                break;
            case 3:
                result = "NOTAVAILABLE";
                break;
        }
        Util.saveTestResult(new StringBuffer().append("TEST_TFCARDSUPPORT\n")
                .append("TEST_TFCARDSUPPORT:" + result + "\n").toString());
        finish();
    }

    private Runnable mPassTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mPassTask-->destroy(1)");
            destroy(1);
        }
    };

    /**
     * Returns nothing and inspects nothing; it only schedules mPassTask on the main-thread
     * handler.
     */
    private void isSupportTFCard() {
        mHandler.postDelayed(mPassTask, 200);
    }

    /**
     * Returns true for the listed keys, consuming them; any other key, Back included, goes through
     * normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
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
        }
        return super.dispatchKeyEvent(event);
    }
}
