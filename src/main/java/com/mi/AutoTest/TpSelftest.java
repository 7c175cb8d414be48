/*
 * Runs a touch-panel self-test and reports the verdict through the activity result, the on-screen
 * text, and in one path a saved result file. onCreate starts a 30 s timeout, reads the controller
 * description from sysfs and picks one of two paths. In the first, mWriteTask runs FTTpTest,
 * mTPTask maps its code to fttest, and mFinishTask2 calls destroy() to save the result and finish.
 * In the second, mWriteTask2 pulses a system property and mCheckTask2 polls a sysfs file until it
 * reads PASS or FAIL. Every step is a Runnable posted on the one shared mHandler, so they run one
 * at a time on the thread that created the activity.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class TpSelftest extends Activity implements View.OnClickListener {

	 private IntentFilter filter;
	 /**
	  * Set in onCreate. onDestroy clears it only while it still points at this instance, so a
	  * newer instance created before the old one is destroyed keeps its reference.
	  */
	 public static TpSelftest instance = null;
	 private static final String LONGCHEER_TP_TEST_RESULT = "com.prirorex.ft_terminal_test";
	 private static final String TAG ="TpSelftest";

    /**
     * All in milliseconds: 30000 is a 30 s limit counted from onCreate, 10 is the delay before the
     * first poll, 100 the gap between polls, and 1000 the pause between showing a verdict and
     * finishing.
     */
    private final long mTimeout = 30000;
    private final long mStartTime = 10;
    private final long mCheckTime = 100;
    private final long mFinishTime = 1000;

	private TextView mTitle;
	private TextView mMsg;

	/**
	 * Code returned by FTTpTest.startTest(); it stays -1 until that call returns, and mTPTask
	 * treats -1 as no data.
	 */
	private int result = -1;
	/**
	 * Set only by mTPTask and read by mFinishTask2 to choose between destroy(1) and destroy(-1).
	 */
	private boolean fttest = false;
	
	private Handler mHandler = new Handler();
	/**
	 * Fires 30 s after onCreate unless a verdict removes it first; it reports failure and finishes
	 * 1 s later.
	 */
	private Runnable mTimeoutTask = new Runnable(){
			public void run(){
				mTitle.setText(R.string.tp_autotest_fail_timeout);
				setResult(-1);
				mHandler.postDelayed(mFinishTask, mFinishTime);
			}
	};

	private Runnable mCheckTask = new Runnable(){
			public void run(){
				try {
			    		BufferedReader br = new BufferedReader(
							new FileReader("/proc/ctp_selftest"), 256);
			    		try {
							String state = br.readLine();
							if(state != null){
								mMsg.setText(state);
								if(state.equals("PASS")){
			            						mHandler.removeCallbacks(mTimeoutTask);
			            						mTitle.setText(R.string.tp_autotest_pass);
			            						setResult(1);
			            						mHandler.postDelayed(mFinishTask, mFinishTime);
								}else if(state.equals("FAIL")){
			            						mHandler.removeCallbacks(mTimeoutTask);
			            						mTitle.setText(R.string.tp_autotest_fail);
			            						setResult(-1);
			            						mHandler.postDelayed(mFinishTask, mFinishTime);
								}else{
		    								mHandler.postDelayed(mCheckTask, mCheckTime);
								}
							}else{
		    						mHandler.postDelayed(mCheckTask, mCheckTime);
							}
			    		} catch (Exception e) {
                		        e.printStackTrace();
                    } finally {
						br.close();
					}
			    	} catch (IOException ex) {
	            		ex.printStackTrace();
	        		}
			}
	};

	 /**
	  * Polls the sysfs file every 100 ms after mWriteTask2 until its first line is exactly PASS or
	  * FAIL.
	  */
	 private Runnable mCheckTask2 = new Runnable(){
		public void run(){
			try {
				BufferedReader br = new BufferedReader(
				new FileReader("/sys/bus/i2c/devices/4-004a/t25"), 256);
				try {
					String state = br.readLine();
					// An empty file gives a null line; polling simply continues, and only the
					// timeout ends it.
					if(state != null){
						mMsg.setText(state);
						// The match is exact and case-sensitive, so a line such as "pass" or "PASS
						// " keeps polling.
						if(state.equals("PASS")){
						mHandler.removeCallbacks(mTimeoutTask);
						mTitle.setText(R.string.tp_autotest_pass);
						setResult(1);
						mHandler.postDelayed(mFinishTask, mFinishTime);
						}else if(state.equals("FAIL")){
						mHandler.removeCallbacks(mTimeoutTask);
						mTitle.setText(R.string.tp_autotest_fail);
						setResult(-1);
						mHandler.postDelayed(mFinishTask, mFinishTime);
						}else{
						mHandler.postDelayed(mCheckTask2, mCheckTime);
						}
					}else{
						mHandler.postDelayed(mCheckTask2, mCheckTime);
					}
				} catch (Exception e) {
				e.printStackTrace();
				} finally {
					br.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Runs FTTpTest synchronously on the handler's thread, so the screen does not update until
	 * startTest() returns.
	 */
	private Runnable mWriteTask = new Runnable(){
			public void run(){
				try {
				    FTTpTest tp = new FTTpTest();
				    boolean isinit = tp.init();
				    if (isinit == false) {
					Log.d(TAG, "FTinit fail");
					mMsg.setText("The test Init fail");
				    } else {
					Log.d(TAG, "FTinit success");
					 result = tp.startTest();
					Log.d(TAG, "FT result=" + result);
					// mTPTask is posted before destroy() is called on the tester, but it only
					// reads the already stored result.
					mHandler.postDelayed(mTPTask, 500);
					tp.destroy();
				    }
				} catch (Exception e) {
				Log.e(TAG, e.toString());
				}
			}
	 };

	/**
	 * Writes 1 and then 0 to the property, then starts polling 10 ms later.
	 */
	private Runnable mWriteTask2 = new Runnable(){
			public void run(){
				SystemProperties.set("sys.debug.write_tp2", "1");
				SystemProperties.set("sys.debug.write_tp2", "0");
				mHandler.postDelayed(mCheckTask2, mStartTime);
			}
	};

	    private Runnable mFinishTask = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

	/**
	 * Only this path goes through destroy(), so only a PriroRex run writes the result file. The
	 * other paths set a result and finish without saving.
	 */
	private Runnable mFinishTask2 = new Runnable() {
            @Override
            public void run() {
		if(!fttest)  {
				Log.d(TAG, "mFinishTask2-->fttest=false-->destroy(-1)" );
		    		destroy(-1);
		} else  {
			Log.d(TAG, "mFinishTask2-->fttest=true-->destroy(1)" );
		    	destroy(1);
		}
	    }
        };

	private Runnable mTPTask= new Runnable() {
            @Override
            public void run() {
		Log.d(TAG, "mTPTest result=" + result);
		// 0 means pass, 1 means fail, anything else means no data
		if (result == 0) {
		    fttest = true;
		    mMsg.setText(R.string.tp_autotest_pass);
		} else if (result == 1) {
		    fttest = false;
		    mMsg.setText(R.string.tp_autotest_fail);
		} else {
		    fttest = false;
		    mMsg.setText("nodata!!");
		}
		// For example, result 0 sets fttest to true, and 10 ms later mFinishTask2 calls
		// destroy(1), which saves PASS.
		mHandler.postDelayed(mFinishTask2, 10);	
	    }
        };

	 /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"this is onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touchpanel_autotest);
		((Button)findViewById(R.id.tp_auto_fail)).setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.tp_auto_title);
		mMsg = (TextView)findViewById(R.id.tp_auto_msg);
		instance = this;

		// Posted before tp_info is read, so a missing file or an unmatched name still ends the
		// activity after 30 s.
		mHandler.postDelayed(mTimeoutTask, mTimeout);

	    	try {
			FileInputStream file;
			// At most 1024 bytes are read; any unread part of the array stays zero and becomes NUL
			// characters in the string, which does not affect the contains() checks.
			byte[] data = new byte[1024];
			String buffer = "";
			String strtemp="";
		    	File file_tp_info = new File("/sys/android_tp/tp_info");
		    	file = new FileInputStream(file_tp_info);
		    	file.read(data, 0, 1024);
		    	file.close();
			buffer = new String(data);
			strtemp = buffer + "";
			Log.d(TAG,"------------br.readLine : " + strtemp);

		    if (strtemp != null) {
			// PriroRex is checked first, so text naming both runs the PriroRex test. If neither
			// name is found, no test starts, and only the fail button or the timeout ends the
			// activity.
			if (strtemp.contains("PriroRex")) {
			    mHandler.postDelayed(mWriteTask, 10);
				    Log.d(TAG,"goto PriroRex");
			} else if (strtemp.contains("ATMEL")) {
			    mHandler.postDelayed(mWriteTask2, 10);
			}
		    }else {
				Log.d(TAG,"error,no tp match");
			}
		} catch (Exception e) {
			e.printStackTrace();
	    	}
	}

	@Override
	public void onClick(View v) {
		// The fail button reports failure at once without saving a result file.
		setResult(-1);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels every pending task, including the timeout and any running poll loop, so none of
		// them touches the views after this point.
		mHandler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void destroy(int i) {
		// Any value other than 1 is saved as FAIL; for example, destroy(1) writes
		// "TEST_TOUCHAUTO\nTEST_TOUCHAUTO:PASS\n".
		setResult(i, new Intent());
		Util.saveTestResult(new StringBuffer().append("TEST_TOUCHAUTO\n")
				.append("TEST_TOUCHAUTO:" + ((i == 1) ? "PASS" : "FAIL") + "\n")
				.toString());
		finish();
	}

}
