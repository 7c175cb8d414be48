/*
 * Base activity for manual tests. initButtons wires the layout's ok and error buttons to destroy,
 * which sets the activity result code and finishes. The ok button gives 1, the error button gives
 * -1, and releasing Home gives 2. Calling initButtons before a layout with ok_button and
 * error_button is set makes findViewById return null and setOnClickListener throw.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class TestActivity extends Activity {

    private String TAG = "TestActivity";

    protected Button mBtnOk;
    protected Button mBtnError;

    /**
     * Passes res straight to setResult as the result code, so a caller that used
     * startActivityForResult receives it in onActivityResult.
     */
    public void destroy(int res) {
        Intent intent = new Intent();
        setResult(res);
        finish();
    }

    protected void initButtons() {
        mBtnOk = (Button) findViewById(R.id.ok_button);
        mBtnError = (Button) findViewById(R.id.error_button);
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "mBtnOk-->onClick-->destroy(1)");
                destroy(1);
            }
        });
        mBtnError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "mBtnError-->onClick-->destroy(-1)");
                destroy(-1);
            }
        });
    }

    /**
     * Returns true for Home and the listed keys, consuming them; any other key dispatches
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        switch (keycode) {
        case KeyEvent.KEYCODE_HOME:
            // Acting only on ACTION_UP makes one press call destroy once rather than on both down
            // and up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->"
                        + "event.getAction()=KeyEvent.ACTION_UP-->destroy(2)");
                destroy(2);
            }
            // falls through: the key is consumed either way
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
            return true;
        }
        return super.dispatchKeyEvent(event);

    }
}
