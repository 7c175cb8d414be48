/*
 * Loopback test. initUI sets isLoopTest so the base receiver starts the microphone-to-headset
 * Record thread when a headset is plugged in, shows the loop info and enables OK at once. When a
 * plug-in broadcast arrives while looped is false, updateUI also sends the audio parameter
 * SET_LOOPBACK_TYPE=2 one time.
 */
package com.mi.AutoTest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

public class HeadSetLoop extends HeadSetBaseActivity {
    static final String TAG = "HeadSetLoop";
    boolean looped = false;
    
    @Override
    public void initUI(boolean mIsHeadsetPlugged) {
    	myTitle.setText(R.string.headset_loop_test);
    	// The receiver reads this flag, so only broadcasts handled after the first resume can
    	// start the Record thread.
    	isLoopTest = true;
        if ( !mIsHeadsetPlugged ) {
           mTextView.setText(R.string.headset_not_plug_in);
        } else {
            mTextView.setText(R.string.headset_plug_in);
            // A headset already plugged at resume sets looped, so the parameter is sent only when
            // a headset is plugged in later.
            looped = true;
        }
        mHookKey.setVisibility(View.GONE);
        mNextKey.setVisibility(View.GONE);
        mPrevKey.setVisibility(View.GONE);
        mKeyInfo.setVisibility(View.GONE);
        mLoopInfo.setVisibility(View.VISIBLE);
        
	         local_ok_button.setEnabled(true);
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
                    // Since looped is never reset, this is sent at most once per activity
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
