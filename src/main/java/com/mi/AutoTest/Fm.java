/*
 * Launches an FM radio test activity in another app and reports a result code back to the caller
 * once that app or a button ends the test. onCreate sets persist.sys.fm to "qn8035" and starts the
 * test by explicit component, falling back to an action intent. destroy restores the saved
 * property before setting the result and finishing, so every exit through it puts the property
 * back. Hardware and navigation keys are swallowed while this screen is shown.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Fm extends Activity {
	private final String TAG = "Midtest-Fm";
	Button local_ok_button;
	private TextView info = null;
	private final int FM_APP = 12270;
	private final int FM_APP2 = 10002;
	private final int TIME_EXIT = 1000;
	private boolean fmAppExist = true;
	/**
	 * Captured at construction, before onCreate changes the property, so destroy can restore it.
	 */
	private String origin_fm = android.os.SystemProperties
			.get("persist.sys.fm");

	private Handler timeout_handler = new Handler();

	private Runnable timeout_exit = new Runnable() {
		public void run() {
			Log.d(TAG, "run--20seconds exit,return fail");
			destroy(Activity.RESULT_OK);
		}
	};

	/**
	 * Attached to ok_button in onCreate; ends the test with RESULT_FIRST_USER.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			destroy(Activity.RESULT_FIRST_USER);
		}
	};

	/**
	 * Attached to error_button in onCreate; ends the test with RESULT_OK.
	 */
	View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			destroy(Activity.RESULT_OK);
		}
	};

	private void destroy(int result) {
		android.os.SystemProperties.set("persist.sys.fm", origin_fm);
		setResult(result, new Intent());
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm);
		local_ok_button = (Button) findViewById(R.id.ok_button);
		Button local_error_button = (Button) findViewById(R.id.error_button);
		info = (TextView) findViewById(R.id.info);
		local_ok_button.setOnClickListener(listener);
		local_error_button.setOnClickListener(listener2);
		try {
			android.os.SystemProperties.set("persist.sys.fm", "qn8035");
			Intent mediaivIntent = new Intent();
			ComponentName comp = new ComponentName("com.longcheer.fmradio",
					"com.longcheer.fmradio.FmMidTest");
			mediaivIntent.setComponent(comp);
			// If the explicit component cannot be resolved, this throws, and the catch retries
			// with an action-based intent using the same request code.
			startActivityForResult(mediaivIntent, FM_APP);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			fmAppExist = false;
			try {
				android.os.SystemProperties.set("persist.sys.fm", "qn8035");
				Intent mediaivIntent2 = new Intent(
						"com.longcheer.fmradio.FmMidTest");
				startActivityForResult(mediaivIntent2, FM_APP);
			} catch (Exception e2) {
				Log.e(TAG, e2.toString());
				// Neither launch worked, so the screen stays open showing the message until a
				// button is pressed.
				info.setText(getString(R.string.CannotFindFM).toString());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Whatever the returned resultCode, a result from the FM app ends this activity with
		// RESULT_CANCELED.
		if (requestCode == FM_APP || FM_APP2 == requestCode) {
			Log.d(TAG, resultCode + " " + requestCode);

			destroy(Activity.RESULT_CANCELED);
			android.os.SystemProperties.set("persist.sys.fm", origin_fm);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		// Returning true consumes these keys so they do nothing here; all other keys go to the
		// default dispatch.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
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
		}
		return super.dispatchKeyEvent(event);

	}
}
