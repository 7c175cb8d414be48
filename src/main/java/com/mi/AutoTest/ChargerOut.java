/*
 * Tests charger removal: OK becomes enabled only after a plugged broadcast is followed by an
 * unplugged one, and mPlugged remembers that a charger was seen. The current readout stays hidden.
 */
package com.mi.AutoTest;

import android.os.Handler;
import android.view.View;

public class ChargerOut extends ChargeBaseActivity{
    private boolean mPlugged = false;
    private Handler mHandler = new Handler();
    private Runnable timeout_exit = new Runnable() {
        public void run(){
            destroy(0);
        }
    };
    public void initUI(boolean isPlugged) {
        myTitle.setText(R.string.charger_out_test);
        Current.setVisibility(View.INVISIBLE);

        local_ok_button.setEnabled(false);
        if (isPlugged) {
            mTextView.setText(R.string.pls_plug_charger_out);
            mPlugged = true;
        } else {
            mTextView.setText(R.string.plug_charger);
            mPlugged = false;
        }
    }

    @Override
    public void updateUI(boolean isPlugged) {
        if (isPlugged) {
            mTextView.setText(R.string.pls_plug_charger_out);
            mPlugged = true;
        } else {
            // Never plugged means the screen only asks for a charger; plugged before means the
            // removal was seen, so the prompt changes and OK is enabled.
            if (!mPlugged)
                mTextView.setText(R.string.plug_charger);
            else {
                mTextView.setText(R.string.plug_charger_out);
                local_ok_button.setEnabled(true);
            }
        }
    }

}
