/*
 * Launches an external fingerprint test activity on creation and turns its return, or a button
 * press, into this activity's own result. A return with request code 12270 or 10002 finishes with
 * result 0 whatever the external result was; the OK button finishes with 1 and the error button
 * with -1. The listed hardware and navigation keys are swallowed so the test cannot be left by key
 * press.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class finger extends Activity {
	private final String TAG = "Midtest-Fm";
	private TextView info = null;
	private final int FM_APP = 12270;
	private final int FM_APP2 = 10002;
	private final int TIME_EXIT = 1000;
	private boolean fmAppExist = true;
	private Handler timeout_handler = new Handler();
	Button local_ok_button;
	
	private Runnable timeout_exit = new Runnable() {
		public void run() {
			Log.d(TAG, "run--20seconds exit,return fail");
			destroy(-1);
		}
	};
	
	/**
	 * Every outcome passes through here: an empty intent carries only the result code back to the
	 * caller before finishing.
	 */
	private void destroy(int action) {
		Intent intent = new Intent();
		this.setResult(action, intent);
		finish();
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.fm);
		local_ok_button = (Button) findViewById(R.id.ok_button);
		Button local_error_button = (Button) findViewById(R.id.error_button);
		info = (TextView) findViewById(R.id.info);
		local_ok_button.setOnClickListener(listener);
		local_error_button.setOnClickListener(listener2);
		// A missing or non-exported target makes startActivityForResult throw; the error is only
		// logged, which leaves the two buttons as the way to finish.
		try {
			Intent fingerprintsApp = new Intent();
			fingerprintsApp.setComponent(new ComponentName(
					"com.lct.fpctest",
					"com.lct.fpctest.MainActivity"));
			startActivityForResult(fingerprintsApp, FM_APP);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			destroy(-1);
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			destroy(1);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are accepted; the external result code is only logged and the test
		// always ends with 0.
		if(FM_APP == requestCode || FM_APP2 == requestCode ) {
			Log.d(TAG, resultCode + " " + requestCode);
			destroy(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Returning true for each listed key stops default handling, so back cannot close the
		// test; any other key goes to the superclass.
		switch (keyCode){
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_POWER:
				return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
