/*
 * Runs a two-stage check of the loudspeaker amplifier by setting some system properties and
 * polling others. When no wired headset is plugged in, onResume pulses the calibration trigger and
 * starts a once-a-second poll of the calibration status. A calibration pass plays a looping tone
 * through the forced speaker, pulses the test trigger and starts a second poll for the measured
 * Re, F0 and Q. The triggers and both polls run through mInHandler, and mHandlerStop removes a
 * poll after it has rescheduled itself. A calibration fail, or the measured values, decide the
 * result, which destroy records before finishing.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;

public class SmartPaE7Activity extends Activity {
    private static final String TAG = "SmartPaE7Activity";
    /**
     * F0 passes only strictly inside 835 ± 80, that is between 755 and 915; for example 840 is 5
     * away and passes, while 920 is 85 away and fails.
     */
    private static final double F0_BASE = 835;
    private static final double F0_OFFSET = 80;
    /**
     * Q passes when it is strictly within about 0.4 of 1.75, roughly 1.35 to 2.15; 1.8 passes and
     * 2.2 fails.
     */
    private static final double Q_BASE = 1.75;
    private static final double Q_OFFSET = 0.4f;
    /**
     * The Re limit scales with its base, about 0.15 × 7 = 1.05, so roughly 5.95 to 8.05 passes;
     * 7.1 passes and 8.2 fails.
     */
    private static final double RE_BASE = 7;
    private static final double RE_RATIO = 0.15f;
    /**
     * Poll interval in milliseconds; the calibration poll first runs after twice this and the test
     * poll after three times it.
     */
    private static final int TEST_RESULT_DELAY = 1000;
    private final String TEST_FILE = "/persist/smartpa_test.txt";
    private TextView mTestResult = null;
    private TextView msmartpaCali = null;
    private TextView msmartpaTest = null;
    private AudioManager mAudioManager = null;
    private MediaPlayer mPlayer = null;
    /**
     * Codes 1 and 3 go to mInHandler to pulse the triggers; codes 2 and 4 go to mHandlerStop to
     * cancel the matching poll.
     */
    private static final int START_BACKGROUND_CALI = 1;
    private static final int STOP_UPDATE_RUNNABLE1 = 2;
    private static final int START_BACKGROUND_TEST = 3;
    private static final int STOP_UPDATE_RUNNABLE2 = 4;
    /**
     * Measured values from the test stage; they start at 0, which lies outside every pass range,
     * so a reading that never parses fails.
     */
    private double mF0 = 0;
    private double mQ = 0;
    private double mRe = 0;
    /**
     * sys.spcali.sp and sys.sptest.sp are pulsed to 1 and back to 0 to start each stage;
     * sys.spcali.pass is read as 1 for pass and 2 for fail, and sys.spcali.test reads 0 until a
     * measurement is in.
     */
    private static final String PROPERTY_START_CALI = "sys.spcali.sp";
    private static final String PROPERTY_CALI_RESULT = "sys.spcali.data";
    private static final String PROPERTY_START_TEST = "sys.sptest.sp";
    private static final String PROPERTY_TEST_RESULT = "sys.spcali.test";
    private static final String PROPERTY_CALI_STATUS = "sys.spcali.pass";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartpa_e7);
        mTestResult = (TextView) findViewById(R.id.smartpa_result);
        msmartpaCali = (TextView) findViewById(R.id.smartpa_cali);
        msmartpaTest = (TextView) findViewById(R.id.smartpa_test);
        msmartpaCali.setText("DevA Re testing...");
        mTestResult.setText("SmartPa testing...");
        mTestResult.setTextColor(Color.GREEN);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "this is onResume");
        super.onResume();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A plugged headset blocks the run. Nothing is triggered, no poll starts and no result is
        // saved, so the screen only shows the message until the activity is resumed again.
        if (!isAntennaAvailable()) {
            mInHandler.sendEmptyMessage(START_BACKGROUND_CALI);
            mInHandler.postDelayed(mResultRunnable, TEST_RESULT_DELAY * 2);
        } else {
            Log.d(TAG, "need remove headset");
            mTestResult.setText(R.string.remove_headset);
            mTestResult.setTextColor(Color.RED);
        }
    }

    /**
     * Stops the polls, the pending test start and the tone, since onResume starts calibration
     * over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mInHandler.removeCallbacks(mResultRunnable);
        mInHandler.removeCallbacks(mResultRunnable2);
        mInHandler.removeMessages(START_BACKGROUND_TEST);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        super.onDestroy();
        mInHandler.removeCallbacks(mResultRunnable);
        mInHandler.removeCallbacks(mResultRunnable2);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Removing a poll from inside its own run would be undone, because run() posts itself again
     * after the update returns; a message queued here is handled after that repost and so removes
     * it.
     */
    final Handler mHandlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_UPDATE_RUNNABLE1:
                    mInHandler.removeCallbacks(mResultRunnable);
                    break;
                case STOP_UPDATE_RUNNABLE2:
                    mInHandler.removeCallbacks(mResultRunnable2);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Gives callers the same handler that turns the START_BACKGROUND_CALI and
     * START_BACKGROUND_TEST messages into property pulses.
     */
    public Handler getInHandler() {
        return mInHandler;
    }

    /**
     * Returns only the first line, or null for an empty file, and closes the reader on every path,
     * including a failed read.
     */
    private String readLine(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(
                new FileReader(filename), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    /**
     * Holds the trigger at 1 for 200 ms and then resets it, so the property is back at 0 on return
     * and the next call makes a fresh change. The sleep blocks the calling thread, and an
     * interrupt only shortens it.
     */
    public static void StartBackgroundCali() {
        SystemProperties.set(PROPERTY_START_CALI, "1");
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        SystemProperties.set(PROPERTY_START_CALI, "0");
    }

    public static void StartBackgroundTest() {
        SystemProperties.set(PROPERTY_START_TEST, "1");
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        SystemProperties.set(PROPERTY_START_TEST, "0");
    }

    /**
     * Only START_BACKGROUND_CALI and START_BACKGROUND_TEST have an effect; other what values fall
     * through with nothing done.
     */
    private Handler mInHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case START_BACKGROUND_CALI:
                    StartBackgroundCali();
                    break;
                case START_BACKGROUND_TEST:
                    StartBackgroundTest();
                    break;
            }
        }
    };

    /**
     * Polls the calibration status until updateCaliResult sees a pass or a fail; because it
     * reposts itself on every run, it stops only through removeCallbacks.
     */
    private Runnable mResultRunnable = new Runnable() {
        public void run() {
            updateCaliResult();
            mInHandler.postDelayed(mResultRunnable, TEST_RESULT_DELAY);
        }
    };


    private void updateCaliResult() {
        Log.d(TAG, "updateCaliResult");
        String mpass = SystemProperties.get(PROPERTY_CALI_STATUS);
        String mcali = SystemProperties.get(PROPERTY_CALI_RESULT);

        Log.d(TAG, "mpass = " + mpass+ " , mcali = " +mcali);

        // Status 2 ends the run with a fail, and any value other than 1 or 2 leaves the poll
        // running for another second.
        if ("2".equals(mpass)) {
            // Cali fail
            Message msg = new Message();
            msg.what = STOP_UPDATE_RUNNABLE1;
            mHandlerStop.sendMessage(msg);
            msmartpaCali.setText(mcali);
            msmartpaCali.setTextColor(Color.RED);
            mTestResult.setText("SmartPa test Fail");
            mTestResult.setTextColor(Color.RED);
            Log.d(TAG, "updateCaliResult-->mpass=2-->destroy(2)");
            // destroy finishes the activity, so the test stage never starts after a calibration
            // fail.
            destroy(2);
        }
        // On a pass the calibration text is shown and the test stage starts at once, from inside
        // this poll.
        if ("1".equals(mpass)) {
            // Cali pass
            Message msg = new Message();
            msg.what = STOP_UPDATE_RUNNABLE1;
            mHandlerStop.sendMessage(msg);
            msmartpaCali.setText(mcali);
            msmartpaCali.setTextColor(Color.GREEN);
            smartpatest();
        }
    }

    private void smartpatest() {
        Log.d(TAG, "smartpatest enter");
        msmartpaTest.setText("DeltaT, F0, Q  testing...");
        msmartpaTest.setVisibility(View.VISIBLE);

        // setAudio creates the player and raises music volume before the headset check, so both
        // happen even when that check then stops the test.
        setAudio();
        if (!isAntennaAvailable()) {
            // Speakerphone and the forced media route send the looping tone to the loudspeaker
            // before the test trigger fires 100 ms later.
            mAudioManager.setSpeakerphoneOn(true);
            AudioSystem.setForceUse(AudioSystem.FOR_MEDIA,
                    AudioSystem.FORCE_SPEAKER);
            startPlay("startTest");
            mInHandler.sendEmptyMessageDelayed(START_BACKGROUND_TEST, 100);
            // The first result read waits 3 seconds after the tone starts, then repeats every
            // second until updateTestResult ends it.
            mInHandler.postDelayed(mResultRunnable2, TEST_RESULT_DELAY * 3);
        } else {
            Log.d(TAG, "need remove headset, play audio fail");
            mTestResult.setText(R.string.remove_headset);
            mTestResult.setTextColor(Color.RED);
        }
    }

    private Runnable mResultRunnable2 = new Runnable() {
        public void run() {
            updateTestResult();
            mInHandler.postDelayed(mResultRunnable2, TEST_RESULT_DELAY);
        }
    };


    private void updateTestResult() {
        Log.d(TAG, "updateTestResult");
        String mtestdata = SystemProperties.get(PROPERTY_TEST_RESULT);

        Log.d(TAG, "mtestdata = " + mtestdata);

        // A value of 0 means no measurement yet, so the poll goes on; any other value ends this
        // stage, whether or not it parses, and stops the poll and the tone before the values are
        // judged.
        if (!"0".equals(mtestdata)) {
            Message msg = new Message();
            msg.what = STOP_UPDATE_RUNNABLE2;
            mHandlerStop.sendMessage(msg);
            stopPlay();

            // Expected as four comma-separated fields: Re, an unchecked second field, F0 and Q,
            // each carrying its "name =" label. With any other field count, or a field that does
            // not parse, the values not read keep their earlier contents, which start at 0, and 0
            // fails the checks below.
            String[] testdata = mtestdata.split(",");
            if (testdata.length == 4) {
                Log.d(TAG, "smartpa test data is valid!");
                try {
                    // A missing label makes indexOf return -1, so parsing starts at the field's
                    // fourth character instead of failing; a field shorter than three characters
                    // throws and is caught below.
                    String strRe = testdata[0].substring(
                            testdata[0].indexOf("Re =") + 4).trim();
                    String strF0 = testdata[2].substring(
                            testdata[2].indexOf("F0 =") + 4).trim();
                    // The Q label is one character shorter, so its offset is 3 rather than 4.
                    String strQ = testdata[3]
                            .substring(testdata[3].indexOf("Q =") + 3).trim();
                    // Parsing runs in the order Re, F0, Q, so a failure on F0 still leaves the new
                    // Re in place.
                    mRe = Double.valueOf(strRe).doubleValue();
                    mF0 = Double.valueOf(strF0).doubleValue();
                    mQ = Double.valueOf(strQ).doubleValue();
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    // The values not read stay as they were, and the run fails.
                }
                Log.d(TAG, "mRe =" + mRe);
                Log.d(TAG, "mF0 =" + mF0);
                Log.d(TAG, "mQ ="  + mQ);
            }

            // check result of F0, Q and Re
            if (Math.abs(mF0 - F0_BASE) < F0_OFFSET
                    && Math.abs(mQ - Q_BASE) < Q_OFFSET
                    && Math.abs(mRe - RE_BASE) < RE_RATIO * RE_BASE) {
                // Example: Re = 7.1, F0 = 840 and Q = 1.8 give distances of 0.1, 5 and 0.05, all
                // inside their limits of about 1.05, 80 and 0.4, so the run passes.
                Log.d(TAG, "smartpa test pass");

                // Both branches show the raw property string, not the parsed values.
                msmartpaTest.setText(mtestdata);
                msmartpaTest.setVisibility(View.VISIBLE);
                msmartpaTest.setTextColor(Color.GREEN);
                mTestResult.setText("SmartPa pass");
                mTestResult.setTextColor(Color.GREEN);
                destroy(1);
            } else {

                msmartpaTest.setText(mtestdata);
                msmartpaTest.setVisibility(View.VISIBLE);
                msmartpaTest.setTextColor(Color.RED);
                mTestResult.setText("SmartPa fail");
                mTestResult.setTextColor(Color.RED);
                destroy(2);
            }

        }
    }

    /**
     * Creates a new player on the raw tone on each call and leaves it unprepared; play(true)
     * prepares and starts it later. A failure to open the resource is only printed, which leaves
     * mPlayer without a data source.
     */
    private void setAudio() {
        Log.v(TAG, "setAudio");
        try {
            mPlayer = new MediaPlayer();
            AssetFileDescriptor fd;
            fd = getResources().openRawResourceFd(R.raw.tas2555_cal_m28db);
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            mPlayer.setDataSource(fileDescriptor, fd.getStartOffset(),
                    fd.getLength());
            fd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setStreamVolume(mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    private void setStreamVolume(int index) {
        Log.d(TAG, "volume stream in= " + index);
        // Music volume is set to the stream's maximum, and FLAG_PLAY_SOUND asks the system to play
        // its volume-change sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
                AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Wraps play(true) so that any runtime exception from the player is logged instead of escaping
     * into the poll; the argument is only logged.
     */
    private void startPlay(String etra) {
        Log.v(TAG, "startPlay > " + etra);
        try {
            play(true);
        } catch (Exception e) {
            Log.e(TAG,
                    "Exception: Cannot call MediaPlayer prepare.", e);
        }
    }

    private void stopPlay() {
        try {
            play(false);
        } catch (Exception e) {
            Log.e(TAG,
                    "Exception: Cannot call MediaPlayer prepare.", e);
        }
    }

    /**
     * Stopping acts only when the tone is playing. Starting acts only on an existing player that
     * is not playing: it sets the player to loop and prepares it synchronously, so the tone
     * repeats until play(false) stops it.
     */
    private void play(boolean enable) {
        Log.d(TAG, ">>> enableFMAudio: " + enable);
        if (!enable) {
            if (!mPlayer.isPlaying()) {
                Log.d(TAG, "warning: audio is already disabled.");
                return;
            }
            Log.d(TAG, "stop audio.");
            mPlayer.stop();
        } else {
            if (mPlayer != null && !mPlayer.isPlaying()) {
                try {
                    mPlayer.setOnErrorListener(mPlayerErrorListener);
                    mPlayer.setLooping(true);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e(TAG,
                            "Exception: Cannot call MediaPlayer prepare.",
                            e);
                } catch (IllegalStateException e) {
                    Log.e(TAG,
                            "Exception: Cannot call MediaPlayer prepare.",
                            e);
                }
                Log.d(TAG,
                        "volume stream out = "
                                + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                Log.d(TAG, "Start audio.");
            } else {
                Log.d(TAG, "warning: audio is already enabled.");
            }
        }
    }

    private final MediaPlayer.OnErrorListener mPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError,what = " + what + ",extra=" + extra);
            // Only the death of the media server rebuilds the player. The old one is released, and
            // a new one is loaded with the same tone on the music stream and started looping, with
            // this listener attached again.
            if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
                Log.d(TAG, "onError: MEDIA_SERVER_DIED");
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                try {
                    mPlayer = new MediaPlayer();
                    AssetFileDescriptor fd;
                    fd = getResources().openRawResourceFd(
                            R.raw.tas2555_cal_m28db);
                    FileDescriptor fileDescriptor = fd.getFileDescriptor();
                    mPlayer.setDataSource(fileDescriptor, fd.getStartOffset(),
                            fd.getLength());
                    fd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer.setOnErrorListener(mPlayerErrorListener);
                    mPlayer.setLooping(true);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e(TAG,
                            "Exception: Cannot call MediaPlayer prepare.",
                            e);
                } catch (IllegalStateException e) {
                    Log.e(TAG,
                            "Exception: Cannot call MediaPlayer prepare.",
                            e);
                }
                return true;
            }
            // Returning true for every error marks it as handled, so MediaPlayer does not go on to
            // call an OnCompletionListener.
            return true;
        }
    };

    /**
     * True when a wired headset is reported as plugged in, which both stages treat as a reason not
     * to run.
     */
    private boolean isAntennaAvailable() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Writes two lines, the test code and then code:result; for example, result 1 gives
     * TEST_LOUDSPEAKERPACALIBRATION and then TEST_LOUDSPEAKERPACALIBRATION:PASS. Codes 0 to 3 map
     * to NOTEST, PASS, FAIL and NOTAVAILABLE, and any other code leaves the text after the colon
     * empty.
     */
    private void destroy(int result) {
        StringBuffer resultBuffer = new StringBuffer();
        String pcba = null;
        String e7 = null;
        String testCode = "TEST_LOUDSPEAKERPACALIBRATION";
        String test_item = "TEST_LOUDSPEAKERPACALIBRATION";
        pcba = testCode + "\n";
        String value = "";
        switch (result) {
            case 0:
                value = "NOTEST";
                break;
            case 1:
                value = "PASS";
                break;
            case 2:
                value = "FAIL";
                break;
            case 3:
                value = "NOTAVAILABLE";
                break;
            default:
                break;
        }
        e7 = test_item + ":" + value + "\n";
        resultBuffer.append(pcba).append(e7);
        Util.saveTestResult(resultBuffer.toString());
        finish();
    }

    /**
     * The listed hardware and navigation keys are consumed while this screen is up, so volume,
     * camera and the like do nothing here; Back is not in the list and still reaches the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:

                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
