/*
 * Runs the same external fingerprint test under its own title, but reacts to the returned code
 * instead of closing at once. A pass code enables the OK button and shows a pass message; a fail
 * or unknown code disables it and shows a failure message; code 2 closes with result 2. The
 * operator then ends the test with the OK button (result 1) or the error button (result -1), while
 * the listed keys are swallowed.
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

public class fingerFPtest extends Activity {
	private final String TAG = "Midtest-fingerFPtest";
	private TextView info = null;
	private final int FPTEST_APP = 12270;
	private final int TIME_EXIT = 1000;
	private boolean fmAppExist = true;
	private Handler timeout_handler = new Handler();
	Button local_ok_button;
	private TextView title = null;

	private Runnable timeout_exit = new Runnable() {
		public void run() {
			Log.d(TAG, "run--20seconds exit,return fail");
			destroy(-1);
		}
	};
	
	/**
	 * Sends only the result code in an empty intent, then finishes; each exit path in this class
	 * goes through here.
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
		title = (TextView) findViewById(R.id.title);
		local_ok_button.setOnClickListener(listener);
		local_error_button.setOnClickListener(listener2);
		title.setText(getString(R.string.fptest));
		// If the external activity cannot be started the failure is only logged, the info text
		// stays as the layout sets it and both buttons keep their layout state.
		try {
			Intent fingerprintsApp = new Intent();
			fingerprintsApp.setComponent(new ComponentName("com.lct.fpctest",
					"com.lct.fpctest.MainActivity"));
			startActivityForResult(fingerprintsApp, FPTEST_APP);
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
		if(requestCode == FPTEST_APP ) {
			Log.d(TAG, resultCode + " " + requestCode);
			// For example, 1 enables OK, -1 disables it, 2 is passed straight on as this
			// activity's result, and any other value, such as 0 (RESULT_CANCELED) when the
			// external activity is left with back, shows a different failure string and disables
			// OK.
			if(resultCode == 1){
				info.setText(getString(R.string.fptestPass).toString());
				local_ok_button.setEnabled(true);
			} else if (resultCode == -1) {
				info.setText(getString(R.string.fptestFail).toString());
				local_ok_button.setEnabled(false);
			} else if (resultCode == 2) {
				destroy(2);
			} else {
				info.setText(getString(R.string.fmtestFail).toString());
				local_ok_button.setEnabled(false);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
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
