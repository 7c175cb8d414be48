package com.mi.AutoTest.items;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mi.AutoTest.FTTpTest;

/**
 * Touch panel self-test for panels other than the D1s series: runs the FT test (FTTpTest) on a
 * worker thread and reports the outcome to the handler given to the constructor, as TestD1SITO
 * does.
 */
public class TestITO {
	private static final String TAG = "TestITO";
	public static final int MSG_TESTING_UI_CHANGE = 1;
	private final Handler mStateHandler;
	/** Set by stopTest: the outcome is then no longer sent. */
	private volatile boolean mStopped = false;

	public TestITO(Handler handler) {
		mStateHandler = handler;
	}

	/** Returns at once; the test runs on its own thread. */
	public void startTest() {
		mStopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FTTpTest tp = new FTTpTest();
				// FTTpTest gives 0 for pass; sent as 1 for pass, 2 for fail.
				int pass = (tp.init() && tp.startTest() == 0) ? 1 : 2;
				tp.destroy();
				Log.d(TAG, "pass = " + pass);
				if (!mStopped) {
					sendMessage(pass);
				}
			}
		}).start();
	}

	public void stopTest() {
		mStopped = true;
	}

	private void sendMessage(int pass) {
		Bundle bundle = new Bundle();
		Message msg = mStateHandler.obtainMessage(MSG_TESTING_UI_CHANGE);
		bundle.putString("name", "tp_test");
		bundle.putInt("pass", pass);
		msg.setData(bundle);
		mStateHandler.sendMessage(msg);
	}
}
