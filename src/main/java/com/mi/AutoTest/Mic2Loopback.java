/*
 * Runs the same loopback check on the secondary microphone, with its own prompt and title.
 */
package com.mi.AutoTest;

import android.util.Log;

public class Mic2Loopback extends Mic1Loopback {

   private final String TAG = "Mic2Loopback";

   @Override
   public void onResume(){
      Log.d(TAG, "this is onResume" );
      // Set before super.onResume so the recording started there uses the secondary microphone.
      am.setParameters("record_select_mic=secondary-mic");

      super.onResume();
      mMainView.setText(getString(R.string.speak_from_sub_mic));
      title.setText(getString(R.string.mic2_spk_loop));
   }

   @Override
   public void onPause(){
      Log.d(TAG, "this is onPause" );
      am.setParameters("record_select_mic=null");
      super.onPause();
    }
}
