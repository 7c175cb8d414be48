/*
 * Loopback test with the same flow as HeadSetLoop: initUI sets isLoopTest so the base receiver
 * runs the microphone-to-headset Record thread while a headset is plugged in, and OK is enabled at
 * once. A plug-in broadcast while looped is false sends SET_LOOPBACK_TYPE=2 once. It also
 * publishes itself in the static instance on each resume.
 */
package com.mi.AutoTest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

public class HeadSetLoop_mmi extends HeadSetBaseActivity {
	
    boolean looped = false;
    public static HeadSetLoop_mmi instance;
    
    @Override
    public void initUI(boolean mIsHeadsetPlugged) {
    	myTitle.setText(R.string.headset_loop_test);
    	isLoopTest = true;
        if ( !mIsHeadsetPlugged ) {
           mTextView.setText(R.string.headset_not_plug_in);
        } else {
            mTextView.setText(R.string.headset_plug_in);
            // A headset present at resume marks looped, so only a later plug-in sends the
            // parameter.
            looped = true;
        }
        mHookKey.setVisibility(View.GONE);
        mNextKey.setVisibility(View.GONE);
        mPrevKey.setVisibility(View.GONE);
        mKeyInfo.setVisibility(View.GONE);
        mLoopInfo.setVisibility(View.VISIBLE);
      
	         local_ok_button.setEnabled(true);
        instance = this;
        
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
                if ( !looped ) {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // looped is never cleared, so this parameter goes out at most once per
                    // instance.
                    am.setParameters("SET_LOOPBACK_TYPE=2");
                    looped = true;
                 }
            } else {
                mTextView.setText(getString(R.string.headset_not_plug_in).toString());
            }
        }
    }
    

}
