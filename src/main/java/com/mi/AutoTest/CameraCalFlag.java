/*
 * Reads a camera dual-calibration state property on the listed device series and records it as a
 * PASS, FAIL or NOTAVAILABLE line before finishing. onCreate fills mFlag and maps it through
 * resultCheck to one of three message codes. The handler passes that code to destroy, which writes
 * the result. No layout is set; the activity only records a result and finishes.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CameraCalFlag extends Activity {

	private final String TAG="CameracalFlag";
	private String mFlag;
	/**
	 * Message codes sent to mInHandler; they map to destroy arguments 0, 1 and 2 in that order.
	 */
	private static final int RESULT_CORRECT      = 100;
	private static final int RESULT_ERROR = 101;
	private static final int RESULT_NOT_SUPPORT = 102;

	private String info = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		getFlag();
		// resultCheck may be evaluated twice here, but it only reads mFlag, so both calls agree.
		if (resultCheck() == 0) {
			mInHandler.sendEmptyMessage(RESULT_CORRECT);
		} else if (resultCheck() == 1) {
			mInHandler.sendEmptyMessage(RESULT_ERROR);
		} else {
			mInHandler.sendEmptyMessage(RESULT_NOT_SUPPORT);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	/**
	 * Maps "0" to 0 and "2" to 1. Any other value, including "Not support", "1" or null, gives 2.
	 */
	public int resultCheck(){
		if ("0".equals(mFlag)) {
			return 0;
		} else if ("2".equals(mFlag)) {
			return 1;
		}else{
			return 2;
		}
	}


	private static String readLine(String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}
	/**
	 * On a series that is not listed, mFlag stays null and resultCheck reports 2, which is saved
	 * as NOTAVAILABLE.
	 */
	private void getFlag(){
		if (Util.isJ19c_Series() || Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series() || Util.isK19_Series()|| Util.isK19_Global_Series()
				|| Util.isK19_India_Series() || Util.isK19J_Series() || Util.isK19K_Series()
				||Util.isM17_Series() || Util.isN17Series() || Util.isN6Series()){
			mFlag = SystemProperties.get("persist.vendor.camera.mi.dualcal.state","Not support");
			Log.d(TAG,"mFlag-------------------------------------------------------------Finash"+mFlag);
		}

	}
	private Handler mInHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RESULT_CORRECT:
					destroy(0);
					break;
				case RESULT_ERROR:
					destroy(1);
					break;
				case RESULT_NOT_SUPPORT:
					destroy(2);
				default:
					break;
			}
		}
	};
	private void destroy(int result) {



		Log.d(TAG, "destory res=" + result);
		String save_diag_result = "";

		String res;
		// For example, result 1 writes "TEST_CAMERACALFLAG:FAIL"; an unknown code leaves the
		// status empty.
		switch (result){
			case 0 : res= "PASS"; break;
			case 1 : res= "FAIL"; break;
			case 2 : res= "NOTAVAILABLE"; break;
			default: res= "";
		}

		save_diag_result = "TEST_CAMERACALFLAG"+"\n"+"TEST_CAMERACALFLAG:"+res+"\n";
		Util.saveTestResult(save_diag_result);
		finish();
	}
}
