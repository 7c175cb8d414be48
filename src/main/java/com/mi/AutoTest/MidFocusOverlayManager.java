/*
 * Tracks a tap-to-focus state and reports it to a FocusUI. onSingleTapUp sets the state to
 * focusing, moves the indicator, asks the Listener to autofocus and shows the start. onAutoFocus
 * then records success or failure and updates the UI, so calls are expected in that order. Only
 * the focusing, success and fail states produce a UI call.
 */
package com.mi.AutoTest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class MidFocusOverlayManager {

    /**
     * Callbacks that show the focus indicator; this class calls clearFocus nowhere.
     */
    public interface FocusUI{
        public void setFocusPosition(int x, int y);
        public void onFocusStarted();
        public void onFocusSucceeded(boolean timeout);
        public void onFocusFailed(boolean timeout);
        public void clearFocus();
    }

    /**
     * Receives the request to start focusing; its result comes back through onAutoFocus.
     */
    public interface Listener{
        public void autoFocus();
    }

	private static final String TAG = "MidFocusOverlayManager";
	private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;
	private String mFocusMode;
    private String mOverrideFocusMode;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private List<Object> mFocusArea;
    private List<Object> mMeteringArea;
    private Listener mListener;
    private boolean mFocusDefault;
    private boolean mInitialized;
    private Handler mHandler;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mLockAeAwbNeeded;
    private boolean mAeAwbLock;
    private boolean mPreviousMoving;
    private String[] mDefaultFocusModes;
    private boolean mMirror;
    private int mDisplayOrientation;
    private FocusUI mUI;

    private boolean mZslEnabled = false;
    private boolean mTouchAFRunning = false;

    /**
     * Only the looper, listener and UI are stored; the focus modes and the mirror flag are not
     * kept.
     */
    public MidFocusOverlayManager(String[] defaultFocusModes, Listener listener, boolean mirror, Looper looper,FocusUI ui)
    {
        mHandler = new MainHandler(looper);
        mListener = listener;
        mUI = ui;
    }

    public MidFocusOverlayManager(Listener listener,FocusUI ui) {
        mListener = listener;
        mUI=ui;
   }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TOUCH_FOCUS: {
                    break;
                }
            }
        }
    }

    /**
     * mState holds one of these; updateFocusUI reacts to FOCUSING, SUCCESS and FAIL only.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_FOCUSING = 1;
    public static final int STATE_FINISHING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_PIE = 8;
    private int mState=0;

    public void setState(int state){
        mState=state;
    }

    public void onSingleTapUp(int x,int y)
    {
        setState(STATE_FOCUSING);
        // Shifts the tap by fixed offsets, so a tap at (500, 800) places the indicator at (320,
        // 500).
        mUI.setFocusPosition(x-180, y-300);
        mListener.autoFocus();
        updateFocusUI();

    }

    public void onAutoFocus(boolean success) {
        if( success )
        {
            mState = STATE_SUCCESS;
        }
        else
        {
             mState = STATE_FAIL;
        }
        updateFocusUI();
    }

    /**
     * IDLE, FINISHING, PIE and any other value make no UI call; the timeout argument is always
     * false here.
     */
    public void updateFocusUI() {
        if(mState == STATE_SUCCESS)
        {
            mUI.onFocusSucceeded(false);
        }
        else if(mState == STATE_FAIL)
        {
            mUI.onFocusFailed(false);
        }
        else if(mState == STATE_FOCUSING)
        {
            mUI.onFocusStarted();
        }
   }

}
