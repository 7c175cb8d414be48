/*
 * Manual charger-insertion variant: shows plugged or unplugged text, sets testresult from the plug
 * state and enables OK once a charger is plugged and a charging current has been seen.
 */
package com.mi.AutoTest;

import android.os.Handler;

public class ChargerIn_mmi extends ChargeBaseActivity{

	public static ChargerIn_mmi instance = null;
	private boolean testresult =false;

	private Handler mHandler = new Handler();
	private Runnable timeout_exit = new Runnable() {
		public void run(){
			if(!testresult){
				destroy(-1);
			}else{
				destroy(1);
			}
		}
	};
	public void initUI(boolean isPlugged) {
		// Stores the running activity in the static field on each initUI, so on each resume.
		instance = this;
		myTitle.setText(R.string.charger_in_test);
		if (isPlugged) {
			mTextView.setText(R.string.plug_charger_in);
			if (isCurrentOk)
				local_ok_button.setEnabled(true);
			testresult = true;
		} else {
			mTextView.setText(R.string.plug_charger_out);
			local_ok_button.setEnabled(false);
			testresult=false;
		}
	}

	@Override
	public void updateUI(boolean isPlugged) {
		if (isPlugged) {
			mTextView.setText(R.string.plug_charger_in);
			if (isCurrentOk)
				local_ok_button.setEnabled(true);
			testresult = true;
		} else {
			mTextView.setText(R.string.plug_charger_out);
			testresult=false;
		}
	}

}
