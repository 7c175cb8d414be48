/*
 * Runs a touch-panel auto test, choosing one of two test classes by device series, and turns its
 * outcome into an activity result and a saved result record. The test starts 500 ms after the
 * layout is set and reports back through mInHandler; destroy() then records PASS or FAIL and
 * finishes. The global setting auto_test_mode_on is set to 1 at creation and back to 0 on pause
 * and destroy, and every key event is swallowed while the screen is up.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.AutoTest.items.TestD1SITO;
import com.mi.AutoTest.items.TestITO;

public class ITOActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ITOActivity";
    private TestITO itemTest;
    private TestD1SITO itemTestD1s;
    private TextView mTitle;
    private TextView mMsg;
    private TextView mTextViewShow = null;

    /**
     * Only a message with what == 1 is handled. Its bundle int "pass" equal to 1 means pass; any
     * other value, including a missing key read as 0, ends as FAIL.
     */
    private Handler mInHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int testResult;
            if (msg.what == 1) {
                bundle.getString("name");
                testResult = bundle.getInt("pass");
                if (testResult == 1) {
                    mMsg.setText(R.string.tp_autotest_pass);
                } else {
                    mMsg.setText(R.string.tp_autotest_fail);
                }
                Log.d(TAG, "mInHandler-->TestITO.MSG_TESTING_UI_CHANGE-->destroy(" + testResult + ")");
                destroy(testResult);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchpanel_autotest);
        System.out.println("ITO TEST");
        Button failButton = (Button) findViewById(R.id.tp_auto_fail);
        failButton.setOnClickListener(this);
        // The fail button is hidden, so onClick and its destroy(-1) path run only if the button is
        // made visible.
        failButton.setVisibility(View.GONE);
        mTitle = (TextView) this.findViewById(R.id.tp_auto_title);
        mMsg = (TextView) this.findViewById(R.id.tp_auto_msg);

        enableKeyboardTestMode(true);

        // The test object is given mInHandler, which is how its result returns to this activity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Util.isD1sSeries()) {
                    itemTestD1s = new TestD1SITO(mInHandler);
                    itemTestD1s.startTest();
                } else {
                    itemTest = new TestITO(mInHandler);
                    itemTest.startTest();
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Stops whichever test object the same series check created in onCreate.
        if (Util.isD1sSeries())
            itemTestD1s.stopTest();
        else
            itemTest.stopTest();
        Log.d(TAG, "onClick-->destroy(-1)");
        destroy(-1);
    }

    public void destroy(int result) {
        // The result code is passed straight through: 1 for pass, otherwise whatever the caller
        // gave, for example -1 from the fail button.
        setResult(result, new Intent());
        StringBuffer buffer = new StringBuffer()
        .append("TEST_TOUCHAUTO" + "\n")
        .append("TEST_TOUCHAUTO" + ":" + (result == 1 ? "PASS" : "FAIL") + "\n");
        Util.saveTestResult(buffer.toString());
        finish();
    }

    private void enableKeyboardTestMode(boolean enable) {
        if (enable) {
            Settings.Global.putInt(getApplicationContext().getContentResolver(), "auto_test_mode_on", 1);
        } else {
            Settings.Global.putInt(getApplicationContext().getContentResolver(), "auto_test_mode_on", 0);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        enableKeyboardTestMode(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        enableKeyboardTestMode(false);
        super.onPause();
    }

    /**
     * Returning true consumes every key, so no key event reaches the activity's normal handling
     * during the test.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }
}
