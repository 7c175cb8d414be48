/*
 * Runs a loudspeaker smart-amplifier check by playing a bundled noise clip through the speaker at
 * full music volume while reading four sysfs values with a shell `cat` and scaling them to
 * doubles. onResume refuses to run if a wired headset is plugged in; otherwise it starts playback
 * and posts READ_RDC_MSG to mInHandler, which chains RDC, then F0, then Q, then T, then pass. A
 * missing file or an out-of-range RDC, F0 or Q jumps to the fail message instead. Both outcomes
 * update the labels, save a PASS or FAIL record through Util.saveTestResult and finish the
 * activity.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;

public class SmartPaD1sActivity extends Activity {

    private static final String TAG = "SmartPaD1sActivity";
    /**
     * Overall verdict label, also used for the headset warning.
     */
    private TextView mTestResult = null;
    /**
     * Shows the RDC value once it is in range.
     */
    private TextView msmartpaCali = null;
    /**
     * Shows F0, Q and T after a verdict, coloured by pass.
     */
    private TextView msmartpaTest = null;
    /**
     * Static, so these are shared with any other instance of this activity rather than owned per
     * instance.
     */
    private static AudioManager mAudioManager;
    private static MediaPlayer mPlayer;
    private static final int READ_RDC_MSG = 1;
    private static final int READ_F0_MSG = 2;
    private static final int READ_Q_MSG  = 3;
    private static final int READ_T_MSG  = 4;
    private static final int UPDATE_FAIL_RESULT = 5;
    private static final int UPDATE_PASS_RESULT = 6;
    private static final int TEST_RESULT_DELAY  = 1000;
    /**
     * Scaled measurements, written by the get methods and shown by updateResult; they start at 0.0
     * and keep their last value between checks.
     */
    private double RDC = 0.0;
    private double F0  = 0.0;
    private double Q   = 0.0;
    private double T   = 0.0;
    /**
     * Raw, unscaled calibrate reading from which RDC is derived.
     */
    private double cail  = 0.0;
    private final double MAX_RDC  = 10.0;
    private final double MIN_RDC  = 6.0;
    private final double MAX_F0   = 1000.0;
    private final double MIN_F0   = 700.0;
    private final double MAX_Q    = 2.5;
    private final double MIN_Q    = 1.5;
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_SU = "su";
    public static final String COMMAND_SH = "sh";
    public static final String COMMAND_LINE_END = "\n";
    /**
     * 0 while testing, 1 after pass, 2 after fail; updateResult colours green only for 1.
     */
    int pass = 0;
    private static final String SMARTPA_RDC_PATH =
            "sys/devices/soc/78b6000.i2c/i2c-2/2-003a/calibrate";
    private static final String SMARTPA_F0_PATH =
            "sys/devices/soc/78b6000.i2c/i2c-2/2-003a/f0";
    private static final String SMARTPA_Q_PATH =
            "sys/devices/soc/78b6000.i2c/i2c-2/2-003a/QFactor";
    private static final String SMARTPA_T_PATH =
            "sys/devices/soc/78b6000.i2c/i2c-2/2-003a/temperature";

    /**
     * Runs on the main looper, so every step may touch views directly; each case reads one value
     * and posts the next case, so only one message of this chain is pending at a time.
     */
    private Handler mInHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case READ_RDC_MSG:
                // checkFileExist also stops playback when the file is missing.
                if(checkFileExist(SMARTPA_RDC_PATH)){
                    getRDC();
                    // Inclusive range, e.g. RDC 9.99 passes and 10.01 fails.
                    if(RDC >= MIN_RDC && RDC <= MAX_RDC){
                        msmartpaCali.setText("cail ok  \n" + "RDC:" + RDC);
                        msmartpaCali.setTextColor(android.graphics.Color.GREEN);
                        // RDC waits 5000 ms before F0 is read; later steps wait 500 ms each, so a
                        // passing run takes about 6.6 s after the first 100 ms delay.
                        mInHandler.sendEmptyMessageDelayed(READ_F0_MSG, 5000);
                    } else {
                        stopPlay();
                        mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                    }
                } else
                    mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                break;
            case READ_F0_MSG:
                if(checkFileExist(SMARTPA_F0_PATH)) {
                    getF0();
                    if(F0 >= MIN_F0 && F0 <= MAX_F0){
                        mInHandler.sendEmptyMessageDelayed(READ_Q_MSG, 500);
                    } else {
                        stopPlay();
                        mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                    }
                } else
                    mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                break;
            case READ_Q_MSG:
                if(checkFileExist(SMARTPA_Q_PATH)) {
                    getQ();
                    if(Q >= MIN_Q && Q <= MAX_Q){
                        mInHandler.sendEmptyMessageDelayed(READ_T_MSG, 500);
                    } else {
                        stopPlay();
                        mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                    }
                } else
                    mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                break;
            case READ_T_MSG:
                // T has no range check, so it passes whenever the file exists, even if readTestMsg
                // returned -1.0.
                if(checkFileExist(SMARTPA_T_PATH)) {
                    getT();
                    mInHandler.sendEmptyMessageDelayed(UPDATE_PASS_RESULT, 500);
                } else
                    mInHandler.sendEmptyMessageDelayed(UPDATE_FAIL_RESULT, 500);
                break;
            case UPDATE_FAIL_RESULT:
                {
                    pass=2;
                    mTestResult.setText("SmartPa Fail");
                    updateResult();
                    // destroy saves the FAIL record and finishes; the noise was already stopped on
                    // every path that leads here.
                    destroy(0);
                }
                break;
            case UPDATE_PASS_RESULT:
                pass=1;
                mTestResult.setText("SmartPa Pass");
                stopPlay();
                updateResult();
                // No break follows, but this is the last case, so control simply leaves the
                // switch.
                destroy(1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1ssmartpa);
        mTestResult = (TextView) findViewById(R.id.smartpa_d1s_result);
        msmartpaCali = (TextView) findViewById(R.id.smartpa_d1s_cali);
        msmartpaTest = (TextView) findViewById(R.id.smartpa_d1s_test);
        msmartpaCali.setText("testing...");
        mTestResult.setText("SmartPa testing...");
        mTestResult.setTextColor(android.graphics.Color.GREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched here rather than in onCreate because the static field is cleared by nothing and
        // is needed before isAntennaAvailable runs.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A wired headset would take the audio away from the speaker under test, so the check is
        // skipped and FAIL is recorded.
        if(!isAntennaAvailable()) {
            smartpatest();
            mInHandler.sendEmptyMessageDelayed(READ_RDC_MSG, 100);
        } else {
            Log.d(TAG,"need remove headset");
            mTestResult.setText(R.string.remove_headset);
            mTestResult.setTextColor(android.graphics.Color.RED);
            destroy(0);
        }
    }

    /**
     * Runs `cat path` in a plain shell and parses stdout as a double; returns -1.0 when there is
     * no result or the output is blank, which scales to a negative value and fails the RDC, F0 and
     * Q range checks.
     */
    public double readTestMsg(String path) {
        CommandResult tempa;
        tempa = execCommand("cat " + path);
        double temp;

        if (tempa != null && tempa.successMsg != null && tempa.successMsg.trim().length() > 0) {
            // Double.valueOf ignores surrounding whitespace, so the trailing newline added by
            // execCommand is harmless; non-numeric output throws NumberFormatException out of this
            // method.
            temp = Double.valueOf(tempa.successMsg);
        } else {
            return -1.0;
        }
        return temp;
    }

    /**
     * Divides the raw reading by 2^27 and multiplies by 3.33; e.g. raw 402653184 is exactly 3 *
     * 2^27, giving 3.0 * 3.33 = 9.99, inside 6.0 to 10.0.
     */
    public double getRDC() {
        cail = readTestMsg(SMARTPA_RDC_PATH);
        double t = cail / Math.pow(2,27);
        RDC = (t)*3.33;
        return RDC;
    }

    /**
     * Divides the raw reading by 512; e.g. raw 409600 gives 800.0, inside 700 to 1000.
     */
    public double getF0() {
        double t= readTestMsg(SMARTPA_F0_PATH)/ 512;
        F0 = t;
        return F0;
    }

    /**
     * Divides the raw reading by 2^29; e.g. raw 1073741824 (2^30) gives 2.0, inside 1.5 to 2.5.
     */
    public double getQ() {
        double t= readTestMsg(SMARTPA_Q_PATH)/ Math.pow(2,29);
        Q = t;
        return Q;
    }

    /**
     * Divides the raw reading by 2^19; the result is only displayed.
     */
    public double getT() {
        Log.d(TAG,"getT");
        double t= readTestMsg(SMARTPA_T_PATH)/ Math.pow(2,19);
        T = t;
        return T;
    }

    /**
     * Prepares the player, then repeats the headset check and forces media output to the speaker
     * before starting the clip; onDestroy undoes the routing.
     */
    private void smartpatest() {
        Log.d(TAG,"smartpatest enter");
        msmartpaTest.setText("DeltaF0, Q ,T " +
                             " testing...");
        msmartpaTest.setVisibility(View.VISIBLE);
        setAudio();
        if(!isAntennaAvailable()) {

            mAudioManager.setSpeakerphoneOn(true);
            AudioSystem.setForceUse(AudioSystem.FOR_MEDIA, AudioSystem.FORCE_SPEAKER);
            startPlay("startTest");
            return;
        }
        else {
            Log.d(TAG,"need remove headset, play audio fail");
            mTestResult.setText(R.string.remove_headset);
            mTestResult.setTextColor(android.graphics.Color.RED);
            destroy(0);
        }
    }

    /**
     * Builds a new MediaPlayer on the raw clip and raises music volume to its maximum; if the
     * resource fails to open, the player exists but has no data source and prepare in play will
     * throw.
     */
    private void setAudio() {
        Log.v(TAG,"setAudio");
        try {
            mPlayer = new MediaPlayer();
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.dbrmsstereopinknoise20_1s);
            FileDescriptor fd = file.getFileDescriptor();
            mPlayer.setDataSource(fd,file.getStartOffset(),file.getLength());
            // The source is set from the descriptor with offset and length, so the asset
            // descriptor can be closed at once.
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int streamIn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setStreamVolume(streamIn);
    }

    private void setStreamVolume(int targetVolume) {
        Log.d(TAG,"volume stream in= " + targetVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * The stage string is only logged.
     */
    private void startPlay(String stage){
        Log.v(TAG,"startPlay > " + stage);
        try {
            play(true);
        } catch (Exception e)   {
            Log.e(TAG, "Exception: Cannot call MediaPlayer prepare.", e);
        }
    }

    /**
     * Exceptions from play are logged and swallowed so that a stop never breaks the handler chain.
     */
    private void stopPlay() {
        try {
            play(false);
        } catch (Exception e) {
            Log.e(TAG, "Exception: Cannot call MediaPlayer prepare.", e);
        }
    }

    /**
     * true prepares and starts the player once, without looping, unless it is already playing;
     * false stops it only if it is playing, so repeated stops are ignored.
     */
    private void play(boolean play) {
        Log.d(TAG, ">>> enableFMAudio: " + play);
        if (!play) {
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
                    mPlayer.setLooping(false);
                    // prepare is needed after setDataSource and after stop before start can
                    // succeed.
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e(TAG, "Exception: Cannot call MediaPlayer prepare.", e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Exception: Cannot call MediaPlayer prepare.", e);
                }
                Log.d(TAG,"volume stream out = " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                Log.d(TAG, "Start audio.");
            }
            else {
                Log.d(TAG,"warning: audio is already enabled.");
            }
        }
    }

    /**
     * On a media-server death it releases the player and rebuilds it from the same clip, this time
     * looping; returning true marks the error as handled, so no completion callback follows.
     */
    private final MediaPlayer.OnErrorListener mPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError,what = " + what + ",extra=" + extra);
            if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
                Log.d(TAG, "onError: MEDIA_SERVER_DIED");
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                try {
                    mPlayer = new MediaPlayer();
                    AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.dbrmsstereopinknoise20_1s);
                    FileDescriptor fd = file.getFileDescriptor();
                    mPlayer.setDataSource(fd,file.getStartOffset(),file.getLength());
                    file.close();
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
                    Log.e(TAG, "Exception: Cannot call MediaPlayer prepare.", e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Exception: Cannot call MediaPlayer prepare.", e);
                }
            }
            return true;
        }
    };
    /**
     * Reports only a wired headset; despite its name it checks nothing else.
     */
    private boolean isAntennaAvailable() {
        return mAudioManager.isWiredHeadsetOn();
    }
    //To display the result of the test
    public void updateResult()
    {
        msmartpaTest.setText("F0:" + F0 + "\n" +
                             "Q:"  + Q  + "\n" +
                             "T:"  + T);
        if(pass==1)
            msmartpaTest.setTextColor(android.graphics.Color.GREEN);
        else
            msmartpaTest.setTextColor(android.graphics.Color.RED);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping pending messages halts the chain, so leaving mid-test records no result.
        mInHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores normal speaker routing and media force-use that smartpatest set.
        mInHandler.removeCallbacksAndMessages(null);
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
            AudioSystem.setForceUse(AudioSystem.FOR_MEDIA, AudioSystem.FORCE_NONE);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public Handler getInHandler() {
        return mInHandler;
    }

    /**
     * Zeroes the measurements and the raw calibrate reading.
     */
    public void resetInfo() {
        RDC           = 0.0;
        F0            = 0.0;
        Q             = 0.0;
        T             = 0.0;
        cail          = 0.0;
    }

    /**
     * Reports whether the path exists and stops playback when it does not, so each failing branch
     * silences the noise before the fail message.
     */
    public boolean checkFileExist (String filePath) {
        File diaFile = new File(filePath);
        if(!diaFile.exists()) {
            stopPlay();
            return false;
        }
        return true;
    }
    /**
     * Runs one command as the plain shell user and collects its output.
     */
    public static CommandResult execCommand(String command) {
        return execCommand(new String[] {command}, false, true);
    }

    /**
     * Starts `sh` or `su`, writes each non-null command plus a newline, then `exit`, waits for the
     * shell to end and, if asked, reads all stdout and stderr lines. The result is the shell exit
     * code, or -1 when no commands are given or an exception happens before waitFor returns.
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;

        DataOutputStream os = null;
        try {
            // Commands go to the shell's stdin instead of being passed as arguments, so several
            // can run in the same session.
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }

                os.write(command.getBytes());
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            os.writeBytes(COMMAND_EXIT);
            os.flush();

            // Output is read only after the process has ended.
            result = process.waitFor();

            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String temp;
                while ((temp = successResult.readLine()) != null) {
                    successMsg.append(temp);
                    // Each line keeps a newline, so a single-line reply ends in "\n".
                    successMsg.append("\n");
                }

                while ((temp = errorResult.readLine()) != null) {
                    errorMsg.append(temp);
                    errorMsg.append("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The process is destroyed on every path, including after an exception.
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(
            result,
            successMsg == null ? null : successMsg.toString(),
            errorMsg == null ? null : errorMsg.toString());
    }

    /**
     * Plain holder for exit code and captured text; the messages are null when output was not
     * requested or the command list was empty.
     */
    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result) {
            this.result = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /** resultCode
     *  0:failed
     *  1:pass*/
    private void destroy(int resultCode) {
        // Codes other than 0 or 1 save nothing but still finish the activity.
        switch (resultCode) {
            case 0:
                Util.saveTestResult(new StringBuffer()
                                    .append("TEST_LOUDSPEAKERPACALIBRATION\n")
                                    .append("TEST_LOUDSPEAKERPACALIBRATION:FAIL\n")
                                    .toString());
                Log.d("TEST_LOUDSPEAKERPACALIBRATION","FAIL");
                break;
            case 1:
                Util.saveTestResult(new StringBuffer()
                                    .append("TEST_LOUDSPEAKERPACALIBRATION\n")
                                    .append("TEST_LOUDSPEAKERPACALIBRATION:PASS\n")
                                    .toString());
                Log.d("TEST_LOUDSPEAKERPACALIBRATION","PASS");
                break;
        }

        this.finish();
    }
}
