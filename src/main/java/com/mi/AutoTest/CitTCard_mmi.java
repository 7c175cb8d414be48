/*
 * Measures two storage volumes, shows PASS or FAIL with total and free sizes for each, and returns
 * the volume-1 sizes to the caller as result extras. onCreate registers a storage listener and
 * binds the default container service; the binding callback, and later mount or unmount events,
 * run updateStorage. A mounted volume-0 reading schedules timeout_exit, which ends the activity
 * with code 0 half a second later. The OK and error buttons return 1 or -1 and the Home key 2.
 * Every exit path goes through destroy, which packs the sizes, unregisters the listener, unbinds
 * once and finishes.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.app.IMediaContainerService;

import java.text.DecimalFormat;

public class CitTCard_mmi extends Activity {
	private final String TAG = "TCard";
	private boolean mResult = false;

	private static final String DEFAULT_CONTAINER_PACKAGE = "com.android.defcontainer";
	public static final ComponentName DEFAULT_CONTAINER_COMPONENT = new ComponentName(
			DEFAULT_CONTAINER_PACKAGE,
			"com.android.defcontainer.DefaultContainerService");
	/**
	 * Formatted volume-1 sizes such as "4GB"; they stay null until volume 1 is read with a
	 * non-zero total.
	 */
	String total_a = null, available_a = null;
	StringBuilder sb = new StringBuilder();
	/**
	 * Refers to the most recently created activity, assigned in onCreate.
	 */
	public static CitTCard_mmi instance;
	private StorageManager mStorageManager = null;
	private volatile IMediaContainerService mContainerService;
	private TextView mMainView;
	Button  local_ok_button;

	private final ServiceConnection mContainerConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {

			mContainerService = IMediaContainerService.Stub.asInterface(service);
			// This callback triggers the first storage check, so nothing is shown until the bind
			// to the container service completes.
			updateStorage();
		}

		public void onServiceDisconnected(ComponentName name) {
			mContainerService = null;
		}
	};
	private StorageEventListener mStorageListener =  new StorageEventListener() {
		@Override
		public void onStorageStateChanged(String path, String oldState, String newState) {
			Log.d("tcard_dbg","---mStorageListener---"+path+"       oldState"+oldState+"        newState"+newState);
			// Only the checking-to-mounted and mounted-to-unmounted transitions rerun the check;
			// the rest are logged.
			if((oldState.equals("checking") && newState.equals("mounted"))
					|| (oldState.equals("mounted") && newState.equals("unmounted"))){
				updateStorage();
			}
		}
	};

	/**
	 * Blocks the calling thread; if interrupted, the error is logged and the pause ends early.
	 */
	private void delays(int time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cit_tcard);
		mMainView =(TextView)findViewById(R.id.testinfo);
		instance = this;
		local_ok_button = (Button) findViewById(R.id.ok_button);
		Button local_error_button = (Button) findViewById(R.id.error_button);
		local_ok_button.setOnClickListener(listener);
		local_error_button.setOnClickListener(listener2);

		mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		if (mStorageManager != null) {
			mStorageManager.registerListener(mStorageListener);
		}
		Intent service = (new Intent()).setComponent(DEFAULT_CONTAINER_COMPONENT);
		// BIND_AUTO_CREATE starts the container service if needed; the connection stays bound
		// until destroy unbinds it.
		bindService(service, mContainerConnection, Context.BIND_AUTO_CREATE);
	}

	Runnable timeout_exit=new Runnable(){
		public void run(){
			// mResult is not consulted, so the caller gets 0 whatever either volume showed.
			destroy(0);
		}
	};
	private void updateStorage(){
		// An exception in either volume block is only logged, leaving mResult and the text as they
		// were, for example when fewer than two volumes make index 1 throw.
		StorageVolume[] mVolumes =mStorageManager.getVolumeList();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sb.setLength(0);
			Log.d("tcard_dbg","---mContainerConnection---");
			try {
				StatFs mStatFs=new StatFs(mVolumes[0].getPath());
				long mTotalStorage = mStatFs.getTotalBytes();
				long mFreeStorage=mStatFs.getFreeBytes();
				// A zero total is reported as an unmounted volume.
				if(mTotalStorage==0){
					sb.append("FAIL\n");
					sb.append(getString(R.string.SD_INTERNAL_SDCard_unmounted).toString() + "\n");
					mResult = false;
				}else{
					sb.append("PASS\n");
					sb.append(getString(R.string.SD_INTERNAL_SDCard_mounted).toString() + "\n");
					mResult = true;
					// Example: a total of 4,294,967,296 bytes formats as "4" and "GB", shown as
					// 4GB.
					String[] total = filesize(mTotalStorage);
					String[] available = filesize(mFreeStorage);
					Log.d("tcard_dbg", "mTotalStorage0=" + mTotalStorage + "  mFreeStorage0=" + mFreeStorage);
					sb.append(getString(R.string.SD_SDCard_total_size).toString() + ":\t"
							+ total[0] + total[1] + "\n");
					sb.append(getString(R.string.SD_SDCard_available_szie).toString() + ":\t");
					sb.append(available[0] + available[1] + "\n");
				}
				mMainView.setText(sb);
				local_ok_button.setEnabled(mResult);
				// Only this path schedules the automatic exit; without a mounted volume 0 the test
				// waits for a button or the Home key.
				mHandler.postDelayed(timeout_exit, 500);
			} catch (Exception e) {
				Log.w("Problem in container service", e);
			}
		}
		delays(1000);
		try {
			StatFs mStatFs=new StatFs(mVolumes[1].getPath());
			long mTotalStorage=mStatFs.getTotalBytes();
			long mFreeStorage=mStatFs.getFreeBytes();
			Log.d("tcard_dbg","mTotalStorage1="+mTotalStorage+"  mFreeStorage1="+mFreeStorage);
			// Reset to true before checking volume 1, so the OK button's final state depends on
			// volume 1 alone.
			mResult = true;
			if(mTotalStorage==0){
				sb.append("FAIL\n");
				sb.append(getString(R.string.SD_SDCard_unmounted).toString() + "\n");
				mResult = false;
			}else{
				sb.append("PASS\n");
				sb.append(getString(R.string.SD_SDCard_mounted).toString() + "\n");
				mResult = true;
				String[] total = filesize(mTotalStorage);
				String[] available = filesize(mFreeStorage);
				// Only this branch fills the values destroy returns, so the caller receives the
				// sizes of volume 1, never those of volume 0.
				total_a=total[0]+total[1];
				available_a=available[0]+available[1];
				sb.append(getString(R.string.SD_SDCard_total_size).toString() + ":\t"
						+ total[0] + total[1] + "\n");
				sb.append(getString(R.string.SD_SDCard_available_szie).toString() + ":\t");
				sb.append(available[0] + available[1] + "\n");
			}
			mMainView.setText(sb);
			local_ok_button.setEnabled(mResult);
		} catch (Exception e) {
			Log.w("Problem in container service", e);
		}
	}


	private Handler mHandler = new Handler();
	/**
	 * Guards unbindService, which throws IllegalArgumentException for a connection that is not
	 * bound.
	 */
	private boolean mUnbound = false;
	/**
	 * Sends "total" and "available" as strings, or "0" when volume 1 never reported a size.
	 * Repeated calls repeat every step except the unbind, which runs only once.
	 */
	public   void destroy(int  args){
		Intent intent=new Intent();
		if(total_a==null)
			total_a="0";
		if(available_a==null)
			available_a="0";
		intent.putExtra("total", total_a);
		intent.putExtra("available", available_a);
		// The result code is whatever the caller passed: 0, 1, -1 or 2 in this activity.
		setResult(args, intent);
		if (mStorageManager != null) {
			mStorageManager.unregisterListener(mStorageListener);
		}
		if (!mUnbound) {
			mUnbound = true;
			unbindService(mContainerConnection);
		}
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			destroy(1);
		}
	};
	View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			destroy(-1);
		}
	};

	// Sizes below 1 KB are reported as 0 with no unit; GB is the largest unit.
	String[] filesize(long startSize) {
		double size = 0;
		String[] sizeStr = { "0", "KB" };
		String str = "";
		if (startSize >= 1024) {
			size = startSize / 1024.0;
			// Example: 5000 bytes gives size 4.8828125 and startSize 4, below 1024, so the unit is
			// KB and the default pattern formats it as 4.883.
			if ((startSize = startSize / 1024) >= 1024) {
				size /= 1024.0;
				if ((startSize = startSize / 1024) >= 1024) {
					size /= 1024.0;
					str = "GB";
				} else {
					str = "MB";
				}
			} else {
				str = "KB";
			}
		}
		DecimalFormat formater = new DecimalFormat();
		// A separator appears once the value reaches 1000: 1,040,000 bytes is 1015.625 KB, shown
		// as 1,015.625 in an English locale.
		formater.setGroupingSize(3);
		sizeStr[0] = formater.format(size);
		sizeStr[1] = str;
		return sizeStr;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getKeyCode();
		switch (key) {
		case KeyEvent.KEYCODE_HOME:
			// Home ends the test with code 2 on key release only; the press itself is swallowed.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.d("TCard", "destroy 2");
				destroy(2);
			}
			break;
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
			// Each listed key is swallowed so it cannot close the activity; other keys go through
			// normal dispatch.
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}
