/*
 * Checks Bluetooth by turning the adapter on if it is off, running a device scan and passing as
 * soon as one device is found. onStart registers a receiver for state changes, found devices and
 * scan end. A STATE_ON event starts discovery, a found device sets mTestResult and schedules
 * mPassTask, and a scan that ends with an empty list schedules it with a failing result.
 * mPassTask, both buttons and MENU all end in destroy, which removes callbacks, the receiver and
 * any scan, turns Bluetooth back off if this test turned it on, and saves a TEST_BT record.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class Bluetooth extends Activity {
    private static final String TAG = "Bluetooth";
    private static final boolean D = true;
    private int mCount = 0;
    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean mTestResult;
    private Button local_ok_button;
    private TextView mStatus;
    private static final int REQUEST_ENABLE_BT = 2;
   /**
    * Becomes true when the adapter was off at onStart; destroy and onDestroy use it to put the
    * adapter back to off.
    */
   private boolean isClosedStart=false;
    /**
     * A result of 1 is recorded as PASS; any other code, including 2 from MENU, is recorded as
     * FAIL.
     */
    private void destroy(int retcode) {
        timeout_handler.removeCallbacks(checkbtstate);
        timeout_handler.removeCallbacks(timeout_exit); 
        mHandler.removeCallbacks(mPassTask);
        // Nulling the receiver after unregistering makes onDestroy skip its own teardown, which
        // would otherwise unregister a second time and throw.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery(); 
        }
        if (isClosedStart && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
        setResult(retcode, new Intent());
        StringBuffer sb = new StringBuffer();
        sb.append("TEST_BT").append("\n");
        sb.append("TEST_BT:").append(retcode == 1 ? "PASS" : "FAIL").append("\n");
        Util.saveTestResult(sb.toString());
        finish();
    }
    private ListView newDevicesListView;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    private Handler timeout_handler = new Handler();
    private Runnable timeout_exit = new Runnable() {
        public void run() {
            timeout_handler.removeCallbacks(checkbtstate);
            timeout_handler.removeCallbacks(timeout_exit);
            Log.d(TAG, "run--now switch to judge page");
            if (mTestResult) {
                Log.d(TAG, "timeout_exit-->mTestResult=true-->destroy(1)");               
                destroy(1);
            } else{
                Log.d(TAG, "timeout_exit-->mTestResult=false-->destroy(-1)");
                destroy(-1);
            }
        }
    };
    /**
     * Runs once after the enable delay and only shows an error on screen; it does not end the
     * test, which keeps waiting for a state change or a button.
     */
    private Runnable checkbtstate=new Runnable(){
   
        public void run(){
    
              timeout_handler.removeCallbacks(checkbtstate);
              if (!mBluetoothAdapter.isEnabled()) {
                  mStatus.setText(R.string.bt_enable_error);
              }
           
       }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (D)
            Log.e(TAG, "+++ ON CREATE +++");
        setContentView(R.layout.bluetooth);
        mTestResult = false;
        mStatus = (TextView) findViewById(R.id.status_textview);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the test finishes as failed before any receiver is registered and
        // without saving a TEST_BT record; this is why onDestroy checks the adapter first.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(this, R.string.BT_not_avalible, Toast.LENGTH_LONG).show();
            setResult(-1, new Intent());
            finish();
            return;
        }

        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        newDevicesListView = (ListView) findViewById(R.id.bt_device_listview);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button error_button = (Button) findViewById(R.id.error_button);
        local_ok_button.setOnClickListener(listener);
        error_button.setOnClickListener(listener2);
        local_ok_button.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (D)
            Log.e(TAG, "++ ON START ++");

        // The receiver is registered before enable() so the resulting STATE_ON broadcast is not
        // missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
        if (!mBluetoothAdapter.isEnabled()) {
            isClosedStart=true;
            mBluetoothAdapter.enable();
            mStatus.setText(R.string.BT_Enableing);  
            timeout_handler.removeCallbacks(checkbtstate);
            // If the adapter is still off after 8000 ms, checkbtstate shows the enable error.
            timeout_handler.postDelayed(checkbtstate, 8000);  
        } else {
            mStatus.setText(R.string.BT_Enabled);
            timeout_handler.removeCallbacks(checkbtstate);
            // When the adapter is already on, the address is not saved here; SaveBtAdrres runs
            // only from the receiver, on STATE_ON or on a found device.
            doDiscovery();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // STATE_ON starts the scan; STATE_OFF, for example when the adapter is switched
                // off mid-test, turns it back on and rechecks after 3000 ms.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    mStatus.setText(R.string.BT_Enabled);
                    SaveBtAdrres();
                    timeout_handler.removeCallbacks(checkbtstate);
                    doDiscovery();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                    mBluetoothAdapter.enable();
                    mStatus.setText(R.string.BT_Enableing);
                    timeout_handler.removeCallbacks(checkbtstate);
                    timeout_handler.postDelayed(checkbtstate, 3000);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each device is listed as its name and address on two lines; a null name is
                // concatenated as the text "null".
                mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                SaveBtAdrres();
                mCount = mNewDevicesArrayAdapter.getCount();
                // One device is enough to pass: the OK button is enabled and mPassTask is posted
                // 200 ms later. Later devices post it again, but destroy removes every pending
                // copy, so it runs once.
                if (mCount > 0) {
                    mTestResult = true;
                    local_ok_button.setEnabled(true);
                    timeout_handler.removeCallbacks(timeout_exit);
                    mHandler.postDelayed(mPassTask, 200);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "Scan finished\n");
                // Only an empty list is handled here, because a found device has already posted
                // mPassTask. With mCount at 0, the status turns red and mPassTask ends the test as
                // failed 200 ms later.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    if (mCount <= 0) {
                        mTestResult = false;
                        mStatus.setTextColor(0xFFFF0033);
                        mStatus.setText(getString(R.string.BT_scan_over).toString()
                                + getString(R.string.btdevicenum).toString() + mCount + "\n"
                                + getString(R.string.testagain).toString());
                        mHandler.postDelayed(mPassTask,200);
                    } else {
                        mTestResult = true;
                        local_ok_button.setEnabled(true);
                        mStatus.setText(getString(R.string.BT_scan_over).toString() + getString(R.string.btdevicenum).toString() + mCount);
                        timeout_handler.removeCallbacks(timeout_exit);
                        mHandler.postDelayed(mPassTask,200);
                    }
                }
            }
        }
    };
    
    Handler mHandler=new Handler();
    
    /**
     * The shared end point for scan outcomes; it reads mTestResult when it runs, not when it is
     * posted.
     */
    Runnable mPassTask=new Runnable(){
       
        public void run(){
            if (mTestResult) {
                Log.d(TAG, "mPassTask-->mTestResult=true-->destroy(1)");
                destroy(1);
            } else {
                Log.d(TAG, "mPassTask-->mTestResult=false-->destroy(-1)");
                destroy(-1);
            }

        }
    };

    /**
     * Stores the adapter's own address under "address" in the private "Bt_addr" preferences;
     * commit writes synchronously, and the value is rewritten for every found device.
     */
    public void SaveBtAdrres() {
        String macaddress = mBluetoothAdapter.getAddress();
        Log.v(TAG, "jdoe::SaveBtAdrres==" + macaddress);
        SharedPreferences shareRadress = getSharedPreferences("Bt_addr", 0);
        SharedPreferences.Editor addredit = shareRadress.edit();
        addredit.putString("address", macaddress);
        addredit.commit();
    }

    private void doDiscovery() {
        Log.d(TAG, "doDiscovery()");
        // A scan already in progress is cancelled first so that startDiscovery begins a fresh one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "listener-->onClick-->destroy(1)");
            destroy(1);
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "listener2-->onClick-->destroy(-1)");
            destroy(-1);
        }
    };

    @Override
    protected void onDestroy() {
        // This teardown runs only if destroy has not already nulled the receiver, that is, when
        // the activity ends by another route; the adapter check covers the early finish in
        // onCreate.
        if (mBluetoothAdapter != null && mReceiver != null) {
            timeout_handler.removeCallbacks(checkbtstate);
            timeout_handler.removeCallbacks(timeout_exit);
            mHandler.removeCallbacks(mPassTask);
            unregisterReceiver(mReceiver);
            mReceiver = null;
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            if (isClosedStart && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        }
        super.onDestroy();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listed keys are swallowed, a MENU release ends the test through destroy(2), and all
        // other keys get the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_MENU-->event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
                    destroy(2);
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
