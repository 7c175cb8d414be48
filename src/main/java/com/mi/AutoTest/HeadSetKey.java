/*
 * Headset button test. It shows hook, previous and next indicators and waits for a key-up of each;
 * volume up and volume down count as previous and next. Each key-up turns its indicator green and
 * marks its slot in mKeyPressed. Once all three slots are marked, OK is enabled and destroy(1)
 * runs 200 ms later, while the base 30 s task still fails the test if that never happens. Events
 * not consumed here go to the base dispatchKeyEvent.
 */
package com.mi.AutoTest;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class HeadSetKey extends HeadSetBaseActivity {
    static final String TAG = "HeadSetKey";
    /**
     * One flag per key, holding 0 or 1: [0] hook, [1] previous or volume up, [2] next or volume
     * down.
     */
    private int[] mKeyPressed = new int[3];
    private Handler mHandler=new Handler();

    private Runnable timeout_exit = new Runnable()
    {
        public void run()
        {
        	Log.d(TAG, "timeout_exit-->destroy(1)");
        	destroy(1);
        }	
    };	

    @Override
    public void initUI(boolean mIsHeadsetPlugged) {
    	
    	 myTitle.setText(R.string.headset_key_test);
        if ( !mIsHeadsetPlugged ) {
           mTextView.setText(R.string.headset_not_plug_in); 
        }
        
        mHookKey.setVisibility(View.VISIBLE);
        mNextKey.setVisibility(View.VISIBLE);
        mPrevKey.setVisibility(View.VISIBLE);
        mKeyInfo.setVisibility(View.VISIBLE);
        mLoopInfo.setVisibility(View.GONE);
        // Resuming clears all three flags, so every key must be pressed again after a pause.
        mKeyPressed[0] = mKeyPressed[1] = mKeyPressed[2] = 0;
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
            } else {
                mTextView.setText(getString(R.string.headset_not_plug_in).toString());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events other than key-up fall through to the following cases
    	switch ( event.getKeyCode() )
    	{
        case KeyEvent.KEYCODE_HEADSETHOOK :
        	Log.v(TAG,"lishunboevent2:"+event.getKeyCode());
            if ( event.getAction() == KeyEvent.ACTION_UP ){
            	Log.v(TAG,"lishunboevent3:"+event.getKeyCode());
                mHookKey.setBackgroundColor(0xff00ff00);
                mKeyPressed[0] = 1;
                // The sum reaches 3 only when all three slots are set; pressing hook, then next,
                // then previous gives 1, 2, 3, while repeated hook presses stay at 1.
                if(mKeyPressed[0] + mKeyPressed[1] + mKeyPressed[2] >= 3) {
                	 local_ok_button.setEnabled(true);
                	 // destroy(1) runs through timeout_exit 200 ms after the last of the three
                	 // keys.
                	 mHandler.postDelayed(timeout_exit,200);
                }
                return true;
            }
        case KeyEvent.KEYCODE_VOLUME_UP :
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            if ( event.getAction() == KeyEvent.ACTION_UP ){
            	Log.v(TAG,"lishunboevent3:"+event.getKeyCode());
                mPrevKey.setBackgroundColor(0xff00ff00);
                mKeyPressed[1] = 1;
                if(mKeyPressed[0] + mKeyPressed[1] + mKeyPressed[2] >= 3) {
                	 local_ok_button.setEnabled(true);
                	 mHandler.postDelayed(timeout_exit,200);
                }
                return true;
            }
        case KeyEvent.KEYCODE_VOLUME_DOWN :
        case KeyEvent.KEYCODE_MEDIA_NEXT:
        	Log.v(TAG,"lishunboevent2:"+event.getKeyCode());
            if ( event.getAction() == KeyEvent.ACTION_UP ){
            	Log.v(TAG,"lishunboevent3:"+event.getKeyCode());
                mNextKey.setBackgroundColor(0xff00ff00);
                mKeyPressed[2] = 1;
                if(mKeyPressed[0] + mKeyPressed[1] + mKeyPressed[2] >= 3) {
                	 local_ok_button.setEnabled(true);
                	 mHandler.postDelayed(timeout_exit,200);
                }
                return true;
            }
            break;
        default:
            break;
        }
        // Key-down events and unhandled keys reach the base handler, which consumes the volume
        // keys and handles Back and Menu.
        return super.dispatchKeyEvent(event);
    }
}
