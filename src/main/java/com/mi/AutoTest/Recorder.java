/*
 * Keeps one sample file and at most one MediaRecorder or MediaPlayer at a time. startRecording and
 * startPlayback first call stop, which tears down whichever one is running and works out the
 * sample length. The state moves among idle, recording, playing and playback-done, and each change
 * or error goes to the single registered listener. Errors have no state of their own, so a failed
 * start leaves the state where stop put it.
 */
package com.mi.AutoTest;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to a file in the app's cache folder and plays it back. States and error
 * codes are the ones Mic1Loopback shows.
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "Recorder";

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    /** Playback reached the end of the sample. */
    public static final int PLAYBACK_DONE_STATE = 3;

    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    /**
     * These error codes are passed to onError. SDCARD_ACCESS_ERROR covers any IOException from
     * file creation, the recorder or the player, not only card access.
     */
    public static final int UNSUPPORTED_FORMAT = 4;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private OnStateChangedListener mListener;
    private int mState = IDLE_STATE;
    private File mSampleFile;
    /** Length of the last recording in seconds. */
    private int mSampleLength;
    /**
     * Wall-clock start time in milliseconds, set only once the recorder has started; stop
     * subtracts it to get mSampleLength.
     */
    private long mSampleStart;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public int state() {
        return mState;
    }

    public int sampleLength() {
        return mSampleLength;
    }

    public void startRecording(Context context) {
        // Releases any running recording or playback, so the microphone and the fields are free
        // before a new sample file is made.
        stop();
        try {
            mSampleFile = File.createTempFile("recording", ".3gpp", context.getCacheDir());
        } catch (IOException e) {
            setError(SDCARD_ACCESS_ERROR);
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
            // MediaRecorder needs the source, output format, encoder and output file set in this
            // order before prepare, and prepare before start.
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            releaseRecorder();
            setError(SDCARD_ACCESS_ERROR);
            return;
        } catch (RuntimeException e) {
            // The microphone is busy, for example in a call.
            releaseRecorder();
            setError(IN_CALL_RECORD_ERROR);
            return;
        }
        mSampleStart = System.currentTimeMillis();
        setState(RECORDING_STATE);
    }

    public void startPlayback() {
        stop();
        // There is nothing to play until a recording has made a sample file; the call then only
        // stops and reports nothing.
        if (mSampleFile == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mSampleFile.getAbsolutePath());
            // The listeners are set before prepare, so completion and playback errors come back to
            // this object.
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            releasePlayer();
            setError(SDCARD_ACCESS_ERROR);
            return;
        } catch (RuntimeException e) {
            releasePlayer();
            setError(INTERNAL_ERROR);
            return;
        }
        setState(PLAYING_STATE);
    }

    /** Ends a recording or a playback; the sample stays. */
    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any audio came in: the sample is empty.
                Log.w(TAG, "stop recording: " + e);
            }
            releaseRecorder();
            // Counts whole seconds, truncated: a recording stopped after 4,999 ms gives 4.
            mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
            setState(IDLE_STATE);
        }
        if (mPlayer != null) {
            mPlayer.stop();
            releasePlayer();
            setState(IDLE_STATE);
        }
    }

    /** Stops and erases the sample. */
    public void delete() {
        stop();
        if (mSampleFile != null) {
            mSampleFile.delete();
        }
        mSampleFile = null;
        mSampleLength = 0;
        setState(IDLE_STATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        releasePlayer();
        setState(PLAYBACK_DONE_STATE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setState(IDLE_STATE);
        setError(UNSUPPORTED_FORMAT);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
    }

    private void releasePlayer() {
        mPlayer.release();
        mPlayer = null;
    }

    private void setState(int state) {
        // Repeated states are dropped, so the listener hears only real changes; delete on an idle
        // recorder sends nothing.
        if (state == mState) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }

    /**
     * Errors leave mState alone, and they are lost when no listener is set.
     */
    private void setError(int error) {
        if (mListener != null) {
            mListener.onError(error);
        }
    }
}
