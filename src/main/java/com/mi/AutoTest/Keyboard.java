/*
 * Tests the volume-up, volume-down and power keys by recording each key's press and release,
 * colouring its image red on press and green on release, and saving a PASS, FAIL or NOTEST record.
 * Each of the six events sets one bit in mAction, and the test passes only when all six bits are
 * set. It ends through destroy() in one of three ways: when a volume event completes the mask, 1.5
 * s after a power key event, or after a 30 s timer posts MSG_TEST_FINISH to mInHandler. Other
 * listed keys are swallowed, and auto_test_mode_on is 1 while the activity is resumed and 0
 * otherwise.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class Keyboard extends Activity{
    public static final String PASS = "pass";
    public static final String KEYBOARD = "keyboard";
    private final String TAG = KEYBOARD;

    private ContentResolver mContentResolver;
    private ImageView mUp, mDown, mLeft, mRight, mCenter;
    private ImageView mHome, mMenu, mBack, mcamera, mCall, mEndcall, mSearch, mPlayPause, mNext, mPrevious,
            mAppSwitch, mVolumeUp, mVolumeDown, mPower, mReset;
    /**
     * Bit mask of the key events seen so far. It is built only by OR, so repeated or duplicate
     * events leave it unchanged.
     */
    private int  mAction;
    /**
     * All six event bits together: 0x01+0x02+0x04+0x08+0x10+0x20 = 63.
     */
    private static final int KEY_ACTION_PASS = 63;
    private static final int KEY_NUMBER_VOLUMEUP_DOWM = 0x01;
    private static final int KEY_NUMBER_VOLUMEUP_UP = 0x02;
    private static final int KEY_NUMBER_VOLUMEDOWN_DOWN = 0x04;
    private static final int KEY_NUMBER_VOLUMEDOWN_UP = 0x08;
    private static final int KEY_NUMBER_POWER_DOWN = 0x10;
    private static final int KEY_NUMBER_POWER_UP = 0x20;
    private Timer timer;
    private TimerTask timerTask;
    private AudioManager mAudioManager;
    /**
     * Set once destroy() has run; it guards against a second destroy from the handler or from a
     * key.
     */
    boolean destroy;
    /**
     * True after any volume or power event; together with timeOut it separates NOTEST from FAIL.
     */
    boolean hasPress;
    /**
     * Set only by the initial 30 s timer task, just before it posts the finish message.
     */
    boolean timeOut;
    IWindowManager mWm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.keyboard);
        mContentResolver = getContentResolver();
        mPower = (ImageView) this.findViewById(R.id.power);
        mPower.setVisibility(View.VISIBLE);
        mVolumeUp = (ImageView) this.findViewById(R.id.volume_up);
        mVolumeUp.setVisibility(View.VISIBLE);
        mVolumeDown = (ImageView) this.findViewById(R.id.volume_down);
        mVolumeDown.setVisibility(View.VISIBLE);
        mUp = (ImageView) this.findViewById(R.id.up);
        mDown = (ImageView) this.findViewById(R.id.down);
        mLeft = (ImageView) this.findViewById(R.id.left);
        mRight = (ImageView) this.findViewById(R.id.right);
        mCenter = (ImageView) this.findViewById(R.id.center);
        mHome = (ImageView) this.findViewById(R.id.home);
        mHome.setVisibility(View.INVISIBLE);
        mMenu = (ImageView) this.findViewById(R.id.menu);
        mMenu.setVisibility(View.INVISIBLE);
        mBack = (ImageView) this.findViewById(R.id.back);
        mBack.setVisibility(View.INVISIBLE);
        mSearch = (ImageView) this.findViewById(R.id.search);
        mCall = (ImageView) this.findViewById(R.id.call);
        mcamera = (ImageView) this.findViewById(R.id.camera);
        mEndcall = (ImageView) this.findViewById(R.id.endcall);
        mPlayPause = (ImageView) this.findViewById(R.id.play_pause);
        mNext = (ImageView) this.findViewById(R.id.next);
        mPrevious = (ImageView) this.findViewById(R.id.previous);
        mAppSwitch = (ImageView) this.findViewById(R.id.app_switch);
        mReset = (ImageView) this.findViewById(R.id.reset);
        timer = new Timer();
        // The task only sets timeOut and posts MSG_TEST_FINISH, because it runs on the Timer's own
        // thread rather than the UI thread.
        timerTask = new TimerTask() {
            public void run() {
                timeOut = true;
                Log.d(TAG, "timerTask-->destroy()");
                mInHandler.sendEmptyMessage(MSG_TEST_FINISH);
            }};
        // If no finish happens first, destroy runs on the UI thread after 30 s.
        timer.schedule(timerTask, 30 * 1000);
    }

    /**
     * Replaces any pending timeout with a 10 s one unless the test has already ended. Cancel and
     * purge first drop the old task from the timer queue.
     */
    private void autoCheck() {
        timerTask.cancel();
        timer.purge();
        if (destroy) {
            return;
        }
        try {
            timerTask = null;
            timerTask = new TimerTask() {
                public void run() {
                    Log.d(TAG, "timerTask-->destroy()");
                    mInHandler.sendEmptyMessage(MSG_TEST_FINISH);
                }
            };
            timer.schedule(timerTask, 10*1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * auto_test_mode_on is kept at 1 only while the activity is in the foreground.
     */
    public void onResume() {
        Log.d(TAG, "this is onResume");
        super.onResume();
        enableKeyboardTestMode(true);
    }

    public void onPause() {
        Log.d(TAG, "this is onPause");
        super.onPause();
        enableKeyboardTestMode(false);
    }

    /**
     * Cancelling the timer and removing queued MSG_TEST_FINISH keeps a pending timeout, or the 1.5
     * s power-key finish, from firing after the activity is gone.
     */
    public void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        timer.cancel();
        mInHandler.removeMessages(MSG_TEST_FINISH);
        super.onDestroy();
        enableKeyboardTestMode(false);
    }

    private void enableKeyboardTestMode(boolean enable) {
        if (enable) {
            Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 1);
        } else {
            Settings.Global.putInt(mContentResolver, "auto_test_mode_on", 0);
        }
    }

    private static final int MSG_TEST_FINISH = 1000;
    private static final String POWER_UP = "power_up";
    private static final String POWER_DOWN = "power_down";
    private static final String VOLUMEDOWN_UP = "volumeDown_up";
    private static final String VOLUMEDOWN_DOWN = "volumeDown_down";
    private static final String VOLUMEUP_DOWM = "volumeUp_down";
    private static final String VOLUMEUP_UP = "volumeUp_up";
    private boolean resultVolumeUp_down = false;
    private boolean resultVolumeUp_up = false;
    private boolean resultVolumeDown_down = false;
    private boolean resultVolumeDown_up = false;
    private boolean resultPower_down = false;
    private boolean resultPower_up = false;
    private String mKeyResult = "";

    private Handler mInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The destroy flag skips a finish message that arrives after the test has already
            // ended, for example a power-key message queued before both volume keys completed the
            // mask.
            case MSG_TEST_FINISH:
                if (!destroy) {
                    destroy();
                }
            default:
                break;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getEventTime();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        // These keys are consumed here with no effect on the test state.
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_Z:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_NEXT:
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_APP_SWITCH:
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mVolumeUp.setBackgroundColor(Color.RED);
                mAction |= KEY_NUMBER_VOLUMEUP_DOWM;
                resultVolumeUp_down = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                mVolumeUp.setBackgroundColor(Color.GREEN);
                mAction |= KEY_NUMBER_VOLUMEUP_UP;
                resultVolumeUp_up = true;
            }
            hasPress = true;
            // The pass check runs after both volume keys, so the test ends at once when the last
            // of the six events is a volume event.
            if (!destroy && mAction == KEY_ACTION_PASS) {
                Log.d(TAG, "KeyEvent.KEYCODE_VOLUME_UP-->destroy=false && mAction == KEY_ACTION_PASS-->destroy()");
                destroy();
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mVolumeDown.setBackgroundColor(Color.RED);
                mAction |= KEY_NUMBER_VOLUMEDOWN_DOWN;
                resultVolumeDown_down = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                mVolumeDown.setBackgroundColor(Color.GREEN);
                mAction |= KEY_NUMBER_VOLUMEDOWN_UP;
                resultVolumeDown_up = true;
            }
            hasPress = true;
            if (!destroy && mAction == KEY_ACTION_PASS) {
                Log.d(TAG, "KeyEvent.KEYCODE_VOLUME_DOWN-->destroy=false && mAction == KEY_ACTION_PASS-->destroy()");
                destroy();
            }

            return true;
        // Power events never check the mask directly. Each one queues MSG_TEST_FINISH after 1.5 s,
        // so the test ends then whatever mAction holds. For example, pressing and releasing power
        // with no volume keys gives mask 0x30 = 48, which is FAIL.
        case KeyEvent.KEYCODE_POWER:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mPower.setBackgroundColor(Color.RED);
                mAction |= KEY_NUMBER_POWER_DOWN;
                resultPower_down = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                mPower.setBackgroundColor(Color.GREEN);
                mAction |= KEY_NUMBER_POWER_UP;
                resultPower_up = true;
            }
            hasPress = true;
            mInHandler.sendEmptyMessageDelayed(MSG_TEST_FINISH, 1500);
            return true;
        default:
            // Unlisted keys go through normal dispatch.
            return super.dispatchKeyEvent(event);
        }
        return true;
    }
    public void destroy() {
        destroy = true;
        Intent intent = new Intent();
        intent.putExtra(KEYBOARD, getKeyResult());
        Log.d(TAG, "jdoe--result:" + getKeyResult());
        // Result code 1 is given only for the full mask 63; anything else gives -1. The intent
        // carries the list of missing events under "keyboard".
        if (mAction == KEY_ACTION_PASS) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        timer.cancel();
        StringBuffer buffer = new StringBuffer();
        buffer.append("TEST_KEY" + "\n");

        // The missing-event line is written only when the list is non-empty and some key was
        // pressed, so a full pass or an untouched timeout adds no line.
        if (!TextUtils.isEmpty(getKeyResult()) && hasPress) {
            buffer.append(getKeyResult() + "\n");
        }

        // NOTEST needs both the 30 s timeout and no key event. A timeout after any press is judged
        // by the mask like any other end.
        buffer.append("TEST_KEY" + ":" + ((timeOut && !hasPress) ?
        		"NOTEST" : (mAction == KEY_ACTION_PASS ?
        				"PASS" : "FAIL")) + "\n");
        Util.saveTestResult(buffer.toString());
        finish();
    }

    /**
     * Builds a ";"-separated list of the events not yet seen, in fixed order, with no separator
     * after the last name. After only a volume-up press and release it returns
     * "volumeDown_down;volumeDown_up;power_down;power_up", and it returns "" once all six are
     * seen.
     */
    private String getKeyResult() {
        String str = "";
        if (!resultVolumeUp_down) {
            str = str + VOLUMEUP_DOWM + ";";
        }
        if (!resultVolumeUp_up) {
            str = str + VOLUMEUP_UP + ";";
        }
        if (!resultVolumeDown_down) {
            str = str + VOLUMEDOWN_DOWN + ";";
        }
        if (!resultVolumeDown_up) {
            str = str + VOLUMEDOWN_UP + ";";
        }
        if (!resultPower_down) {
            str = str + POWER_DOWN + ";";
        }
        if (!resultPower_up) {
            str = str + POWER_UP;
        }
        return str;
    }
}
