/*
 * Runs a full-screen display test in a ScreenTestView, stepped with the volume keys, and records
 * PASS, FAIL or NOTEST together with the view's point list. On key press only, volume-down calls
 * the view with isNext true and volume-up with false. When the view reports it is finished, the
 * view's isEmpty() decides the result. A 30 s task ends the test with -1 if no finish comes first.
 * Status bar expansion is blocked while the activity lives, and the latest instance is exposed
 * through S_ACTIVITY.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class LCD extends Activity {
    private static final String TAG = "LCD";
    /**
     * Holds the most recently created instance until it is destroyed.
     */
    public static LCD S_ACTIVITY;
    ScreenTestView mScreenTestView;
    private StatusBarManager mStatusBarManager;
    /**
     * Set only by the timeout task; combined with an empty view it yields NOTEST.
     */
    boolean timeOut;

    private Handler mHandler = new Handler();
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            timeOut = true;
            Log.d(TAG, "task-->destroy(-1)");
            destroy(-1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        S_ACTIVITY = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // On Android P and later, lets content extend into the display cutout area along the short
        // edges.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mStatusBarManager = (StatusBarManager) getApplicationContext().getSystemService(Service.STATUS_BAR_SERVICE);
        // Blocks status bar expansion; onDestroy restores it with DISABLE_NONE.
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);

        mScreenTestView = new ScreenTestView(LCD.this);
        setContentView(mScreenTestView);

        mHandler.postDelayed(task, 30 * 1000);

        // Long clicks are consumed and do nothing.
        mScreenTestView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the full-screen immersive flags each time focus returns, on KitKat or later.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    changeBackAndFinish(false);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    changeBackAndFinish(true);
                }
                break;
        }
        // Every key is consumed, so only the two volume keys have any effect.
        return true;
    }

    public void changeBackAndFinish(boolean isNext) {
        if (mScreenTestView.changeBackAndFinish(isNext)) {
            // For example, a finish with isEmpty() true gives 1 (PASS), and a finish with
            // isEmpty() false gives -1 (FAIL).
            if (mScreenTestView.isEmpty()) {
                Log.d(TAG, "changeBackAndFinish-->isNext=true mScreenTestView.isEmpty()=true-->destroy(1)");
                destroy(1);
            } else {
                Log.d(TAG, "changeBackAndFinish-->isNext=true mScreenTestView.isEmpty()=false-->destroy(-1)");
                destroy(-1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        if (mStatusBarManager != null) {
            mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
        }
        // Clears the static reference only if it still points here, so a newer instance is not
        // lost.
        if (S_ACTIVITY == this) {
            S_ACTIVITY = null;
        }
        super.onDestroy();
    }

    private void destroy(int result) {
        // Removing the timeout stops a second destroy after a key-driven finish.
        mHandler.removeCallbacks(task);
        Intent intent = new Intent();
        intent.putExtra("screen", mScreenTestView.getPointXYListToString());
        setResult(result, intent);

        StringBuffer buffer = new StringBuffer();
        buffer.append("TEST_LCD" + "\n");

        // NOTEST is written only when the view is empty and the 30 s timeout fired. Otherwise the
        // point list, plus a newline if it is non-empty, comes before the PASS/FAIL line.
        boolean notest = mScreenTestView.isEmpty() && timeOut;
        if (!notest) {
            String pointsXY = mScreenTestView.getPointXYListToString();
            if (!TextUtils.isEmpty(pointsXY)) {
                pointsXY = pointsXY + "\n";
            }
            buffer.append(pointsXY);
        }
        buffer.append("TEST_LCD" + ":" + (notest ?
        		"NOTEST" : (result == 1 ?
        				"PASS" : "FAIL")) + "\n");

        Util.saveTestResult(buffer.toString());
        finish();
    }
}
