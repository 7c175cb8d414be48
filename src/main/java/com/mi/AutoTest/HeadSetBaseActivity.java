/*
 * Base screen for the headset tests. It listens for HEADSET_PLUG broadcasts and ends with a result
 * code chosen by a button, a key or a 30-second failure timer. Subclasses supply initUI, which
 * each onResume calls with the last known plug state, and updateUI, which runs first on every
 * broadcast. When isLoopTest is set and a headset is plugged in, the receiver starts a Record
 * thread that copies microphone audio to playback; mIsRecording stops it, and mIsCreatThread shows
 * whether it is still live. In the shown code, finish is reached only through destroy, which waits
 * in 200 ms steps for that thread to end.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

abstract public class HeadSetBaseActivity extends Activity {

    static final String TAG = "HeadSetBaseActivity";
    /**
     * Loopback subclasses set this in initUI; the receiver starts the Record thread only while it
     * is true.
     */
    protected boolean isLoopTest = false;
    private BroadcastReceiver mReceiver = null;
    /**
     * True from the moment the receiver commits to starting Record until that thread finishes or
     * fails setup; it is volatile because the audio thread clears it and the UI thread reads it.
     */
    protected volatile boolean mIsCreatThread = false;
    /**
     * Plug state from the most recent HEADSET_PLUG broadcast; it is false until the first
     * broadcast arrives, so an earlier initUI sees the headset as unplugged.
     */
    private volatile boolean mIsHeadsetPlugged;
    /**
     * Loop condition for Record: destroy and an unplug clear it, and a replug sets it again while
     * the thread is alive.
     */
    private volatile boolean mIsRecording;
    AudioManager am;
    /**
     * Music-stream volume saved by Record before it sets half volume; every exit path after the
     * save restores it.
     */
    private int mSystemVol = 0;
    /**
     * Result code that destroy stores for timeout_exit to report once the thread has ended.
     */
    private int mTestResult = 0;
    /**
     * Main-thread handler that carries both the 30 s failure task and the 200 ms exit poll.
     */
    protected Handler timeout_handler = new Handler();

    // Waits for the loopback thread to stop before finishing
    private Runnable timeout_exit = new Runnable()
    {
        public void run()
        {
        	Log.d(TAG, "run--200 ms for thread exit");
            // Finishing only after Record clears the flag means the recorder and track are
            // released and the volume restored before the activity goes.
            if(mIsCreatThread == false)
            {
                Intent it = new Intent();
                setResult(mTestResult, it);
                finish();
            }
            else
            {
            	 timeout_handler.postDelayed(timeout_exit, 200);
            }
        }
    };
    
    protected ImageView mHookKey;
    protected ImageView mNextKey;
    protected ImageView mPrevKey;
    protected TextView mTextView;
    protected TextView mLoopInfo;
    protected TextView mKeyInfo;
    Button local_ok_button;
    protected TextView myTitle;
    
    /**
     * Posted in onCreate with a 30 s delay; it fails the test with -1 unless a subclass removes
     * it, as HeadSetIn does.
     */
    protected Runnable task = new Runnable()
    {
    	public void run()
    	{
    		Log.d(TAG, "task-->destroy(-1)");
    		destroy(-1);
    	}
    };
    
    @Override
    public void onPause() {
        Log.d(TAG, "this is onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "this is onResume");
        super.onResume();
        // Every resume calls this, so subclass initUI code must be safe to run repeatedly.
        initUI(mIsHeadsetPlugged);
    }
    
    /**
     * Single exit path. It can run more than once, for example a button press and then a timer, so
     * the null check keeps unregisterReceiver to one call.
     */
    public void destroy(int result)
    {
    	mTestResult = result;
        if(mReceiver != null)
        {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Clearing this ends the Record loop; the thread then clears mIsCreatThread, which the
        // poll waits for.
        mIsRecording = false;
        if(mIsCreatThread == true)
        {
            timeout_handler.postDelayed(timeout_exit, 200);
        }
        else
        {
        	Log.d(TAG , "destroy directly");
            Intent it = new Intent();
            setResult(result, it);
            finish();
        }        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earphone);
        mTextView = (TextView)findViewById(R.id.tv);
        mHookKey = (ImageView)findViewById(R.id.hotkey);
        mPrevKey = (ImageView)findViewById(R.id.prevkey);
        mNextKey = (ImageView)findViewById(R.id.nextkey);
        mLoopInfo= (TextView)findViewById(R.id.info);
        mKeyInfo= (TextView)findViewById(R.id.key_info);
        local_ok_button = (Button)findViewById(R.id.ok_button);
        final Button local_error_button = (Button)findViewById(R.id.error_button);
        local_ok_button.setOnClickListener(listener);
        local_error_button.setOnClickListener(listener2);
        // OK stays disabled until a subclass enables it for its own pass condition.
        local_ok_button.setEnabled(false);
        
        myTitle =  (TextView)findViewById(R.id.title);

        // 30*1000 = 30000 ms; if nothing else ends the test first, task calls destroy(-1).
        timeout_handler.postDelayed(task, 30*1000);
        
        // The receiver is unregistered in destroy, so broadcasts stop reaching updateUI once the
        // test is ending.
        mReceiver = new PhoneAppBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(mReceiver,iFilter);
    }

    /**
     * The OK button reports 1; the error button below reports -1.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	Log.d(TAG, "listener-->onClick-->destroy(1)");
            destroy(1);
            
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        	Log.d(TAG, "listener2-->onClick-->destroy(-1)");
            destroy(-1);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow hardware keys that could disturb the test
        Log.v(TAG,"lishunboevent1:"+event.getKeyCode());
        // Keys that return true here never reach default handling, so a subclass that calls super
        // must handle any of these keys before doing so; HeadSetKey does this for the volume keys.
        switch ( event.getKeyCode() ){
        case KeyEvent.KEYCODE_VOLUME_DOWN :
        case KeyEvent.KEYCODE_VOLUME_UP :
        case KeyEvent.KEYCODE_POWER :
        case KeyEvent.KEYCODE_CALL :
        case KeyEvent.KEYCODE_SEARCH :
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        // Back and Menu go through destroy, on their release only, so that a running loopback
        // thread is stopped before finish. Back reports RESULT_CANCELED (0) and Menu reports 2.
        case KeyEvent.KEYCODE_BACK:
        	Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_BACK-->destroy(0)");
        	
        	if (event.getAction() == KeyEvent.ACTION_UP)
        		destroy(RESULT_CANCELED);
        	return true;
        case KeyEvent.KEYCODE_MENU:
        	Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_MENU-->destroy(2)");
        	if (event.getAction() == KeyEvent.ACTION_UP)
        		destroy(2);
        	return true;
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called on every resume with the last broadcast plug state; it sets titles, views and OK
     * availability.
     */
    public abstract void initUI(boolean plugged);

    /**
     * Called with each received intent before the base plug handling runs.
     */
    public abstract void updateUI(Intent it);

    private class PhoneAppBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
            String action = intent.getAction();
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
            	Log.d(TAG, "Macle-get lock");
                // A "state" of 1 means plugged; any other value, including the default 0 for a
                // missing extra, counts as unplugged.
                int state = intent.getIntExtra("state", 0);

                mIsHeadsetPlugged = (state == 1) ? true : false;
                if (mIsHeadsetPlugged) {
                    mTextView.setText(getString(R.string.headset_plug_in).toString());
                    mTextView.setTextColor(0xff33ff33);
                    // Starts at most one thread: if one is already live, setting mIsRecording
                    // resumes its loop instead.
                    if(mIsCreatThread == false)
                    {
                        if(isLoopTest == true)
                        {
                            // Setting the flag before start stops a second quick broadcast from
                            // launching another thread and lets destroy know to wait.
                            mIsCreatThread = true;
                            mIsRecording = true;
                            // Record uses am, so it is assigned before the thread starts.
                            am = (AudioManager)getSystemService(AUDIO_SERVICE);
                            Log.v(TAG,"anney::onReceive=="+mIsCreatThread);
                            new Thread(new Record()).start();
                        }
                    }
                    else
                    {
                        mIsRecording = true;
                    }
                } else {
                    // Unplugging ends the loop, and the thread exits and clears mIsCreatThread.
                    mIsRecording = false;
                    mTextView.setText(getString(R.string.headset_plug_out).toString());
                    mTextView.setTextColor(0xffff0000);
                }
            }
        }
    }

    // Plays the microphone input back through the headset
    class Record implements Runnable
    {
        public void run()
        {
            Log.v(TAG,"anney::Record::run=="+mIsCreatThread);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // Twice the platform minimum for 8000 Hz mono 16-bit, used for the recorder, the track
            // and the byte array; a 640-byte minimum would give 1280.
            int bufferSize = 2 * AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord Record;
            try 
            {
                Record = new AudioRecord(MediaRecorder.AudioSource.MIC ,
                        8000, 
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, 
                        bufferSize);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                // Clearing the flag on a setup failure lets destroy's poll finish.
                mIsCreatThread = false;
                return;
            }             

            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 
                    8000, 
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                    AudioFormat.ENCODING_PCM_16BIT, 
                    bufferSize, 
                    AudioTrack.MODE_STREAM);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            
            // This routes playback to the wired headset by turning off SCO, A2DP and the speaker;
            // the volume becomes half the maximum by integer division, so a maximum of 15 gives 7.
            am.setMode(AudioManager.MODE_NORMAL);
            mSystemVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int index = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            index = index/2;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            Log.d(TAG,"volume = "+index);
            am.setBluetoothScoOn(false);
            am.setBluetoothA2dpOn(false);
            am.setSpeakerphoneOn(false);
            
            track.setPlaybackRate(8000);

            byte[] buffer = new byte[bufferSize];

            // If recording fails to start, both audio objects are released and the saved volume is
            // restored before the thread exits.
            try {
                Record.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Record.release();
                track.release();
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemVol, 0);
                mIsCreatThread = false;
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Record.release();
                track.release();
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemVol, 0);
                mIsCreatThread = false;
                return;
            }
            track.play();
            // Each pass reads one buffer from the microphone and writes it to the track; while
            // unplugged, the loop only rechecks the flags.
            while(mIsRecording)
            {
                if(mIsHeadsetPlugged)
                {
                    Record.read(buffer, 0, bufferSize);
                    track.write(buffer, 0, bufferSize);
                }
            }
            Record.release();
            track.release();
            mIsRecording = false;
            am.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemVol, 0);
            am.setMode(AudioManager.MODE_NORMAL);
            // This flag is cleared last, after release and volume restore, so timeout_exit
            // finishes only after cleanup.
            mIsCreatThread = false;
        }
    }
}
