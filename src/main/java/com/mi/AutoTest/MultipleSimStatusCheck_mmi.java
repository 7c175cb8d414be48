/*
 * Runs the same two-slot SIM/UIM presence check and screen as the plain variant, but only returns
 * the outcome as an activity result and saves no text report. onCreate also publishes the running
 * activity in the static instance field, and destroy is public, so other code can end the test.
 * The test ends in one of three ways: the 200 ms timed task, either button, or a HOME key-up. Each
 * path calls destroy, which cancels the pending task and finishes.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MultipleSimStatusCheck_mmi extends Activity {
    private final String TAG = "SimStatusCheck";
    private boolean mResult = false;
    StringBuilder sb = new StringBuilder();
    private boolean testOk = false;
    private TextView mMainView;
    private String mPass1;
    private String mPass2;
    private String mError1;
    private String mError2;
    private String mTitle;
    Button local_ok_button;
    private String state = null;
    /**
     * This is assigned in onCreate and is not cleared anywhere in this class, so it keeps pointing
     * at the last created activity even after finish.
     */
    public static MultipleSimStatusCheck_mmi instance = null;

    boolean hasSim1 = false;
    boolean hasSim2 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simstatuscheck);
        TextView mTitleView = (TextView) findViewById(R.id.test);
        mMainView = (TextView) findViewById(R.id.testinfo);
        // This is set before the card checks so that destroy can be reached from outside as soon
        // as creation begins.
        instance = this;
        int type = TelephonyManager.getDefault().getPhoneType();
        if (type != TelephonyManager.PHONE_TYPE_CDMA) {
            mTitle = getString(R.string.Sim).toString();
            mPass1 = getString(R.string.Sim1_has_insert).toString();
            mError1 = getString(R.string.Sim1_not_insert).toString();
            mPass2 = getString(R.string.Sim2_has_insert).toString();
            mError2 = getString(R.string.Sim2_not_insert).toString();
        } else {
            mTitle = getString(R.string.Uim).toString();
            mPass1 = getString(R.string.Uim1_has_insert).toString();
            mError1 = getString(R.string.Uim1_not_insert).toString();
            mPass2 = getString(R.string.Uim2_has_insert).toString();
            mError2 = getString(R.string.Uim2_not_insert).toString();
        }
        mTitleView.setText(mTitle);
        local_ok_button = (Button) this.findViewById(R.id.ok_button);
        Button local_error_button = (Button) this.findViewById(R.id.error_button);
        local_ok_button.setOnClickListener(listener);
        local_error_button.setOnClickListener(listener2);

        // Slot indexes 0 and 1 give the two flags that select one of the four display branches and
        // end up as the sim1/sim2 extras.
        hasSim1 = TelephonyManager.getDefault().hasIccCard(0);
        hasSim2 = TelephonyManager.getDefault().hasIccCard(1);

        if (hasSim1 && hasSim2) {
            sb.append(getString(R.string.Success) + "\n");
            sb.append(mPass1 + "\n");
            sb.append(mPass2 + "\n");
            mResult = true;
            mMainView.setText(sb);
            testOk = true;
            state = "11";
            local_ok_button.setEnabled(true);
        } else if (!hasSim1 && hasSim2) {
            sb.append(getString(R.string.Fail) + "\n");
            sb.append(mError1 + "\n");
            sb.append(mPass2 + "\n");
            // One present card still counts as testOk, so the timed task returns 1; only both
            // slots empty gives -1.
            testOk = true;
            mMainView.setText(sb);
            state = "01";
            local_ok_button.setEnabled(false);
        } else if (hasSim1 && !hasSim2) {
            sb.append("FAIL" + "\n");
            sb.append(mPass1 + "\n");
            sb.append(mError2 + "\n");
            testOk = true;
            mMainView.setText(sb);
            state = "10";
            local_ok_button.setEnabled(false);
        } else if (!hasSim1 && !hasSim2) {
            sb.append("FAIL" + "\n");
            sb.append(mError1 + "\n");
            sb.append(mError2 + "\n");
            mMainView.setText(sb);
            testOk = false;
            state = "00";
            local_ok_button.setEnabled(false);
        }

        // Unless a button or key ends it first, the result is delivered 200 ms after creation.
        mHandler.postDelayed(mPassTask, 200);
    }

    /**
     * Callers get result code 1 for pass, -1 for fail or 2 for HOME, plus boolean extras sim1 and
     * sim2. Example: with both cards present, the timed task yields code 1 with sim1=true and
     * sim2=true.
     */
    public void destroy(int res) {
        // Removing the pending task keeps a later timer run from calling destroy again after a
        // click has already finished the activity.
        mHandler.removeCallbacks(mPassTask);
        Intent intent = new Intent();
        intent.putExtra("sim1", hasSim1);
        intent.putExtra("sim2", hasSim2);
        setResult(res, intent);
        finish();
    }

    private Runnable mPassTask = new Runnable() {

        @Override
        public void run() {
            // The outcome depends only on testOk as set in onCreate; the button enable state plays
            // no part.
            if (testOk)
                destroy(1);
            else
                destroy(-1);
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            destroy(1);
        }
    };
    View.OnClickListener listener2 = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            destroy(-1);
        }
    };

    private Handler mHandler = new Handler();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d(TAG, "destroy 2");
                    // With no break, execution continues to return true, so HOME is consumed after
                    // destroy(2); key-down events for HOME are consumed without any result.
                    destroy(2);
                }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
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
                // These keys are consumed and never reach the buttons or the system; every other
                // key, such as BACK, goes to the default dispatch.
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
