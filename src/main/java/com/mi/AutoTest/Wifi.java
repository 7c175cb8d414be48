/*
 * Runs an automatic Wi-Fi check as a step machine. onCreate stores the MAC address and posts task,
 * which reads mFlag on each run to turn Wi-Fi on, poll until it reports enabled, start a scan, or
 * end the test. Scan results arrive through WifiReceiver, which lists them and passes the test if
 * any network is at -80 or stronger, then posts mPassTask to finish. The OK and error buttons, the
 * menu key and a 30 s timeout_exit all end the run through destroy. destroy clears pending
 * runnables, unregisters the receiver, turns Wi-Fi back off if this run turned it on, and saves a
 * PASS or FAIL line.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Wi-Fi自动化测试.
 * 0、打开wifi之前首先判断是开着还是关着
 * 1、没开就打开，打开之后判断是否成功，失败则可能得到错误的tip
 * 2、打开成功之后触发扫描，扫描是一个过程
 * 3、扫描返回之后，才能判断是哪些热点是好的，才能结合结果判断是pass还是fail
 * 4、如果之前是关着的，最后需要关闭wifi
 */
public class Wifi extends Activity {

  private final String TAG = "Wifi"; 
    
  private TextView mMainView;
  private TextView mTV;
  private WifiManager mWifiManager = null;
  
  private final int RETRY = 3;
  /**
   * Set once getWifiState reports ENABLED, in step 1 or step 2; step 3 reads it to choose between
   * scanning and failing.
   */
  private boolean mWifiEnabled = false;
  
  WifiReceiver mReceiverWifi = null;
    
  //StringBuilder用于构造可变字符串
  StringBuilder mSb = new StringBuilder();

  /**
   * In step 2 this is a poll count at one-second spacing, so about 20 s of waiting for Wi-Fi to
   * turn on; in step 3 it is multiplied by 1500 to give the 30000 ms scan wait.
   */
  private final int WAIT_TIMEOUT_S = 20;

  //List<ScanResult> 对象和getScanResults() 获取扫描到的wi-fi列表
  List<ScanResult> mWifiList;

  /**
   * Step selector for task: 1 checks the state and turns Wi-Fi on, 2 polls the state, 3 starts the
   * scan, 4 reports a scan timeout, and 0 ends with FAIL; -1 is only the value before onCreate
   * picks a step.
   */
  private int mFlag = -1;
  //多语言strings.xml
  private String strEnableWifi = "";
  private String strScanningWifi = "";
  private String strSuccess = "";
  private String strFaild = "";
  
  private String cannotgetwifiservice = "";
  private String cannotgetwifistate = "";
  private String wifistateunknown = "";

  /**
   * Becomes true when a scan result reaches the threshold; mPassTask and timeout_exit turn it into
   * result 1 or -1.
   */
  private boolean mTestResult = false;

