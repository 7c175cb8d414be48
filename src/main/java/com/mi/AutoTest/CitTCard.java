/*
 * Runs a storage check on two volumes and reports pass or fail to the caller of the activity.
 * onCreate registers a storage listener, schedules a 30-second fail fallback and calls
 * updateStorage. updateStorage measures volume 0 when external storage is mounted, then volume 1,
 * writes any failures into the shared text buffer and sets mResult. A volume-0 reading schedules
 * timeout_exit, which turns mResult into result 1 or -1. The buttons, the Home key and the
 * fallback also end the test, and all of them go through destroy, whose hasDestroy flag lets only
 * the first call record and finish.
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

public class CitTCard extends Activity {
	private final String TAG = "CitTCard";
	/**
	 * Pass state shared by both volume checks and read by timeout_exit; it starts false, so the
	 * test fails unless a volume-0 reading succeeds.
	 */
	private boolean mResult = false;

	private static final String DEFAULT_CONTAINER_PACKAGE = "com.android.defcontainer";
	public static final ComponentName DEFAULT_CONTAINER_COMPONENT = new ComponentName(
			DEFAULT_CONTAINER_PACKAGE,
			"com.android.defcontainer.DefaultContainerService");
	/**
	 * Text shown in mMainView; it is cleared only when volume 0 is measured, so volume-1 lines
	 * append after it, and checks made without a mount keep older lines.
	 */
	StringBuilder sb = new StringBuilder();
	private StorageManager mStorageManager = null;
	private volatile IMediaContainerService mContainerService;
	private TextView mMainView;
	Button local_ok_button;
	/**
	 * Set by the first destroy call so that every later call returns at once.
	 */
	boolean hasDestroy;

	private final ServiceConnection mContainerConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {

			// Stores the binder as the container service interface, then refreshes the storage
			// display.
			mContainerService = IMediaContainerService.Stub.asInterface(service);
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
			// Refreshes only when a volume finishes checking and becomes mounted, or goes from
			// mounted to unmounted; other transitions are only logged.
			if((oldState.equals("checking") && newState.equals("mounted"))
					|| (oldState.equals("mounted") && newState.equals("unmounted"))){
				updateStorage();
			}
		}
	};

	/**
	 * Sleeps on the calling thread; an interruption is logged and the method returns early.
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
		Log.d(TAG, "this is onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cit_tcard);
		mMainView =(TextView)findViewById(R.id.testinfo);
		local_ok_button = (Button) findViewById(R.id.ok_button);
		Button local_error_button = (Button) findViewById(R.id.error_button);
		local_ok_button.setOnClickListener(listener);
		local_error_button.setOnClickListener(listener2);

		mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		if (mStorageManager != null) {
			mStorageManager.registerListener(mStorageListener);
		}
		// Fallback: if nothing has ended the test within 30 seconds, it is recorded as a failure;
		// if destroy already ran, the hasDestroy guard makes this a no-op.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Log.d(TAG, "new Runnable()-->destroy(-1)");
				destroy(-1);
			}
		}, 30000);
		// Runs the first check directly, which holds onCreate for at least the one-second pause
		// inside updateStorage.
		updateStorage();
	}

	Runnable timeout_exit=new Runnable(){
		public void run(){
			// mResult is read when this runs, two seconds after the volume-0 reading, so the
			// volume-1 check that follows in updateStorage can still change the outcome.
			if(!mResult){
				Log.d(TAG,"timeout_exit-->!mResult=true-->destroy(-1)");
				destroy(-1);
			}else{
				Log.d(TAG,"timeout_exit-->!mResult=false-->destroy(1)");
				destroy(1);
			}
		}
	};
	private void updateStorage(){
		Log.d(TAG,"updateStorage()");
		// Volumes 0 and 1 are the first two entries returned; if fewer than two exist, indexing
		// volume 1 throws and its catch marks the test failed.
		StorageVolume[] mVolumes =mStorageManager.getVolumeList();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sb.setLength(0);
			Log.d("tcard_dbg","---mContainerConnection---");
			try {
				StatFs mStatFs=new StatFs(mVolumes[0].getPath());
				long mTotalStorage = mStatFs.getTotalBytes();
				long mFreeStorage=mStatFs.getFreeBytes();
				// A total of zero bytes is taken to mean the volume is not mounted.
				if(mTotalStorage==0){
					sb.append("FAIL\n");
					sb.append(getString(R.string.SD_INTERNAL_SDCard_unmounted).toString() + "\n");
					mResult = false;
				}else{
					mResult = true;
					String[] total = filesize(mTotalStorage);
					String[] available = filesize(mFreeStorage);
					Log.d("tcard_dbg", "mTotalStorage0=" + mTotalStorage + "  mFreeStorage0=" + mFreeStorage);
				}
				mMainView.setText(sb);
				// The OK button can be pressed only while the check passes.
				local_ok_button.setEnabled(mResult);
				// Only a mounted volume-0 reading schedules the automatic exit; otherwise the
				// 30-second fallback, a button or the Home key decides.
				mHandler.postDelayed(timeout_exit, 2000);
			} catch (Exception e) {
				Log.w("Problem in container service", e);
				mResult = false;
			}
		}
		delays(1000);
		try {
			StatFs mStatFs=new StatFs(mVolumes[1].getPath());
			long mTotalStorage=mStatFs.getTotalBytes();
			long mFreeStorage=mStatFs.getFreeBytes();
			Log.d("tcard_dbg","mTotalStorage1="+mTotalStorage+"  mFreeStorage1="+mFreeStorage);
			if(mTotalStorage==0){
				sb.append("FAIL\n");
				sb.append(getString(R.string.SD_SDCard_unmounted).toString() + "\n");
				mResult = false;
			}else{
				// ANDing with true leaves mResult as it was, so a volume-0 failure stays a failure
				// even when volume 1 passes.
				mResult &= true;
				String[] total = filesize(mTotalStorage);
				String[] available = filesize(mFreeStorage);
			}
			mMainView.setText(sb);
			local_ok_button.setEnabled(mResult);
		} catch (Exception e) {
			Log.w("Problem in container service", e);
			mResult = false;
		}
	}


	private Handler mHandler = new Handler();
	private void destroy(int args) {
		// Only the first caller proceeds, so the timers, buttons and keys cannot record or finish
		// twice.
		if(hasDestroy) return;
		hasDestroy = true;
		Intent intent=new Intent();
		// Callers pass 1 from the OK button or a passing timeout, -1 from the error button or a
		// failing timeout, and 2 from the Home key.
		setResult(args, intent);
		if (mStorageManager != null) {
			mStorageManager.unregisterListener(mStorageListener);
		}
		// Records two lines: the test name, then the name, a colon and Util.getResult(args).
		Util.saveTestResult(new StringBuffer().append("TEST_TFCARD" + "\n").append("TEST_TFCARD"+":"+ Util.getResult(args)+"\n").toString());
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "listener-->onClick-->destroy(1)");
			destroy(1);
		}
	};
	View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "listener2-->onClick-->destroy(-1)");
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
			// Example: 1,500,000 bytes gives size 1464.84 and startSize 1464 after one division;
			// 1464 is at least 1024, so size becomes about 1.43 and startSize 1, which is below
			// 1024, giving MB.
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
		// The default pattern keeps up to three fraction digits, so the example formats as 1.431
		// in an English locale.
		DecimalFormat formater = new DecimalFormat();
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
			// Home acts only on key release, ending the test with code 2; the down event is
			// consumed with no action.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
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
			// The listed keys are consumed, so Back, Menu, volume and similar keys neither close
			// the activity nor reach other handlers; all other keys go to the default dispatch.
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}
