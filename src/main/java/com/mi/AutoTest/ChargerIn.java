/*
 * Tests charger insertion: it shows whether a charger is plugged, then finishes itself 200 ms
 * after initUI with pass when plugged or fail when not, and records the outcome as a TEST_CHARGER
 * entry.
 */
package com.mi.AutoTest;

import android.os.Handler;
import android.util.Log;
import android.view.View;

public class ChargerIn extends ChargeBaseActivity{
    private final String TAG = "ChargerIn";
    /**
     * Mirrors the plug state at the last initUI or updateUI and decides which result timeout_exit
     * reports.
     */
    private boolean testresult =false;

    private Handler mHandler = new Handler();
    private Runnable timeout_exit = new Runnable() {
        public void run(){
            if(!testresult){
                Log.d(TAG, "timeout_exit-->!testresult=true-->destroy(-1)");
                destroy(-1);
            }else{
                Log.d(TAG, "timeout_exit-->!testresult=false-->destroy(1)");
                destroy(1);
            }
        }
    };
    public void initUI(boolean isPlugged) {
        myTitle.setText(R.string.charger_in_test);
        if (isPlugged) {
            Current.setVisibility(View.VISIBLE);
            mTextView.setText(R.string.plug_charger_in);
            if (isCurrentOk)
                local_ok_button.setEnabled(true);
            testresult = true;
        } else {
            Current.setVisibility(View.INVISIBLE);
            mTextView.setText(R.string.plug_charger);
            local_ok_button.setEnabled(false);
            testresult=false;
        }
        // finish with the current result shortly after the UI is shown
        mHandler.postDelayed(timeout_exit, 200);
    }

    @Override
    public void updateUI(boolean isPlugged) {
        if (isPlugged) {
            Current.setVisibility(View.VISIBLE);
            mTextView.setText(R.string.plug_charger_in);
            if (isCurrentOk)
                local_ok_button.setEnabled(true);
            testresult = true;
        } else {
            // Unlike initUI, an unplug here does not disable the OK button.
            Current.setVisibility(View.INVISIBLE);
            mTextView.setText(R.string.plug_charger);
            testresult=false;
        }
    }

    /**
     * Finishes through the base class first, then saves a two-line record: a TEST_CHARGER header
     * and the text Util.getResult gives for id.
     */
    public void destroy(int id) {
        super.destroy(id);
        final StringBuffer sb = new StringBuffer();
        sb.append("TEST_CHARGER\n");
        sb.append("TEST_CHARGER:" + Util.getResult(id) + "\n");
        Util.saveTestResult(sb.toString());
        return;
    }
}
