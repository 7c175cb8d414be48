/*
 * Runs a two-slot SIM/UIM presence test. onCreate chooses CDMA or GSM wording, checks both card
 * slots and shows a pass/fail summary; the OK button is enabled only when both cards are present.
 * A 200 ms delayed task, the two buttons and a HOME key-up each end in destroy. destroy cancels
 * the pending task, returns both presence flags as the activity result, saves a text report
 * through Util.saveTestResult and finishes.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MultipleSimStatusCheck extends Activity {
	private final String TAG = "MultipleSimStatusCheck";
	private boolean mResult = false;
	StringBuilder sb = new StringBuilder();
	private boolean testOk = false;
	private TextView mMainView;
	private String mPass1;
	private String mPass2;
	private String mError1;
	private String mError2;
	private String mTitle;
	Button local_ok_button;
	private String state = null;

	boolean hasSim1 = false;
	boolean hasSim2 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "this is onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simstatuscheck);
		TextView mTitleView = (TextView) findViewById(R.id.test);
		mMainView = (TextView) findViewById(R.id.testinfo);
		int type = TelephonyManager.getDefault().getPhoneType();
		// Every phone type except CDMA, including none or SIP, uses the SIM strings; only CDMA
		// uses the UIM strings.
		if (type != TelephonyManager.PHONE_TYPE_CDMA) {
			mTitle = getString(R.string.Sim).toString();
			mPass1 = getString(R.string.Sim1_has_insert).toString();
			mError1 = getString(R.string.Sim1_not_insert).toString();
			mPass2 = getString(R.string.Sim2_has_insert).toString();
			mError2 = getString(R.string.Sim2_not_insert).toString();
		} else {
			mTitle = getString(R.string.Uim).toString();
			mPass1 = getString(R.string.Uim1_has_insert).toString();
			mError1 = getString(R.string.Uim1_not_insert).toString();
			mPass2 = getString(R.string.Uim2_has_insert).toString();
			mError2 = getString(R.string.Uim2_not_insert).toString();
		}
		mTitleView.setText(mTitle);
		local_ok_button = (Button) this.findViewById(R.id.ok_button);
		Button local_error_button = (Button) this.findViewById(R.id.error_button);
		local_ok_button.setOnClickListener(listener);
		local_error_button.setOnClickListener(listener2);
		// Slots are queried by index, 0 for the first card and 1 for the second, and the four
		// branches below cover every combination of the two flags.
		hasSim1 = TelephonyManager.getDefault().hasIccCard(0);
		hasSim2 = TelephonyManager.getDefault().hasIccCard(1);

		if (hasSim1 && hasSim2) {
			sb.append(getString(R.string.Success) + "\n");
			sb.append(mPass1 + "\n");
			sb.append(mPass2 + "\n");
			mResult = true;
			mMainView.setText(sb);
			testOk = true;
			state = "11";
			local_ok_button.setEnabled(true);
		} else if (!hasSim1 && hasSim2) {
			sb.append(getString(R.string.Fail) + "\n");
			sb.append(mError1 + "\n");
			sb.append(mPass2 + "\n");
			// A single present card still sets testOk, so the timed task ends with result 1 even
			// though the OK button stays disabled; only two empty slots lead to -1.
			testOk = true;
			mMainView.setText(sb);
			state = "01";
			local_ok_button.setEnabled(false);
		} else if (hasSim1 && !hasSim2) {
			sb.append("FAIL" + "\n");
			sb.append(mPass1 + "\n");
			sb.append(mError2 + "\n");
			testOk = true;
			mMainView.setText(sb);
			state = "10";
			local_ok_button.setEnabled(false);
		} else if (!hasSim1 && !hasSim2) {
			sb.append("FAIL" + "\n");
			sb.append(mError1 + "\n");
			sb.append(mError2 + "\n");
			mMainView.setText(sb);
			testOk = false;
			state = "00";
			local_ok_button.setEnabled(false);
		}

		// With no input, the activity finishes itself 200 ms after creation, so the summary is on
		// screen only briefly.
		mHandler.postDelayed(mPassTask, 200);
	}

	private int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	private void destroy(int res) {
		// Cancelling first stops the timed task from calling destroy a second time after a button
		// or key has already ended the test.
		mHandler.removeCallbacks(mPassTask);
		Intent intent = new Intent();
		intent.putExtra("sim1", hasSim1);
		intent.putExtra("sim2", hasSim2);
		setResult(res, intent);
		StringBuffer stringBuffer = new StringBuffer();
		String result = "TEST_SIMCARD" + "\n";
		result = result + "SIM1:" + boolToInt(hasSim1) + ";" + "SIM2:"
				+ boolToInt(hasSim2) + ";" + "\n";
		// Only 1 is written as PASS; -1 and the HOME code 2 both become FAIL. Example: slot 0
		// present and slot 1 empty make the timed task call destroy(1), giving the lines
		// TEST_SIMCARD, SIM1:1;SIM2:0; and TEST_SIMCARD:PASS.
		if (res == 1)
			result += "TEST_SIMCARD:PASS" + "\n";
		else
			result += "TEST_SIMCARD:FAIL" + "\n";
		stringBuffer.append(result);
		Util.saveTestResult(stringBuffer.toString());
		finish();
	}

	private Runnable mPassTask = new Runnable() {

		@Override
		public void run() {
			if (testOk){
				Log.d(TAG, "mPassTask-->testOk=true-->destroy(1)");
				destroy(1);
			}
			else{
				Log.d(TAG, "mPassTask-->testOk=false-->destroy(-1)");
				destroy(-1);
			}
		}
	};
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Log.d(TAG, "listener-->onClick-->destroy(1)");
			destroy(1);
		}
	};
	View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Log.d(TAG, "listener2-->onClick-->destroy(-1)");
			destroy(-1);
		}
	};

	/**
	 * The handler is created while the activity is constructed, so it posts to that thread's
	 * looper, and mPassTask runs there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction()==KeyEvent.ACTION_UP-->destroy(2)");
				// There is no break, so after destroy(2) control falls into the shared return true
				// and HOME is consumed; a HOME key-down is consumed without ending the test.
				destroy(2);
			}
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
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
			// The listed keys are swallowed here, so they cannot click, move focus or change
			// volume; all other keys, such as BACK, get the default handling.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