  Button local_ok_button;
  /**
   * Number of step 2 polls, reset to zero in onCreate.
   */
  static int mCount;

  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG,"onCreate");
    setContentView(R.layout.wifi_test);
    mTV = (TextView) findViewById(R.id.test);
    mMainView = (TextView) findViewById(R.id.testinfo);
    mMainView.setMovementMethod(ScrollingMovementMethod.getInstance());
    mFlag = -1;
    mCount = 0;
    local_ok_button = (Button) findViewById(R.id.ok_button);
    // Stays disabled until the receiver sees a network strong enough, so the pass button cannot be
    // pressed before that.
    local_ok_button.setEnabled(false);
    Button error_button = (Button) findViewById(R.id.error_button);
    local_ok_button.setOnClickListener(listener);
    error_button.setOnClickListener(listener2);

    strEnableWifi = getString(R.string.WIFI_enable_wifi).toString();
    strScanningWifi = getString(R.string.WIFI_scanning_wifi).toString();
    strSuccess = getString(R.string.Success).toString();
    strFaild = getString(R.string.Fail).toString();
    
    cannotgetwifiservice = getString(R.string.cannotgetwifiservice).toString();
    cannotgetwifistate = getString(R.string.cannotgetwifistate).toString();
    wifistateunknown = getString(R.string.wifistateunknown).toString();
    
    // 注册wi-fi扫描结果广播 android.net.wifi.SCAN_RESULTS
    mReceiverWifi = new WifiReceiver();
    // Registered before the first step runs, so a scan that finishes at any later point is
    // delivered; destroy or onDestroy unregisters it.
    registerReceiver(mReceiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    
    try {
    	//WifiManager API 程序中可依赖的主要的类接口,提供主要的wi-fi管理 API
    	//允许应用程序对 Wi-Fi 进行基本的枚举,连接,列表和断开操作
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Uses mWifiManager, so any exception from the service or the connection info also lands
        // in the catch and schedules step 0 after 2 s.
        SaveMacAdrres();
        mSb.append(strEnableWifi + " ... ");
        mMainView.setText(mSb);
        mFlag = 1;
        mHandler.postDelayed(task, 200);
    } catch (Exception e) {
        Log.e(TAG, e.toString());
        mMainView.setText(strFaild + ":" + cannotgetwifiservice);
        mFlag = 0;
        mHandler.postDelayed(task, 2000);
    }

    // Hard limit for the whole run, counted from here: after 30 s the test ends with the current
    // mTestResult, whatever step is pending.
    timeout_handler.postDelayed(timeout_exit, 30000);
  }

  /**
   * save MAC address
   */
  
  public void SaveMacAdrres(){
      String mac;
      mac = mWifiManager.getConnectionInfo().getMacAddress();
      Log.v(TAG, "anney::SaveMacAdrres==" + mac);
      // Mode 0 keeps the file private to this app; the MAC is written under key "address", and
      // commit writes it before returning.
      SharedPreferences settings = getSharedPreferences("MAC_addr", 0);
      SharedPreferences.Editor editor = settings.edit(); 
      editor.putString("address", mac);
      editor.commit();
  }
  

  

  private Handler mHandler = new Handler();

  /**
   * True only when this run called setWifiEnabled(true); destroy and onDestroy then turn Wi-Fi off
   * again, so a radio that was already on is left on.
   */
  private boolean isClosedStart = false;

  //由mHandler按mFlag分步执行测试流程
  private Runnable task = new Runnable() {
    public void run() {
      Log.e(TAG, "run");
      //检测wi-fi是否可用
      switch (mFlag) {
      //flag=0，调用destroy(-1)结束测试
      case 0:
    	Log.d(TAG,"task-->mFlag=0-->destroy(-1)");
        destroy(-1);
        break;
      //flag=1，打开wifi并检查是否打开成功，这个在onCreate中有被调用
      case 1:
        Log.e(TAG, "enable wifi");
        int wifiState = -1;
        try {
          wifiState = mWifiManager.getWifiState();
        } catch (Exception e) {
          Log.e(TAG, e.toString());
          mMainView.setText(strFaild + ":" + cannotgetwifistate);
          mFlag = 0;
          mHandler.postDelayed(task, 2000);
          break;
        }
        Log.w(TAG, "getWifiState wifiState=" + wifiState);
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
          // Stored again now that Wi-Fi is reported enabled, overwriting the value saved in
          // onCreate.
          SaveMacAdrres(); 
          Log.d(TAG, "WIFI is already enabled");
          mWifiEnabled = true;
          mFlag = 3;
          mHandler.postDelayed(task, 200);
        } else if (wifiState != WifiManager.WIFI_STATE_DISABLED && wifiState != WifiManager.WIFI_STATE_ENABLING) {
          Log.d(TAG, "WIFI Service is unreachable");
          mFlag = 2;
          mHandler.postDelayed(task, 1000);
        } else {
          Log.d(TAG, "Turning wifi on...");
          //wifiState = WifiManager.WIFI_STATE_ENABLING,wifi正在开启，不进这个判断，不执行开启wifi
          if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            try {
            	//将wifi打开（开关）
              isClosedStart = true;
              mWifiManager.setWifiEnabled(true);
            } catch (Exception e) {
              Log.e(TAG, e.toString());
              mMainView.setText(strEnableWifi + " ... " + strFaild + "\n");
              mFlag = 0;
              mHandler.postDelayed(task, 2000);
              break;
            }
            mFlag = 2;
            mHandler.postDelayed(task, 1000);
          }
        }

            
            
        break;
        //flag=3，wifi已打开则开始扫描，否则置flag=0结束测试
      case 3:
        if (mWifiEnabled) {
          mSb.append(strSuccess + "\n\n");
          mSb.append(strScanningWifi + " ... \n");
          mMainView.setText(mSb);
          //startScan()提供主动扫描
          //扫描结果通过 SCAN_RESULTS_AVAILABLE_ACTION 广播通知
          mWifiManager.startScan();
          mFlag = 4;
          // 20 * 1500 = 30000 ms; if no scan broadcast arrives by then, step 4 reports a timeout.
          // The receiver removes this pending task when results come.
          mHandler.postDelayed(task, WAIT_TIMEOUT_S * 1500);
        } else {
          mSb.append(strFaild + "\n");
          mMainView.setText(mSb);
          mFlag = 0;
          mHandler.postDelayed(task, 1000);
        }
        break;
        //flag=2，打开wifi并接着验证wifi是否打开
      case 2:
    	//thread count+1
        mCount++;
        // The counter is incremented before the check, so polls run with mCount 1 to 19 and the
        // 20th run takes the timeout branch; for example, at mCount 5 the screen shows 15.
        if (mCount < WAIT_TIMEOUT_S) {
          int wifiState1;
          try {
            //getWifiState返回Wi-FI的状态
            wifiState1 = mWifiManager.getWifiState();
            Log.w(TAG, "lcc wifiState= "+wifiState1);
            
          } catch (Exception e) {
            Log.e(TAG, e.toString());
            mMainView.setText(strFaild + ":" + cannotgetwifistate);
            mFlag = 0;
            mHandler.postDelayed(task, 2000);
            break;
          }
          if (wifiState1 == WifiManager.WIFI_STATE_ENABLED) {
        	//wi-fi已打开
            Log.w(TAG, "Turning wifi on Success.");
            mWifiEnabled = true;
            mFlag = 3;
            mHandler.postDelayed(task, 200);
            //wifiState1 = WifiManager.WIFI_STATE_UNKNOWN||WifiManager.WIFI_STATE_ENABLING时继续等待
          } else {
            Log.w(TAG, "Turning wifi on failed.");
            // Replaces the whole view text with a countdown while mSb stays unchanged, so the next
            // setText(mSb) shows the earlier text again.
            mMainView.setText(strEnableWifi + " ... "  + (WAIT_TIMEOUT_S - mCount));
            mFlag = 2;
            mHandler.postDelayed(task, 1000);
          }
        } else {
          // time out
          mSb.append(strFaild + "\n");
          mMainView.setText(mSb);
          mFlag = 0;
          mHandler.postDelayed(task, 2000);
        }
        
        break;
      case 4:
        // 扫描超时
        String toString = getString(R.string.WIFI_scan_timeout).toString();
        mSb.append(toString + "\n\n");
        mMainView.setText(mSb);
        mFlag = 0;
        mHandler.postDelayed(task, 1000);
        break;
      }
    }
  };

  //点击valid跳到测试结果界面
  View.OnClickListener listener = new View.OnClickListener() {      
      public void onClick(View v) {
    	Log.d(TAG,"listener-->onClick-->destroy(1)");
        destroy(1);
      }
  };

  //点击invalid时进到测试结果界面
  View.OnClickListener listener2 = new View.OnClickListener() {
    public void onClick(View v) {
      Log.d(TAG,"listener2-->onClick-->destroy(-1)");
      destroy(-1);
    }
  };

  /**
   * destroy.
   */
  private void destroy(int result) {

	//removeCallbacks(Runnable that)移除待执行的任务
    mHandler.removeCallbacks(task);
    mHandler.removeCallbacks(mPassTask);
    // All pending runnables are cleared first so no step can call destroy() again after finish().
    timeout_handler.removeCallbacks(timeout_exit);
    
    final WifiReceiver receiverWifi = mReceiverWifi;
    if (receiverWifi != null) {
      //当不需要这个广播时需要解除
      unregisterReceiver(receiverWifi);
      // Cleared so onDestroy, which runs after finish, does not unregister the same receiver a
      // second time.
      mReceiverWifi = null;
    }
    
    if (isClosedStart && (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) {
      mWifiManager.setWifiEnabled(false);
    }
    // The result code goes to the caller as is: 1 for pass, -1 for fail, 2 after the menu key.
    setResult(result, new Intent());

    StringBuffer sb = new StringBuffer();
    sb.append("TEST_WIFI" + "\n");
    // Only 1 is written as PASS; -1 and 2 both save "TEST_WIFI:FAIL".
    sb.append("TEST_WIFI" + ":" + ((result == 1) ? "PASS" : "FAIL") + "\n");
    Util.saveTestResult(sb.toString());

    finish();
  }

  /**
   * dispatchKeyEvent.按键监听
   */
  //dispatchKeyEvent()是一个用来继续接收输入事件的方法，此方法返回true时代表完全消耗了该事件。
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {

    switch (event.getKeyCode()) {
    case KeyEvent.KEYCODE_MENU:
      if (event.getAction() == KeyEvent.ACTION_UP) {
    	  Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_MENU-->event.getAction()=KeyEvent.ACTION_UP-->destroy(2)");
        // Ends the run on key release only; the press itself is consumed by the return below, so
        // it never reaches the activity.
        destroy(2);
      }
      return true;
      //these keys are consumed here and not passed on
    case KeyEvent.KEYCODE_CALL:
    case KeyEvent.KEYCODE_ENDCALL:
    case KeyEvent.KEYCODE_ENTER:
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
      // Both press and release of these keys are consumed, so they neither leave the test nor
      // reach the views.
      return true;
    default:
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected void onDestroy() {
    // Repeats the cleanup of destroy for when the activity is destroyed without going through it;
    // removing a runnable that is not pending has no effect.
    mHandler.removeCallbacks(task);
    mHandler.removeCallbacks(mPassTask);
    timeout_handler.removeCallbacks(timeout_exit);
    if (mReceiverWifi != null) {
      unregisterReceiver(mReceiverWifi);
      mReceiverWifi = null;
    }
    if (isClosedStart && (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) {
      mWifiManager.setWifiEnabled(false);
    }
    super.onDestroy();
  }

  /**
   * wifi receiver ，监听android.net.wifi.SCAN_RESULTS广播，有信号强度不低于阀值的热点则测试通过
   *
   */

  //WifiReceiver继承BroadcastReceiver，用户可以扩展该类以便在各种事件中执行操作
    class WifiReceiver extends BroadcastReceiver {
    public void onReceive(Context c, Intent intent) {
      // Drops the pending step, normally the step 4 scan timeout, so it cannot end the run after
      // results are shown.
      mHandler.removeCallbacks(task);
      
      mWifiList = mWifiManager.getScanResults();
      // With no results the method returns without posting mPassTask, so the run then ends by
      // timeout_exit or a button.
      if (mWifiList == null || mWifiList.size() < 1) {
        String toString = getString(R.string.WIFI_scan_no_hotspot).toString();
        mMainView.setText(toString);
        return;
      }

      // Each result is numbered from 1; for example, the third network is printed as "3." followed
      // by its ScanResult text.
      for (int i = 0; i < mWifiList.size(); i++) {
        int j = i + 1;
        mSb.append(new Integer(j).toString() + ".");
        mSb.append((mWifiList.get(i)).toString());
        mSb.append("\n");
      }
      
      //检测强信号的wifi信号，大于阀值选中区间，此时Button Valid按钮才能使用，之后mHandler.postDelayed(mPassTask, 200)
      for (ScanResult result : mWifiList) {
          //threshold:-80
    	  if (result.level >= -80) {
            // Any single network at -80 or stronger is enough: -75 passes and -81 does not. A
            // weaker entry later in the list never resets the flag.
            mTestResult = true;
            mTV.setText(strSuccess);
            local_ok_button.setEnabled(true);
          }
      }
      mMainView.setText(mSb);
      // Posted after every non-empty scan, whether or not the threshold was met; mPassTask then
      // turns mTestResult into 1 or -1.
      mHandler.postDelayed(mPassTask, 200);
     
    }
 
  }

  // Ends the test once the scan results are shown: PASS only when a network reached the threshold.
  private Runnable mPassTask = new Runnable() {
    public void run() {
      Log.d(TAG,"mPassTask-->destroy, mTestResult = " + mTestResult);
      destroy(mTestResult ? 1 : -1);
    }
  };

  private Handler timeout_handler = new Handler();

  private Runnable timeout_exit = new Runnable() {
    public void run() {
      timeout_handler.removeCallbacks(timeout_exit);
      Log.d(TAG, "30s timeout exit, mTestResult = " + mTestResult);
      if (mTestResult) {
        destroy(1);
      } else {
        destroy(-1);
      }
    }
  };

}
