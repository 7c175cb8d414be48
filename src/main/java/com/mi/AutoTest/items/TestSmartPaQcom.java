/*
 * Runs a two-phase speaker amplifier check and reports each outcome to a caller-supplied handler.
 * startTest prepares three files under /persist/audio and loads a looping silent clip at full
 * music volume. If no wired headset is reported, it plays the clip on the speaker and posts
 * mRunnable after 2000 ms. mRunnable reads dsm_ctrl output three times and passes the resistance
 * fields to handleData, which range-checks and averages them, stores the average, then smartpatest
 * plays pink noise and posts mRunnable2 to judge the FC reading and store FC and Q. Both runnables
 * run on the looper of the thread that built the object, so their sleeps block that thread.
 * stopTest unregisters the receiver, stops playback on a separate thread and drops pending
 * runnables.
 */
package com.mi.AutoTest.items;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;

import com.mi.AutoTest.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class TestSmartPaQcom {
    /**
     * The what value of every status message; sendMessage passes the same literal 1 to
     * obtainMessage.
     */
    public static final int MSG_TESTING_UI_CHANGE = 1;
    private static final String TAG = "TestSmartPaQcom";
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper; both
     * runnables are posted here and run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Caller's handler that receives every result message built by sendMessage.
     */
    private Handler mStateHandler = null;
    /**
     * Static, so each constructor call replaces it for every instance.
     */
    private static Context mContext;
    private AudioManager mAudioManager = null;
    private MediaPlayer mPlayer = null;
    private HeadsetBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Last "state" extra from a HEADSET_PLUG broadcast, or 1 when a headset is still reported;
     * sent as "Headset".
     */
    private int ear_state = 0;
    private long delay_time = 2000L;
    /**
     * While true, sendMessage delays delivery by delay_time; startTest sets it, and stopTest, plug
     * events and the headset-present branch clear it.
     */
    private boolean firststart = true;
    private final String mPreCommand = "dsm_ctrl -w 104 0";
    private final String mCommand = "dsm_ctrl -r 0";
    /**
     * Fields in dsm_ctrl output are read by finding a field name and slicing up to its numbered
     * end tag; DC_RES ends at "019:".
     */
    private final String DSM_CTRL = "DSM_API_GET_ADAPTIVE_DC_RES";
    private final String END_TAG_19 = "019:";
    private final String FILE_PATH = "/persist/audio";
    private final String FILE_NAME = "speaker_calib.data";
    /**
     * checkData multiplies a scaled reading by 3.67 and accepts [5.6, 8.4], so readings from about
     * 1.525886 to 2.288828 pass.
     */
    private final double MULTIPLE = 3.67D;
    private final double MINI_VALUE_T = 5.6D;
    private final double MAX_VALUE_T = 8.4D;
    private File mFileDir;
    private File mFile;
    private String smartPA = "";
    /**
     * 0 until a verdict is reached; 1 means pass and 2 means fail or a headset blocked the test.
     */
    private int smartPAPass = 0;
    private final int TEST_COUNT = 3;
    private final String DSM_EANBLE = "DSM_API_SETGET_ENABLE_SMART_PT";
    private final String END_TAG_106 = "106:";
    private final String ADAPTIVE_FC = "DSM_API_GET_ADAPTIVE_FC";
    private final String END_TAG_17 = "017:";
    private final String ADAPTIVE_Q = "DSM_API_GET_ADAPTIVE_Q";
    private final String END_TAG_18 = "018:";
    private final String F0_FILE = "speaker_F0.data";
    private final String Q_FILE = "speaker_Q.data";
    /**
     * First failing formatted value from handleData, or the first line read back from
     * speaker_calib.data on success; sent as "Result".
     */
    private String result;
    /**
     * Second-phase verdict text; once non-empty, sendMessage reports it instead of smartPA.
     */
    private String smartpaResult = "";
    private File mFileF0;
    private File mFileQ;
    private String smartpaF0 = "";
    private String smartpaQ = "";
    /**
     * mRunnable2 treats an FC value within 0.1 of 880 as unsettled and reads again; the pass range
     * 780 to 1000 is exclusive at both ends.
     */
    private final double STANDARD_FRE = 880.0D;
    private final double MAX_FRE = 1000.0D;
    private final double MIN_FRE = 780.0D;
    public static final String COMMAND_SU = "su";
    public static final String COMMAND_SH = "sh";
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_LINE_END = "\n";
    /**
     * Wait between starting pink noise and the first FC/Q read.
     */
    private long delay_time2 = 5000L;

    /**
     * Phase one: write a dsm_ctrl setting, take three readings, check the enable field on the
     * first, and hand the resistance segments to handleData; any bad reading fails the phase at
     * once.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            TestSmartPaQcom.CommandResult result = TestSmartPaQcom.execCommand("dsm_ctrl -w 104 0");
            Log.d("TestSmartPaQcom", "result:" + result.result + "\n SuccessMsg:" + result.successMsg + "\n ErrorMsg:" + result.errorMsg);

            // The 3000 ms pause separates the write from the first read.
            TestSmartPaQcom.this.SleepTime(3000);

            // Holds the raw output of each read, then is overwritten with just its DC_RES segment
            // before handleData.
            String[] res = new String[3];
            for (int i = 0; i < 3; i++) {
                TestSmartPaQcom.CommandResult result_104 = TestSmartPaQcom.execCommand("dsm_ctrl -r 0");

                // The dsm_ctrl output is taken from the shell's error stream, not its standard
                // output.
                res[i] = result_104.errorMsg;

                // Null output (execCommand failed before reading), blank output or output under 27
                // characters stops playback and reports failure.
                if ((res[i] == null) || ("".equals(res[i].trim())) || (res[i].length() < 27)) {
                    TestSmartPaQcom.this.smartPAPass = 2;
                    TestSmartPaQcom.this.smartPA = TestSmartPaQcom.mContext.getString(R.string.Fail);
                    TestSmartPaQcom.this.stopPlay();
                    TestSmartPaQcom.this.sendMessage();
                    return;
                }
                // Only the first reading checks the enable field: the text between its name and
                // "106:" is reduced to digits and must be exactly "0000000", so any other digit or
                // an extra digit fails.
                if(i==0){
                    int index_106 = res[i].indexOf("DSM_API_SETGET_ENABLE_SMART_PT") + "DSM_API_SETGET_ENABLE_SMART_PT".length();
                    String res_104 = res[i].substring(index_106, res[i].indexOf("106:"));
                    Log.d("TestSmartPaQcom","111res_104" + " =" + res_104);
                    res_104 = res_104.replaceAll("\\D+", "");
                    Log.d("TestSmartPaQcom","222res_104" + " =" + res_104);
                    if (!"0000000".equals(res_104)) {
                        TestSmartPaQcom.this.smartPAPass = 2;
                        TestSmartPaQcom.this.smartPA = TestSmartPaQcom.mContext.getString(R.string.Fail);
                        TestSmartPaQcom.this.stopPlay();
                        TestSmartPaQcom.this.sendMessage();
                        return;
                    }
                }


                // The segment is kept raw here; handleData strips non-digits later.
                int index = res[i].indexOf("DSM_API_GET_ADAPTIVE_DC_RES") + "DSM_API_GET_ADAPTIVE_DC_RES".length();
                res[i] = res[i].substring(index, res[i].indexOf("019:"));
                Log.d("TestSmartPaQcom", "res[" + i + "]" + " = " + res[i]);
                TestSmartPaQcom.this.SleepTime(100);
            }
            // Stopping releases and nulls the player, so setAudio_2 in phase two starts from a
            // fresh MediaPlayer.
            TestSmartPaQcom.this.stopPlay();
            TestSmartPaQcom.this.handleData(res);
        }
    };

    /**
     * Phase two: up to three reads of FC and Q while pink noise plays; the first FC not near 880
     * decides pass or fail, and both values are written to their files.
     */
    private Runnable mRunnable2 = new Runnable() {
        public void run() {
            for (int i = 0; i < 3; i++) {
                TestSmartPaQcom.CommandResult result_0 = TestSmartPaQcom.execCommand("dsm_ctrl -r 0");
                String command_Res = result_0.errorMsg;
                // Same guard as phase one but with a 23-character minimum.
                if ((command_Res == null) || ("".equals(command_Res.trim())) || (command_Res.length() < 23)) {
                    TestSmartPaQcom.this.smartPAPass = 2;
                    TestSmartPaQcom.this.smartpaResult = TestSmartPaQcom.mContext.getString(R.string.Fail);
                    TestSmartPaQcom.this.sendMessage();
                    TestSmartPaQcom.this.stopPlay();
                    return;
                }
                // FC ends at "017:" and Q at "018:"; convertData keeps the digits and scales by
                // 0.000001, so "880000000" becomes 880.0.
                int index_fc = command_Res.indexOf("DSM_API_GET_ADAPTIVE_FC") + "DSM_API_GET_ADAPTIVE_FC".length();

                String res_fre = command_Res.substring(index_fc, command_Res.indexOf("017:"));
                int index_q = command_Res.indexOf("DSM_API_GET_ADAPTIVE_Q") + "DSM_API_GET_ADAPTIVE_Q".length();
                String res_q = command_Res.substring(index_q, command_Res.indexOf("018:"));
                double currentFatal = TestSmartPaQcom.this.convertData(res_fre);
                double currentQ = TestSmartPaQcom.this.convertData(res_q);

                Log.d("TestSmartPaQcom", "f0 =" + currentFatal);
                Log.d("TestSmartPaQcom", "q =" + currentQ);

                // Reads 0 and 1 that are near 880 wait 500 ms and retry; a third such read records
                // the values and fails, so the loop always leaves with a verdict.
                if (Math.abs(currentFatal - 880.0D) < 0.1D) {
                    if (i == 2) {
                        TestSmartPaQcom.this.smartpaF0 = TestSmartPaQcom.this.convertoString(currentFatal);
                        TestSmartPaQcom.this.smartpaQ = TestSmartPaQcom.this.convertoString(currentQ);

                        TestSmartPaQcom.this.smartPAPass = 2;
                        TestSmartPaQcom.this.smartpaResult = TestSmartPaQcom.mContext.getString(R.string.Fail);

                        break;
                    }

                    TestSmartPaQcom.this.SleepTime(500);
                } else {
                    TestSmartPaQcom.this.smartpaF0 = TestSmartPaQcom.this.convertoString(currentFatal);
                    TestSmartPaQcom.this.smartpaQ = TestSmartPaQcom.this.convertoString(currentQ);
                    // Example: 850.5 passes, while exactly 780.0 or 1000.0 fails.
                    if ((currentFatal > 780.0D) && (currentFatal < 1000.0D)) {
                        TestSmartPaQcom.this.smartPAPass = 1;
                        TestSmartPaQcom.this.smartpaResult = TestSmartPaQcom.mContext.getString(R.string.Success);
                    } else {
                        TestSmartPaQcom.this.smartPAPass = 2;
                        TestSmartPaQcom.this.smartpaResult = TestSmartPaQcom.mContext.getString(R.string.Fail);
                    }
                    break;
                }
            }


            // Every path that reaches here has set smartpaF0 and smartpaQ, so both files get this
            // run's values even on failure.
            TestSmartPaQcom.this.writeToFile(TestSmartPaQcom.this.mFileF0, TestSmartPaQcom.this.smartpaF0);
            TestSmartPaQcom.this.writeToFile(TestSmartPaQcom.this.mFileQ, TestSmartPaQcom.this.smartpaQ);
            TestSmartPaQcom.this.sendMessage();

            TestSmartPaQcom.this.stopPlay();
        }
    };

    /**
     * Only what == 100 (media server died) is handled: the player is rebuilt with the looping
     * silence clip, whichever clip was playing. Returning true marks the error as handled so the
     * completion listener is not called.
     */
    private final MediaPlayer.OnErrorListener mPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            boolean mIsError = true;
            Log.d("TestSmartPaQcom", "onError,what = " + what + ",extra=" + extra);

            if (100 == what) {
                Log.d("TestSmartPaQcom", "onError: MEDIA_SERVER_DIED");
                if (TestSmartPaQcom.this.mPlayer != null) {
                    TestSmartPaQcom.this.mPlayer.release();
                    TestSmartPaQcom.this.mPlayer = null;
                }
                TestSmartPaQcom.this.mPlayer = new MediaPlayer();
                TestSmartPaQcom.this.mPlayer.setWakeMode(TestSmartPaQcom.mContext, PowerManager.PARTIAL_WAKE_LOCK);
                TestSmartPaQcom.this.mPlayer.setOnErrorListener(mPlayerErrorListener);

                TestSmartPaQcom.this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    AssetFileDescriptor afd = TestSmartPaQcom.mContext.getResources().openRawResourceFd(R.raw.silence);
                    TestSmartPaQcom.this.mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    TestSmartPaQcom.this.mPlayer.setLooping(true);

                    TestSmartPaQcom.this.mPlayer.prepare();
                    TestSmartPaQcom.this.mPlayer.start();
                } catch (IOException e) {
                    Log.e("TestSmartPaQcom", "Exception: Cannot call MediaPlayer prepare.", e);
                } catch (IllegalStateException e) {
                    Log.e("TestSmartPaQcom", "Exception: Cannot call MediaPlayer prepare.", e);
                }
            }

            return mIsError;
        }
    };

    /**
     * Stores the result handler and context and fetches the audio service; the context becomes the
     * shared static one.
     */
    public TestSmartPaQcom(Handler stateHandler, Context context) {
        this.mStateHandler = stateHandler;
        mContext = context;
        this.mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Order matters: setAudio must create the player before startPlay, since play(true) does
     * nothing when mPlayer is null. A wired headset aborts the test with a remove_headset report.
     */
    public void startTest() {
        Log.d("TestSmartPaQcom", "startTest");
        firststart = true;
        createFile();
        setAudio();

        if (!isAntennaAvailable()) {
            // Routes output to the speaker before playback starts.
            this.mAudioManager.setSpeakerphoneOn(true);
            AudioSystem.setForceUse(1, 1);
            startPlay("startTest");
            registerBroadcast();
            // Sets the sys.smartpaon property to 1.
            changeMode("on");
            this.mHandler.postDelayed(this.mRunnable, this.delay_time);
        } else {
            Log.d("TestSmartPaQcom", "need remove headset, play audio fail");
            // Clearing firststart makes the remove_headset report go out at once rather than after
            // 2000 ms.
            firststart = false;
            smartPAPass = 2;
            smartPA = mContext.getString(R.string.remove_headset);
            sendMessage();
        }
    }

    /**
     * Removing callbacks drops only pending runnables; one already running continues. The player
     * is released on StopAudioUseThread, and the caller then sleeps 200 ms.
     */
    public void stopTest() {
        Log.d("TestSmartPaQcom", "stopTest()");
        if (this.mBroadcastReceiver != null) {
            Log.i("TestSmartPaQcom", "Unregister broadcast receiver.");
            mContext.unregisterReceiver(this.mBroadcastReceiver);
            this.mBroadcastReceiver = null;
        }

        changeMode("off");
        firststart = false;
        new StopAudioUseThread("TestSmartPaQcom").start();
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mHandler.removeCallbacks(this.mRunnable2);
        SleepTime(200);
    }

    public void sendMessage() {
        Bundle bundle = new Bundle();
        Message message = this.mStateHandler.obtainMessage(1);
        bundle.putString("name", "SmartPa");

        // After the second phase its verdict stands in smartpaResult.
        bundle.putString("smartPA", smartpaResult.isEmpty() ? smartPA : smartpaResult);
        bundle.putInt("smartPAPass", smartPAPass);
        bundle.putInt("Headset", ear_state);
        bundle.putString("Result", result);
        message.setData(bundle);
        // Reports sent while firststart is still true, including phase-one failures, arrive 2000
        // ms late.
        if (firststart)
            this.mStateHandler.sendMessageDelayed(message, this.delay_time);
        else
            this.mStateHandler.sendMessage(message);
    }

    /**
     * True when a wired headset is reported; callers treat that as blocking the speaker test.
     */
    private boolean isAntennaAvailable() {
        boolean ret = false;
        if (this.mAudioManager.isWiredHeadsetOn()) {
            ret = true;
        }
        return ret;
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the caller carries on.
     */
    private void SleepTime(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException localInterruptedException) {
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        this.mBroadcastReceiver = new HeadsetBroadcastReceiver();
        Log.d("TestSmartPaQcom", "Register broadcast receiver.");
        mContext.registerReceiver(this.mBroadcastReceiver, filter);
    }

    /**
     * Any exception from play is logged so the caller continues.
     */
    private void startPlay(String str) {
        Log.d("TestSmartPaQcom", "startPlay > " + str);
        try {
            play(true);
        } catch (Exception e) {
            Log.e("TestSmartPaQcom", "Exception: Cannot call MediaPlayer prepare.", e);
        }
    }

    private void stopPlay() {
        try {
            play(false);
        } catch (Exception e) {
            Log.e("TestSmartPaQcom", "Exception: Cannot call MediaPlayer prepare.", e);
        }
    }

    /**
     * Disabling stops and releases the player only if it is playing and drops the reference, so a
     * later setAudio must create a new one. Enabling prepares and starts it only when it exists
     * and is idle.
     */
    private void play(boolean isEnable) {
        Log.d("TestSmartPaQcom", ">>> enableFMAudio: " + isEnable);
        if (!isEnable) {
            if (!this.mPlayer.isPlaying()) {
                Log.d("TestSmartPaQcom", "warning: audio is already disabled.");
                return;
            }
            Log.d("TestSmartPaQcom", "stop audio.");
            this.mPlayer.stop();
            this.mPlayer.release();
            this.mPlayer = null;
        } else if ((this.mPlayer != null) && (!this.mPlayer.isPlaying())) {
            try {
                this.mPlayer.setLooping(true);

                this.mPlayer.prepare();
                this.mPlayer.start();
            } catch (IOException e) {
                Log.e("TestSmartPaQcom", "Exception: Cannot call MediaPlayer prepare.", e);
            } catch (IllegalStateException e) {
                Log.e("TestSmartPaQcom", "Exception: Cannot call MediaPlayer prepare.", e);
            }
            Log.d("TestSmartPaQcom", "volume stream out = " + this.mAudioManager.getStreamVolume(3));
            Log.d("TestSmartPaQcom", "Start audio.");
        } else {
            Log.d("TestSmartPaQcom", "warning: audio is already enabled.");
        }
    }

    /**
     * Replaces mPlayer with a new player on the raw silence resource and raises the music stream
     * to its maximum; the player is prepared later in play.
     */
    private void setAudio() {
        Log.v("TestSmartPaQcom", "setAudio");
        try {
            this.mPlayer = new MediaPlayer();
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.silence);
            FileDescriptor fd = afd.getFileDescriptor();
            this.mPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStreamVolume(this.mAudioManager.getStreamMaxVolume(3));
    }

    /**
     * Same as setAudio but with the raw pinknoise20s resource, used by phase two.
     */
    private void setAudio_2() {
        Log.v("TestSmartPaQcom", "setAudio_2");
        try {
            this.mPlayer = new MediaPlayer();
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.pinknoise20s);
            FileDescriptor fd = afd.getFileDescriptor();
            this.mPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStreamVolume(this.mAudioManager.getStreamMaxVolume(3));
    }

    private void setStreamVolume(int volume) {
        Log.d("TestSmartPaQcom", "volume stream in= " + volume);
        this.mAudioManager.setStreamVolume(3, volume, 4);
    }

    /**
     * Makes sure the directory and the calibration, F0 and Q files exist, then adjusts permissions
     * through sh; creation failures are only logged.
     */
    private void createFile() {
        this.mFileDir = new File("/persist/audio");
        if (!this.mFileDir.exists()) {
            this.mFileDir.mkdirs();
        }
        this.mFile = new File(FILE_PATH + File.separator + FILE_NAME);
        this.mFileF0 = new File(FILE_PATH + File.separator + F0_FILE);
        this.mFileQ = new File(FILE_PATH + File.separator + Q_FILE);
        if (!this.mFile.exists()) {
            try {
                this.mFile.createNewFile();
                Log.d("TestSmartPaQcom", "mFile.createNewFile();");
            } catch (IOException localIOException1) {
                localIOException1.printStackTrace();
            }
        }

        if (!this.mFileF0.exists()) {
            try {
                this.mFileF0.createNewFile();
                Log.d("TestSmartPaQcom", "mFileF0.createNewFile();");
            } catch (IOException localIOException1) {
                localIOException1.printStackTrace();
            }
        }

        if (!this.mFileQ.exists()) {
            try {
                this.mFileQ.createNewFile();
                Log.d("TestSmartPaQcom", "mFileQ.createNewFile();");
            } catch (IOException localIOException1) {
                localIOException1.printStackTrace();
            }
        }

        String command_cali = "chmod 644 " + this.mFile.getAbsolutePath();
        String command = "chmod 644 " + this.mFileF0.getAbsolutePath();
        String command_q = "chmod 644 " + this.mFileQ.getAbsolutePath();
        // The directory gets mode 777 and each file 644; these run through plain sh, not su.
        TestSmartPaQcom.execCommand("chmod 777 " + FILE_PATH);
        TestSmartPaQcom.execCommand(command_cali);
        TestSmartPaQcom.execCommand(command);
        TestSmartPaQcom.execCommand(command_q);
        Log.d("TestSmartPaQcom", "chmod 777 /persist/audio");
        Log.d("TestSmartPaQcom", command_cali);
        Log.d("TestSmartPaQcom", command);
        Log.d("TestSmartPaQcom", command_q);
    }

    /**
     * Each segment keeps its digits and is scaled by 0.000001, then checked and formatted with
     * ".######". Example: readings 2.0, 2.1 and 2.2 all pass (2.0 × 3.67 = 7.34) and average to
     * "2.1", which is stored; a reading of 1.4 gives 5.138 and fails.
     */
    private void handleData(String[] res) {
        Log.d("TestSmartPaQcom", "handleData enter!!");

        int mlength = res.length;
        Log.d("TestSmartPaQcom", "mlength = " + mlength);

        double[] cali = new double[mlength];

        String[] cali_str = new String[mlength];

        boolean ret = false;
        boolean[] ret_array = new boolean[mlength];
        DecimalFormat df = new DecimalFormat(".######");
        double data = 0.0;
        double cali_data = 0.0;

        for (int i = 0; i < mlength; i++) {
            cali[i] = (Integer.parseInt(res[i].replaceAll("\\D+", "")) * 0.000001D);

            data += cali[i];
            ret_array[i] = checkData(cali[i]);
            cali_str[i] = df.format(cali[i]);
            Log.d("TestSmartPaQcom", "cali_str[" + i + "]" + "= " + cali_str[i]);
        }

        cali_data = data / mlength;
        String cali_aver = df.format(cali_data);
        Log.d("TestSmartPaQcom", "cali_aver = " + cali_aver);

        // n stays -1 only when every reading passes; ret becomes true only if the loop reaches the
        // last index without breaking.
        int n = -1;

        for (int i = 0; i < mlength; i++) {
            if (!ret_array[i]) {
                n = i;
                break;
            }
            if (i == mlength - 1) {
                ret = true;
            }
        }

        if (!ret) {
            // The reported value is the first failing reading, not the average.
            result = cali_str[n];
            smartPAPass = 2;
            smartPA = mContext.getString(R.string.Fail);
            sendMessage();
        } else {
            // The average is written, then readFromFile loads its first line into result so the
            // report carries the stored text.
            writeToFile(this.mFile, cali_aver);
            try {
                readFromFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Drops any other pending posting of mRunnable before phase two starts.
            this.mHandler.removeCallbacks(this.mRunnable);
            smartpatest();
        }
    }

    /**
     * Starts phase two with the pink-noise clip after checking the headset again; the plug
     * receiver from startTest stays registered.
     */
    private void smartpatest() {
        Log.d("TestSmartPaQcom", "smartpatest enter");
        setAudio_2();
        if (!isAntennaAvailable()) {
            this.mAudioManager.setSpeakerphoneOn(true);
            AudioSystem.setForceUse(1, 1);
            startPlay("startTest2");
            this.mHandler.postDelayed(this.mRunnable2, this.delay_time2);
        } else {
            Log.d("TestSmartPaQcom", "need remove headset, play audio fail");
            smartPAPass = 2;
            smartpaResult = mContext.getString(R.string.remove_headset);
            sendMessage();
        }

    }

    /**
     * Drops every non-digit and scales the resulting integer by 0.000001; for example "= 1234567"
     * gives 1.234567.
     */
    private double convertData(String res) {
        Log.d("TestSmartPaQcom", "convertData res =" + res);

        double data = 0.0D;
        res = res.replaceAll("\\D+", "");
        Log.d("TestSmartPaQcom", "convertData str =" + res);
        data = Integer.parseInt(res) * 0.000001D;

        return data;
    }

    /**
     * Formats with at most six decimals and no forced leading zero: 0.5 becomes ".5" and 880.0
     * becomes "880".
     */
    private String convertoString(double data) {
        String result = "";

        DecimalFormat df = new DecimalFormat(".######");
        result = df.format(data);
        Log.d("TestSmartPaQcom", "convertoString =" + result);
        return result;
    }

    /**
     * FileWriter without append mode, so the file is replaced by data; IO errors are only logged.
     */
    private void writeToFile(File file, String data) {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of speaker_calib.data into result; an empty file gives null.
     */
    private void readFromFile()
            throws IOException {
        this.mFile = new File(FILE_PATH + File.separator + FILE_NAME);
        BufferedReader in = new BufferedReader(new FileReader(this.mFile), 256);
        try {
            this.result = in.readLine();
        } finally {
            in.close();
        }
    }

    /**
     * Plug state 1 stops audio and turns the speaker off. Another state while a headset is still
     * reported forces ear_state to 1. Otherwise the speaker, full volume and playback are
     * restored; startPlay only restarts if a player still exists and is idle.
     */
    private class HeadsetBroadcastReceiver extends BroadcastReceiver {
        private HeadsetBroadcastReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TestSmartPaQcom", ">>> onReceive");
            String action = intent.getAction();
            if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                TestSmartPaQcom.this.ear_state = intent.getIntExtra("state", -1);
                Log.i("TestSmartPaQcom", "ear_state: " + TestSmartPaQcom.this.ear_state);
                if (TestSmartPaQcom.this.ear_state == 1) {
                    TestSmartPaQcom.this.stopPlay();
                    TestSmartPaQcom.this.mAudioManager.setSpeakerphoneOn(false);
                } else if (TestSmartPaQcom.this.isAntennaAvailable()) {
                    Log.i("TestSmartPaQcom", "ear_state: " + TestSmartPaQcom.this.ear_state + " , mAudioManager.isWiredHeadsetOn() is true");
                    TestSmartPaQcom.this.ear_state = 1;
                } else {
                    TestSmartPaQcom.this.mAudioManager.setSpeakerphoneOn(true);
                    TestSmartPaQcom.this.setStreamVolume(TestSmartPaQcom.this.mAudioManager.getStreamMaxVolume(3));
                    AudioSystem.setForceUse(1, 1);
                    TestSmartPaQcom.this.startPlay("onReceive");
                }
                // Any plug event clears firststart so later reports are sent at once.
                TestSmartPaQcom.this.firststart = false;
            }
        }
    }

    /**
     * Stops and releases the player off the calling thread, then drops the reference.
     */
    private class StopAudioUseThread extends Thread {
        public StopAudioUseThread(String name) {
            super(name);
        }

        public void run() {
            if (TestSmartPaQcom.this.mPlayer != null) {
                TestSmartPaQcom.this.mPlayer.stop();
                TestSmartPaQcom.this.mPlayer.release();
                TestSmartPaQcom.this.mPlayer = null;
            }
        }
    }

    /**
     * "on" and "off" set two separate properties, sys.smartpaon and sys.smartpaoff, each to 1;
     * other values only log.
     */
    private void changeMode(String str) {
        if (str.equals("on")) {
            SystemProperties.set("sys.smartpaon", "1");
        } else if (str.equals("off")) {
            SystemProperties.set("sys.smartpaoff", "1");
        } else {
            Log.d("TestSmartPaQcom", "Nothing to do!");
        }
    }

    /**
     * Runs one command in a non-root sh and collects its output.
     */
    public static CommandResult execCommand(String command) {
        return execCommand(new String[]{command}, false, true);
    }

    /**
     * Writes each non-null command plus a newline, then "exit", waits for the process, and only
     * then reads all of stdout and then all of stderr. The exit code stays -1 if the array is null
     * or empty or an exception occurs before waitFor.
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        if ((commands == null) || (commands.length == 0)) {
            return new CommandResult(-1, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // "su" when isRoot is true, otherwise "sh".
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");

            os = new DataOutputStream(process.getOutputStream());

            for (int i = 0; i < commands.length; i++) {
                String command = commands[i];
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }

            os.writeBytes("exit\n");
            os.flush();

            result = process.waitFor();

            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));

                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                String s;

                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                    successMsg.append('\n');
                }
                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                    errorMsg.append('\n');
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (successResult != null)
                    successResult.close();
                if (errorResult != null)
                    errorResult.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }

            if (process != null)
                process.destroy();
        }
        // Both messages are null when isNeedResultMsg is false or an exception occurred before the
        // readers were built.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg != null ? errorMsg.toString() : null);
    }

    /**
     * Exit code plus captured stdout and stderr text; the one-argument constructor leaves both
     * messages null.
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

    /**
     * Example: 2.0 × 3.67 = 7.34 lies in [5.6, 8.4] and passes; 1.4 × 3.67 = 5.138 fails.
     */
    private boolean checkData(double data) {
        boolean result = false;
        double cali = data * 3.67D;

        if ((cali >= 5.6D) && (cali <= 8.4D)) {
            result = true;
        }
        return result;
    }
}
