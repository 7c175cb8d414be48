/*
 * Runs a microphone-to-speaker loopback check: it records for 4 seconds, plays the sample back,
 * and the operator judges it with pass or fail. The result goes back through setResult and is
 * written by Util.saveTestResult. mRecorder reports each state change to onStateChanged, which
 * calls updateUi; in state 3 updateUi starts a fresh record-and-play cycle. mHandler holds the 4 s
 * stop-and-play task and a 30 s timeout that fails the test. Plugging in a headset aborts the
 * cycle until the headset is removed and start is pressed. Music volume is raised in onCreate and
 * restored in destroy.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Mic1Loopback extends Activity
        implements View.OnClickListener, Recorder.OnStateChangedListener {

    static final String TAG="Mic1Loopback";

    Recorder mRecorder;
    boolean mSampleInterrupted = false;
    String mErrorUiMessage = null;

    Button mPassBtn;
    Button mErrorBtn;
    Button mStartButton;
    TextView mMainView;
    TextView title;
    TextView mTestAgain;
    /**
     * Set only by the headset receiver; while true, pass stays disabled and the start button does
     * nothing.
     */
    private boolean mIsHeadsetPlugged;
    private BroadcastReceiver mReceiver = null;
    /**
     * Music volume read in onCreate before it is raised; destroy writes it back.
     */
    private int mSystemVol = 0;
    /**
     * Holds the 4 s stop-and-play task and the 30 s timeout; onPause removes the first and
     * onDestroy the second.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by the timeout runnable, so destroy records NOTEST instead of the mapped result
     * code.
     */
    boolean timeOut;

    AudioManager am;

    /**
     * Shared exit path: i is 1 from pass, -1 from fail or timeout, and 2 from back, home or menu;
     * it restores volume, returns i, saves a "TEST_MIC" record and finishes.
     */
    private void destroy(int i){
        am.setStreamVolume(AudioManager.STREAM_MUSIC,mSystemVol,0);
        setResult(i,new Intent());
        Util.saveTestResult(new StringBuffer().append("TEST_MIC\n")
                .append("TEST_MIC:")
                .append(timeOut?"NOTEST":Util.getResult(i)).append("\n").toString());
        finish();
    }

     @Override
    public void onCreate(Bundle icycle) {
        Log.d(TAG, "this is onCreate" ); // onCreate
        super.onCreate(icycle);
        setContentView(R.layout.micphone_rp);
        findViewById(R.id.lbutton).setVisibility(View.VISIBLE);

        mRecorder = new Recorder();
        mRecorder.setOnStateChangedListener(this);

        mPassBtn = (Button) findViewById(R.id.ok_button);
        mErrorBtn = (Button) findViewById(R.id.error_button);
        mStartButton = (Button) findViewById(R.id.start);
        mMainView = (TextView) findViewById(R.id.tv);
        title = (TextView) findViewById(R.id.title);
        mTestAgain = (TextView) findViewById(R.id.testagain);
        mTestAgain.setVisibility(View.VISIBLE);
        mPassBtn.setOnClickListener(this);
        mErrorBtn.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        mMainView.setText(getString(R.string.speak_from_mic));
        title.setText(R.string.mic1_spk_loop);

        updateUi();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSystemVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer math, so a maximum of 15 gives 3*15/4 = 45/4 = 11.
        am.setStreamVolume(AudioManager.STREAM_MUSIC,3*maxVol/ 4,0);

        // Fails the test after 30 s unless the activity is destroyed first; only onDestroy removes
        // it.
        mHandler.postDelayed(timeout, 30 * 1000);

    }

    @Override
	public void onResume() {
        Log.d(TAG, "this is onResume" );
		super.onResume();

        mReceiver = new PhoneAppBroadcastReceiver();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, commandFilter);
        // Registering the receiver first lets a headset plugged during this recording abort it;
        // task then stops and plays back after 4 s.
        mRecorder.startRecording(this);
        mHandler.postDelayed(task,4*1000);
	}

    @Override
    public void onClick(View button) {
        // Ignores disabled buttons; updateUi disables pass while a headset is plugged.
        if(!button.isEnabled())return;

        switch (button.getId()) {
            case R.id.ok_button:
                // Deletes the sample before exiting so no recording is left behind.
                mRecorder.delete();
                Log.d(TAG,"onClick-->R.id.ok_button-->destroy(1)");
                destroy(1);
                break;
            case R.id.error_button:
                // erase the sample recording
                mRecorder.delete();
                Log.v("Minijoy-AutoTest","error_button");
                Log.d(TAG,"onClick-->R.id.error_button-->destroy(-1)");
                destroy(-1);
                break;
            case R.id.start:
                // Start only works with the headset out; it repeats the onResume cycle and hides
                // itself until the next plug event.
                if(!mIsHeadsetPlugged){
                    mMainView.setText(getString(R.string.speak_from_mic));
                    mRecorder.startRecording(this);
                    mHandler.postDelayed(task,4*1000);
                    mStartButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
    }

    /**
     * Ends the recording and plays the sample back; the Recorder's state change then reaches
     * updateUi.
     */
    private Runnable task=new Runnable(){
        public void run(){
        mRecorder.stop();
        mRecorder.startPlayback();
        }
    };

    private Runnable timeout=new Runnable(){
        public void run(){
            timeOut = true;
            Log.d(TAG,"timeout-->destroy(-1)");
            destroy(-1);
        }
    };

    private Runnable recordtask = new Runnable(){
        public void run(){
            mRecorder.startRecording(Mic1Loopback.this);
        }
    };

    @Override
    public void onStop() {
        Log.d(TAG, "this is onStop" );
        mRecorder.stop();
        super.onStop();
    }

    @Override
    protected void onPause(){
        Log.d(TAG, "this is onPause" );
        // True only if the recorder was in state 1, which updateUi shows as "Recording ...".
        mSampleInterrupted = mRecorder.state() == 1;
        mRecorder.stop();
        mRecorder.delete();
        // Resets the forced-microphone audio parameter through AudioManager.setParameters.
        am.setParameters("ForceUseSpecificMic=0");
        // The receiver exists only after onResume, and nulling it prevents a second unregister.
        if(mReceiver!=null){
            unregisterReceiver(mReceiver);
            mReceiver=null;
        }
        // Drops a pending stop-and-play so it cannot run while paused; the 30 s timeout stays
        // armed.
        mHandler.removeCallbacks(task);
        super.onPause();
    }

	@Override
    public void onDestroy() {
        Log.d(TAG, "this is onDestroy" );
        // Removing the timeout here keeps it from calling destroy on an activity that is already
        // gone.
        mHandler.removeCallbacks(timeout);
        super.onDestroy();
    }

    private void updateUi() {
        getResources();

         Log.d(TAG, "updateUi()---"+"mRecorder.state()"+mRecorder.state());
        switch(mRecorder.state()){
            case 0:

                // Both branches keep pass disabled while a headset is plugged; only an empty
                // sample moves focus to pass, and only a non-empty one clears the status text.
                if (mRecorder.sampleLength() == 0) {

                    if(mIsHeadsetPlugged)
                    {
                        mPassBtn.setEnabled(false);
                        mErrorBtn.setEnabled(true);

                    }

                    else
                    {
                        mPassBtn.setEnabled(true);
                        mPassBtn.setFocusable(true);
                        mErrorBtn.setEnabled(true);
                        mErrorBtn.setFocusable(true);
                        mPassBtn.requestFocus();
                    }
                } else {

                    if(mIsHeadsetPlugged)
                    {
                        mPassBtn.setEnabled(false);
                        mErrorBtn.setEnabled(true);

                    }

                    else
                    {
                        mPassBtn.setEnabled(true);
                        mPassBtn.setFocusable(true);
 						mErrorBtn.setEnabled(true);
						mErrorBtn.setFocusable(true);
                    }

                    mTestAgain.setText("");
                }
                break;

            case 1:
                mTestAgain.setText("Recording ...");
                break;

            case 2:
               mTestAgain.setText("Playing ...");
               break;

             case 3:
                // State 3 restarts recording and schedules another stop-and-play, so the loop runs
                // until pass, fail, a key exit or the timeout.
                mRecorder.startRecording(this);
                mHandler.postDelayed(task,4*1000);
                mPassBtn.setEnabled(true);
                mErrorBtn.setEnabled(true);

                break;

             default:

                break;
        }

    }

    @Override
    public void onStateChanged(int state) {
        // Entering state 1 or 2 clears the interrupted flag and any stored error message before
        // the UI refresh.
        if (state == 2 || state == 1) {
            mSampleInterrupted = false;
            mErrorUiMessage = null;
        }
        updateUi();
    }

    @Override
    public void onError(int error) {
        Resources res = getResources();

        String message = null;
        // Codes 1 to 4 map to error strings; any other code leaves message null and shows no
        // dialog.
        switch (error) {
            case 1:
                message = res.getString(R.string.error_sdcard_access);
                break;
            case 2:
            case 3:
                message = res.getString(R.string.error_app_internal);
                break;
            case 4:
                message = res.getString(R.string.error_app_unsupported);
                break;
        }
        if (message != null) {
            // The dialog cannot be cancelled; its OK button has a null listener, so pressing it
            // only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.micphone_test)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, null)
                    .setCancelable(false)
                    .show();
        }
    }

    private class PhoneAppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.d(TAG, "Macle-get lock");
                // An extra "state" of 1 means plugged; a missing extra defaults to 0 and counts as
                // unplugged.
                mIsHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);
                // A plug aborts the current cycle and asks for removal; an unplug only clears the
                // flag, so the operator must press start.
                if(mIsHeadsetPlugged){
                    mHandler.removeCallbacks(task);
                    mRecorder.stop();
                    mRecorder.delete();
                    mMainView.setText(
                            getString(R.string.remove_headset_and_starttest).toString());
                    mStartButton.setVisibility(View.VISIBLE);
                    mTestAgain.setText("");
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                // Acting only on ACTION_UP calls destroy(2) once per press, not on both down and
                // up; the event still goes to super.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d(TAG,"dispatchKeyEvent-->home,back,menu-->destroy(2)");
                    destroy(2);
                }
                return super.dispatchKeyEvent(event);
            // Returning true consumes these keys and the D-pad keys below, so none of them reach
            // default handling.
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                   return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

}
