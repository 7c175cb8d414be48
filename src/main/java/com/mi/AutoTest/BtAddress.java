/*
 * Reads the device's Bluetooth name and MAC address, shows them, then records the result and
 * finishes. onCreate registers a receiver for adapter state changes. onResume shows the address at
 * once if Bluetooth is on; if it is off, it switches Bluetooth on and waits for the receiver to
 * see STATE_ON. Showing the address schedules a pass 200 ms later, and the pass button, the error
 * button or a MENU release can end the test sooner. Every exit goes through destroy, which cancels
 * the pending task, unregisters the receiver, turns Bluetooth back off if this screen turned it
 * on, and returns the MAC to the caller.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BtAddress extends Activity {

	private final String TAG = "BtAddress";
	private TextView mMainView;
	private BluetoothAdapter mAdapter;
	private String mTitle;
	private String mError;
	private String mPass;
	private boolean mResult = false;
	private boolean mOriginalOpened = false;
	/**
	 * Filled from the adapter in showBluetoothAddress; destroy substitutes "unknow" while it is
	 * still null.
	 */
	private String btMac = null;
	/**
	 * Only ever set to true, in showBluetoothAddress, so the pass task scheduled there always
	 * reports a pass.
	 */
	private boolean testOk = false;
	/**
	 * Set when Bluetooth was off on resume, so destroy knows to switch it back off; nothing clears
	 * it again.
	 */
	private boolean isClosedStart=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "this is onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_addr);
		TextView test = (TextView) findViewById(R.id.test);
		mMainView = (TextView) findViewById(R.id.testinfo);
		TextView title = (TextView) findViewById(R.id.title);
		local_ok_button = (Button) findViewById(R.id.ok_button);
		Button error_button = (Button) findViewById(R.id.error_button);

		local_ok_button.setOnClickListener(listener);
		error_button.setOnClickListener(listener2);
		title.setText(R.string.bt_addr_test);
		IntentFilter filter = new IntentFilter();
            filter.addAction(BT_INTENT);
            // The receiver stays registered until destroy, the only place it is unregistered.
            registerReceiver(mReceiver, filter);
    }
	
	Button local_ok_button;

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d(TAG,"listener-->onClick-->destroy(1)");
			destroy(1);
		}
	};

	View.OnClickListener listener2 = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d(TAG,"listener2-->onClick-->destroy(-1)");
			destroy(-1);
		}
	};
	/**
	 * Result codes are 1 for the pass button or pass task, -1 for the error button and 2 for a
	 * MENU release. Only 1 is saved as PASS; for example, res 2 writes "TEST_BTMAC:FAIL".
	 */
	private void destroy(int res) {
		// A tap while the pass task is pending must not end the test a second time.
		mHandler.removeCallbacks(mPassTask);
		unregisterReceiver(mReceiver);
		// Restores the original off state only when this screen enabled Bluetooth and it is still
		// on.
		if(isClosedStart&&mAdapter.isEnabled()){
			mAdapter.disable();;
		}
		if(btMac==null){
			btMac="unknow";
		}
		Intent retData = new Intent();
		// The caller receives the MAC under the "btmac" extra together with the result code.
		retData.putExtra("btmac", btMac);
		this.setResult(res, retData);
		Util.saveTestResult("TEST_BTMAC\n"+btMac+"\n"+"TEST_BTMAC:"+(res==1?"PASS":"FAIL")+"\n");
		finish();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "this is onResume");
		super.onResume();
		// The adapter is fetched again on each resume, so mAdapter is set before the receiver or
		// destroy use it.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter.isEnabled()) {
			mOriginalOpened = true;
			showBluetoothAddress();
		} else {
			isClosedStart = true;
			mOriginalOpened = false;
			mMainView.setText(R.string.BT_Enableing);
			// enable() only starts the switch; the address is shown once the receiver gets
			// STATE_ON.
			EnableBluetooth(true);
		}
	}

	// Swallows hardware keys during the test; releasing MENU ends it with result 2.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int key = event.getKeyCode();
		switch (key) {
		case KeyEvent.KEYCODE_MENU:// 82
			// Only the release ends the test; with no break, both the MENU press and release then
			// fall through and are consumed.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_MENU-->event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
				destroy(2);
			}
		case KeyEvent.KEYCODE_CALL:// 5
		case KeyEvent.KEYCODE_ENDCALL:// 6
		case KeyEvent.KEYCODE_ENTER:// 66
		case KeyEvent.KEYCODE_SEARCH:// 84
		case KeyEvent.KEYCODE_HEADSETHOOK:// 79
		case KeyEvent.KEYCODE_FOCUS:// 80
		case KeyEvent.KEYCODE_DPAD_UP:// 19
		case KeyEvent.KEYCODE_DPAD_DOWN:// 20
		case KeyEvent.KEYCODE_DPAD_LEFT:// 21
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 22
		case KeyEvent.KEYCODE_DPAD_CENTER:// 23
		case KeyEvent.KEYCODE_VOLUME_UP:// 24
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 25
		case KeyEvent.KEYCODE_POWER:// 26
		case KeyEvent.KEYCODE_CAMERA:// 27
			return true;
		default:
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	private void showBluetoothAddress() {
		
		btMac = mAdapter.getAddress();
		String mOriginalName =mAdapter.getName();
		String mOriginalAddress = mAdapter.getAddress();
		mMainView.setText( "Name: " +mOriginalName +  "\n" +"Address: " + mOriginalAddress);
		testOk = true;
		// The pass ends the test 200 ms later unless a button or MENU ends it first.
		mHandler.postDelayed(mPassTask, 200);
	}

	private final static String BT_INTENT = "android.bluetooth.adapter.action.STATE_CHANGED";
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BtAddress onreceived " + intent);
			String action = intent.getAction();
			if (BT_INTENT.equals(action)) {
				// Any other state, including the ERROR default when the extra is absent, is
				// ignored, so only a switch to on reaches showBluetoothAddress.
				if (intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
					mAdapter = BluetoothAdapter.getDefaultAdapter();
					showBluetoothAddress();
				}
			}
		}

	};

	private void EnableBluetooth(boolean enabled) {
		// Does nothing when there is no adapter; true requests enable and false requests disable.
		if (mAdapter == null)
			return;
		if (enabled)
			mAdapter.enable();
		else
			mAdapter.disable();
	}
	
	Handler mHandler = new Handler();

	Runnable mPassTask = new Runnable() {
		@Override
		public void run() {
			if (testOk) {
				Log.d(TAG,"mPassTask-->testOk==true-->destroy(1)");
				destroy(1);
			} else {
				Log.d(TAG,"mPassTask-->testOk==false-->destroy(-1)");
				destroy(-1);
			}
		}
	};
}
