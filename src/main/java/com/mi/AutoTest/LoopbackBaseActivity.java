/*
 * Runs a microphone-to-output audio loopback test screen. onCreate starts a background Record
 * thread that reads 8 kHz mono 16-bit PCM from the microphone and writes each buffer straight to
 * an AudioTrack on the stream chosen by the subclass's LoopType, looping until mIsRecording is
 * cleared. The test ends through destroy: the OK button gives 1, the error button gives -1, the
 * menu key gives 2, the back key gives -1, and a 30-second timeout gives -1 saved as NOTEST. The
 * volatile flags are shared with the record thread: the UI clears mIsRecording to stop the loop,
 * and the thread clears mIsCreatThread only after releasing audio and restoring volume and mode.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class LoopbackBaseActivity extends Activity{
    private final String TAG = "LoopbackBaseActivity";

    protected TextView title;
    protected TextView mTextView;
    /**
     * Cleared by destroy or the back key to end the record loop; the thread also clears it itself
     * if startRecording throws.
     */
    private volatile boolean mIsRecording;
    /**
     * True while the Record thread is alive; timeout_exit polls it so the activity finishes only
     * after the thread has released its audio objects.
     */
    private volatile boolean mIsCreatThread;
    private int mTestResult = 0;
    /**
     * Set only by the timeout runnable; it makes destroy save NOTEST instead of the result for the
     * code.
     */
    boolean timeOut; 
    enum LoopType {
        Pmic2Rec, Call, Smic2Speaker
    }

    public abstract void initUI();
    
    public abstract LoopType setLoopType();
    private Handler timeout_handler = new Handler();
    /**
     * Re-posts itself every 200 ms while the record thread is still running; once mIsCreatThread
     * is false it sets the stored result and finishes.
     */
    private Runnable timeout_exit = new Runnable() {
        public void run() {
            Log.d(TAG, "run--200 ms for thread exit");
            if (mIsCreatThread==false){
            Intent intentSuccess = new Intent();
            setResult(mTestResult, intentSuccess);
            finish();
            }else{
               timeout_handler.postDelayed(timeout_exit, 200);// time for thread exit
            }
        }
    };
    /**
     * Fires 30000 ms after onCreate unless destroy removes it first.
     */
    private Runnable timeout = new Runnable() {
        public void run() {
        	timeOut=true;
            Log.d(TAG, "timeout-->destroy(-1)");
            destroy(-1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micloopback);
        mTextView = (TextView) findViewById(R.id.testinfo);
        Button mOkButton = (Button) findViewById(R.id.ok_button);
        Button mErrorButton = (Button) findViewById(R.id.error_button);
        mOkButton.setOnClickListener(listener);
        mErrorButton.setOnClickListener(listener2);
        title=(TextView)findViewById(R.id.title);
        initUI();
        timeout_handler.postDelayed(timeout, 30000);
        mIsCreatThread = false;
        // Set before the thread starts, so a back press that arrives before run begins still waits
        // through timeout_exit.
        mIsCreatThread = true;
        // Must be true before start, otherwise the loop in run would exit on its first check.
        mIsRecording = true;
        Thread record = new Thread(new Record(setLoopType()));
        record.start();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "this is onResume");
        AudioManager GetManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Paired with the value 0 set in onPause, so this parameter is 1 only while the activity
        // is in the foreground.
        GetManager.setParameters("SET_MIC_CHOOSE=1");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "this is onPause");
        AudioManager GetManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        GetManager.setParameters("SET_MIC_CHOOSE=0");
        super.onPause();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "listener-->onClick-->destroy(1)");
            destroy(1);
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "listener2-->onClick-->destroy(-1)");
            destroy(-1);
        }
    };

    /**
     * Owns one loopback session; the constructor maps Pmic2Rec to STREAM_VOICE_CALL and both Call
     * and Smic2Speaker to STREAM_MUSIC.
     */
    class Record implements Runnable {
        private int systemVol = 0;
        private AudioManager am;
        int stream = AudioManager.STREAM_MUSIC;
        LoopType type;

        Record(LoopType type) {
            this.type = type;
            switch (type) {
                case Pmic2Rec:
                    stream = AudioManager.STREAM_VOICE_CALL;
                    break;
                case Call:
                    stream = AudioManager.STREAM_MUSIC;

                    break;
                case Smic2Speaker:
                    stream = AudioManager.STREAM_MUSIC;
                    break;
            }

            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            int frequency = 8000;
            int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

            // The capture buffer and the playback buffer both use this minimum size, and each loop
            // pass moves exactly this many bytes.
            int recordBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration,
                    audioEncoding);

            AudioRecord recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    channelConfiguration, audioEncoding,
                    recordBufSize);
            int audioBufSize = recordBufSize;
            AudioTrack audioInstance = new AudioTrack(stream, frequency, channelConfiguration,
                    audioEncoding, audioBufSize, AudioTrack.MODE_STREAM);

            // Makes the hardware volume keys adjust the loopback stream while this activity is
            // shown.
            setVolumeControlStream(stream);

            // Only the Call type switches to in-call mode, but run resets the mode to MODE_NORMAL
            // at the end for every type.
            if (type == LoopType.Call)
                am.setMode(AudioManager.MODE_IN_CALL);

            systemVol = am.getStreamVolume(stream);
            // Integer arithmetic: a maximum of 15 gives 15*2/3 = 10, and a maximum of 7 gives 14/3
            // = 4.
            int volume = am.getStreamMaxVolume(stream) * 2 / 3;
            am.setStreamVolume(stream, volume, 0);
            Log.d(TAG, "volume = " + volume + " buffersize = " + recordBufSize);
            // These three are turned off so the output is not sent over Bluetooth or the
            // speakerphone.
            am.setBluetoothScoOn(false);
            am.setBluetoothA2dpOn(false);
            am.setSpeakerphoneOn(false);
            audioInstance.setPlaybackRate(frequency);

            byte[] tempBuffer = new byte[recordBufSize];

            try {
                // If this throws, mIsRecording is cleared, so playback never starts and run goes
                // straight to release and restore.
                recordInstance.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mIsRecording = false;
            } catch (Exception e) {
                e.printStackTrace();
                mIsRecording = false;
            }

            if (mIsRecording)
                audioInstance.play();
            // Each pass blocks on a full read and then a full write, and the flag is checked only
            // between passes.
            while (mIsRecording) {
                recordInstance.read(tempBuffer, 0, recordBufSize);
                audioInstance.write(tempBuffer, 0, recordBufSize);
            }
            recordInstance.release();
            audioInstance.release();

            mIsRecording = false;

            am.setStreamVolume(stream, systemVol, 0);

            am.setMode(AudioManager.MODE_NORMAL);
            // Cleared last, after release and after volume and mode are restored, so timeout_exit
            // sees it only once cleanup is done.
            mIsCreatThread = false;
        }
    }

    /**
     * Cancels the timeout, stops the record loop, sets the result and saves a TEST_PHONECALL line
     * before finishing; the record thread notices the cleared flag on its next pass and cleans up
     * on its own.
     */
    private void destroy(int code) {
        timeout_handler.removeCallbacks(timeout);
        mTestResult = code;
        mIsRecording = false;
        Log.d(TAG, "destroy directly");
        setResult(mTestResult, new Intent());
        Util.saveTestResult(new StringBuffer()
        .append("TEST_PHONECALL\n")
        .append("TEST_PHONECALL:" + (timeOut ? "NOTEST" : Util.getResult(code)) + "\n").toString());
        finish();
    };

    // start the key event code
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back and menu share a case: both are consumed on ACTION_DOWN, and only ACTION_UP acts.
        int keyCode = event.getKeyCode();
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

            case KeyEvent.KEYCODE_MENU:

                if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.d(TAG,
                            "dispatchKeyEvent-->KeyEvent.KEYCODE_MENU , event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
                    destroy(2);
                    return true;
                }
                // Back key release: stops the loop, then either waits for the thread through
                // timeout_exit or finishes at once, and then ends with -1.
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    mIsRecording = false;
                    if (mIsCreatThread) {
                        timeout_handler.postDelayed(timeout_exit, 200);
                    }else{
                        Log.d(TAG, "KeyEvent.KEYCODE_BACK");
                        finish();
                    }
                    Log.d(TAG,
                            "dispatchKeyEvent-->KeyEvent.KEYCODE_BACK , event.getAction() == KeyEvent.ACTION_UP-->destroy(-1)");
                    destroy(-1);
                }
                return true;

            case KeyEvent.KEYCODE_POWER:

            case KeyEvent.KEYCODE_DPAD_UP:

            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_DPAD_LEFT:

            case KeyEvent.KEYCODE_DPAD_RIGHT:

            case KeyEvent.KEYCODE_DPAD_CENTER:

            case KeyEvent.KEYCODE_ENTER:

                // don't do anything but "eat" these events
                return true;

            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CAMERA:

            case KeyEvent.KEYCODE_FOCUS:

            case KeyEvent.KEYCODE_HEADSETHOOK:

            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:

                // eat these, not now

                return true;

            // Keys not listed get normal handling.
            default:

                return super.dispatchKeyEvent(event);

        }

    }
// end key event code

}
