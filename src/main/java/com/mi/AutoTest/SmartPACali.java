/*
 * Runs a speaker amplifier calibration screen and records one result for it. onCreate checks the
 * build product: on an unsupported product it posts mNoTask after 200 ms, which records
 * NOTAVAILABLE; otherwise it starts a TestSmartPaQcom after 500 ms and passes it mInHandler. That
 * test reports back with a message whose what is 1. The handler shows the text and calls destroy
 * with PASS or FAIL. destroy saves the result through Util.saveTestResult and finishes the
 * activity, while dispatchKeyEvent swallows most hardware keys so the run is not interrupted.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.AutoTest.items.TestSmartPaQcom;

public class SmartPACali extends Activity implements View.OnClickListener {
    private final String TAG = "SmartPACali";


    private TestSmartPaQcom itemTest;
    private TextView mTestResult = null;
    private TextView mTfaRe1 = null;
    private Button mExit = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.smartpa);
        Button mFail = (Button) this.findViewById(R.id.sm_auto_fail);
        mFail.setOnClickListener(this);
        // The fail button is hidden at once, so the screen does not offer the click path into
        // onClick.
        mFail.setVisibility(View.GONE);
        mTestResult = (TextView) this.findViewById(R.id.speaker_result);
        mTfaRe1 = (TextView) findViewById(R.id.tfa_re1);
        if (!isSupportSmartPACali()) {
            mInHandler.postDelayed(mNoTask, 200);
        } else {
            mTfaRe1.setText("");
            mTestResult.setText("SmartPa cali...");
            // itemTest stays null until this runnable runs 500 ms later, which is why onDestroy
            // checks it for null before stopping it.
            mInHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemTest = new TestSmartPaQcom(mInHandler, getApplicationContext());
                    itemTest.startTest();
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending runnable and message keeps mNoTask, the delayed start or a late
        // result from calling destroy after the activity is already being torn down.
        mInHandler.removeCallbacksAndMessages(null);
        if (itemTest != null) {
            itemTest.stopTest();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        itemTest.stopTest();
        Log.d(TAG, "onClick-->itemTest.stopTest()-->destroy(2)");
        destroy(2);
    }

    private Runnable mNoTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mNoTask-->destroy(3)");
            destroy(3);
        }
    };

    /**
     * This handler is built in a field initializer while the activity is constructed on the main
     * thread, so handleMessage runs there and may update the views directly.
     */
    private Handler mInHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                // The bundle carries "smartPA" as status text, "smartPAPass" as the pass flag and
                // "Result" as the measured value. For example, a smartPAPass of 0 turns the status
                // red and records FAIL.
                case 1:
                    String smartPA = data.getString("smartPA");
                    int smartPAPass = data.getInt("smartPAPass");
                    String result = data.getString("Result");
                    mTestResult.setText(smartPA);
                    mTfaRe1.setText(getString(R.string.smartpa_result) + result + "ohm");
                    if (smartPAPass == 1) {
                        Log.d(TAG, "mInHandler-->TestSmartPaQcom.MSG_TESTING_UI_CHANGE-->smartPAPass=1-->destroy(1)");
                        destroy(1);
                    } else {
                        mTestResult.setTextColor(Color.RED);
                        Log.d(TAG, "mInHandler-->TestSmartPaQcom.MSG_TESTING_UI_CHANGE-->smartPAPass!=1-->destroy(2)");
                        destroy(2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes map as 0 to NOTEST, 1 to PASS, 2 to FAIL and 3 to NOTAVAILABLE; any other code leaves
     * resultStr empty. For code 1 the saved text is
     * "TEST_LOUDSPEAKERPACALIBRATION\nTEST_LOUDSPEAKERPACALIBRATION:PASS\n".
     */
    private void destroy(int result) {
        String resultStr = "";
        switch (result) {
                 case 0:
                     resultStr = "NOTEST";
                     break;
                 case 1:
                    resultStr = "PASS";
                    break;
                 case 2:
                    resultStr = "FAIL";
                    break;
                 case 3:
                    resultStr = "NOTAVAILABLE";
                 break;
        }

        StringBuffer strBufLog = new StringBuffer();
        strBufLog.append("TEST_LOUDSPEAKERPACALIBRATION" + "\n");
        strBufLog.append("TEST_LOUDSPEAKERPACALIBRATION" + ":"
                + resultStr + "\n");
        Util.saveTestResult(strBufLog.toString());
        finish();
    }

    /**
     * Returns true only when ro.build.product matches one of the two names, ignoring case. An
     * unset property reads as "default" and gives false.
     */
    private boolean isSupportSmartPACali() {
        return "tiffany".equalsIgnoreCase(SystemProperties.get("ro.build.product","default"))
                || "tissot".equalsIgnoreCase(SystemProperties.get("ro.build.product","default"));
    }

    // Swallow hardware keys while the calibration screen is shown
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both the down and up events of each listed key. Keys not listed,
        // such as BACK, still reach the default dispatch.
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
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
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
