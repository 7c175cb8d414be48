/*
 * Unplug test. initUI records whether a headset is plugged and sets testresult to match, and 300
 * ms later timeout_exit calls destroy(1) if testresult is true or destroy(-1) otherwise. updateUI
 * sets both flags and disables OK on a plug-in. An unplug seen after a plug clears testresult and
 * enables OK. The base 30 s task is not removed here.
 */
package com.mi.AutoTest;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public class HeadSetOut extends HeadSetBaseActivity {
    public static HeadSetOut instance;
    private Handler mHandler=new Handler();
    /**
     * True once a headset has been seen plugged, either at resume or through a broadcast; unplug
     * broadcasts count only after that.
     */
    private boolean isOriginHeadsetPlugged = false;
    private boolean testresult = false;

    private Runnable timeout_exit = new Runnable()
    {
        public void run()
        {
        	Log.d(TAG, "run--20seconds exit,return fail");
            // For example, a headset plugged at resume and still present at 300 ms gives 1, and
            // one removed before then gives -1.
            if(!testresult)
            {
                destroy(-1);
            }
            else
            {
            	destroy(1);
            }
        }	
    };	

    @Override
    public void initUI(boolean mIsHeadsetPlugged) {
    	
    	 myTitle.setText(R.string.headset_out_test);
         isOriginHeadsetPlugged = mIsHeadsetPlugged;
         
         instance = this;
        if ( !mIsHeadsetPlugged ) {
        	  testresult = false;
         	
           mTextView.setText(R.string.headset_not_plug_in);
        } else {
          	  testresult = true;
           mTextView.setText(getString(R.string.plug_headset_out));
        }

        mHookKey.setVisibility(View.GONE);
        mNextKey.setVisibility(View.GONE);
        mPrevKey.setVisibility(View.GONE);
        mKeyInfo.setVisibility(View.GONE);
        mLoopInfo.setVisibility(View.GONE);
        
        // 3*100 = 300 ms. Each resume replaces any pending check.
        mHandler.removeCallbacks(timeout_exit);
        mHandler.postDelayed(timeout_exit,3*100);
    }

    @Override
    public void updateUI(Intent it) {
        String action = it.getAction();
        if (action.equals("android.intent.action.HEADSET_PLUG")) {
        	Log.d(TAG, "Macle-get lock");
            int state = it.getIntExtra("state", 0);
            boolean mIsHeadsetPlugged = (state == 1) ? true : false;
            if (mIsHeadsetPlugged) {
                isOriginHeadsetPlugged = true;
                testresult = true;
                mTextView.setText(getString(R.string.plug_headset_out));
                local_ok_button.setEnabled(false);
            } else {
                // An unplug broadcast before any plugged state has been seen changes nothing.
                if ( isOriginHeadsetPlugged ) {
                    testresult = false;
                   
                    mTextView.setText(getString(R.string.headset_plug_out).toString());
                    local_ok_button.setEnabled(true);
                }
            }
        }
    }
}
