/*
 * Plug-in test that passes when a headset is plugged in as the screen resumes, or arrives within a
 * second of resuming. initUI sets testresult from the plug state, enables OK when plugged, hides
 * the key and loop views, and schedules a 1 s check that calls destroy(1) or destroy(-1). updateUI
 * keeps testresult and OK in step with later broadcasts. destroy cancels the pending check, runs
 * the base exit, then saves the outcome through Util.
 */
package com.mi.AutoTest;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public class HeadSetIn extends HeadSetBaseActivity{ 
    static final String TAG = "HeadSetIn";
    private boolean testresult = false;
    /**
     * Static reference, set to this activity on each initUI.
     */
    public static HeadSetIn instance;

    private Runnable timeout_exit = new Runnable()
    {
        public void run()
        {
        	Log.d(TAG, "run--20seconds exit,return fail");
            // The result depends on testresult at the moment the check fires, not at resume.
            if(!testresult)
            {
            	Log.d(TAG, "timeout_exit-->!testresult=true-->destroy(-1)");
                destroy(-1);
            }
            else
            {
            	Log.d(TAG, "timeout_exit-->!testresult=false-->destroy(1)");
            	destroy(1);
            }
        }	
    };
    
    private Handler mHandler = new Handler();
    
    @Override
    public void initUI(boolean mIsHeadsetPlugged) {
        myTitle.setText(R.string.headset_in_test);
        instance = this;
        if ( !mIsHeadsetPlugged ) {
        	testresult = false;
            mTextView.setText(R.string.headset_not_plug_in);
        } else {
        	testresult = true;
            mTextView.setText(R.string.headset_plug_in);
            local_ok_button.setEnabled(true);
        }
        mHookKey.setVisibility(View.GONE);
        mNextKey.setVisibility(View.GONE);
        mPrevKey.setVisibility(View.GONE);
        mKeyInfo.setVisibility(View.GONE);
        mLoopInfo.setVisibility(View.GONE);
        
        // Replaces the base 30 s failure with this 1 s decision. Each resume replaces any pending check.
        mHandler.removeCallbacks(timeout_exit);
        mHandler.postDelayed(timeout_exit,1*1000);
        // With the base 30 s task removed, only this 1 s check ends the test without user input.
        timeout_handler.removeCallbacks(task);
    }

    @Override
    public void updateUI(Intent it) {
        String action = it.getAction();
        if (action.equals("android.intent.action.HEADSET_PLUG")) {
        	Log.d(TAG, "Macle-get lock");
            int state = it.getIntExtra("state", 0);
            boolean mIsHeadsetPlugged = (state == 1) ? true : false;
            if (mIsHeadsetPlugged) {
                mTextView.setText(getString(R.string.headset_plug_in).toString());
                local_ok_button.setEnabled(true);
                testresult = true;
            } else {
                mTextView.setText(getString(R.string.headset_not_plug_in).toString());
                local_ok_button.setEnabled(false);
                testresult = false;
            }
        }
    }
    
    public void destroy(int result)
    {
        // Removing the pending check first stops it from calling destroy again after an explicit
        // exit.
        mHandler.removeCallbacks(timeout_exit);
        super.destroy(result);
        /* write message test status to text file */
        StringBuffer sb = new StringBuffer();
        sb.append("TEST_HEADSET\n");
        sb.append("TEST_HEADSET" + ":" + Util.getResult(result) + "\n");
        Util.saveTestResult(sb.toString());
    }	
}
