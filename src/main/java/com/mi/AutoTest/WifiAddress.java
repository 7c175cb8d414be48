/*
 * Shows the current Wi-Fi connection details and records the MAC address as a test result.
 * onCreate remembers whether Wi-Fi was on and registers mReceiver for Wi-Fi state and network
 * state broadcasts. onResume either shows the details at once or turns Wi-Fi on and lets the
 * receiver show them once Wi-Fi is enabled or connected. getWifiInfo builds the text, stores mac
 * and sets testOk, and mPassTask, posted 2 s after each resume, passes only if that happened.
 * destroy runs once, guarded by mFinished, restores the original Wi-Fi state and saves the MAC
 * with PASS or FAIL.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * wifi地址测试.
 */

public class WifiAddress extends Activity {
  private final String TAG = "WifiAddress"; 

  private TextView mMainView;

  private WifiManager mWifiManager;
  private boolean mResult = false;

  /**
   * Wi-Fi state seen in onCreate; destroy turns Wi-Fi off only when this was false.
   */
  private boolean mOriginalOpened = false;

  /**
   * Set by whichever of destroy or onDestroy runs first, so the receiver is unregistered once and
   * the result is saved once.
   */
  private boolean mFinished = false;

  Button local_ok_button;

  
  /**
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG,"this is onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wifi_addr);

    TextView mTV = (TextView) findViewById(R.id.test);
    mMainView = (TextView) findViewById(R.id.testinfo);

    local_ok_button = (Button) findViewById(R.id.ok_button);
    Button error_button = (Button) findViewById(R.id.error_button);

    local_ok_button.setOnClickListener(listener);
    error_button.setOnClickListener(listener2);

    mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    // Read before onResume can turn Wi-Fi on, so it holds the state the test started with.
    mOriginalOpened = mWifiManager.isWifiEnabled();

    //注册启动android的WIFI状态的广播,IntentFilter创建intent管理类
    IntentFilter mFilter = new IntentFilter();
    mFilter.addAction(WIFI_INTENT);
    // Both action strings are fields declared at the end of the class; instance fields are set
    // before onCreate runs, so they are filled here.
    mFilter.addAction(WIFI_CONNECTED_INTENT);

    // Registered here and unregistered in destroy() or, if that never ran, in onDestroy().
    registerReceiver(mReceiver, mFilter);
  }

  /**
   * destroy.
   */
  private void destroy(int result) {
    // A second call, for example a button press after mPassTask already ran, returns here instead
    // of unregistering twice and calling finish again.
    if (mFinished) {
      return;
    }
    mFinished = true;
    mHandler.removeCallbacks(mPassTask);
    unregisterReceiver(mReceiver);
	//wifi原本是关着的，测试结束后关闭Wi-Fi
    if (!mOriginalOpened)
      EnableWifi(false);

    String test = "TEST_WLANMAC"; 
    // mac is filled by getWifiInfo; if the details were never shown it is still null and is saved
    // as "unknow".
    if (mac == null) {
      mac = "unknow";
    }
    Intent intent = new Intent();
    intent.putExtra("mac", mac);
    setResult(result, intent);
    
    StringBuffer testData = new StringBuffer();
    testData.append(test + "\n");
    testData.append(mac + "\n");
    // Only result 1 saves PASS; -1 and the menu key's 2 save FAIL. The saved block is
    // "TEST_WLANMAC", then the MAC line, then for example "TEST_WLANMAC:PASS".
    testData.append(test + ":" + ((result == 1) ? "PASS" : "FAIL") + "\n");
    Util.saveTestResult(testData.toString());

    finish();
  }

  @Override
  protected void onDestroy() {
    mHandler.removeCallbacks(mPassTask);
    // Unregisters only when destroy has not already done so.
    if (!mFinished) {
      mFinished = true;
      unregisterReceiver(mReceiver);
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    Log.d(TAG,"this is onResume");
    super.onResume();

    //wifi已打开时直接显示地址，否则先打开wifi
    if (mWifiManager.isWifiEnabled()) {
      showWifiAddress(); 
    } else {
      mMainView.setText(R.string.WIFI_enable_wifi);
      EnableWifi(true);
    }
    // Each resume posts another check; 2 s later the test passes only if getWifiInfo has run by
    // then.
    mHandler.postDelayed(mPassTask, 2000);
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
    	destroy(2);
      }
      return true;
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
      return true;
    default:
    }
    return super.dispatchKeyEvent(event);
  }

  private Handler mHandler = new Handler();
  
  //2s之后执行如果testOk=true则调用destroy(1)返回成功否则返回失败
  private Runnable mPassTask = new Runnable() {
    public void run() {
      // testOk is set by getWifiInfo whatever the connection fields contain.
      if (testOk) {
        Log.d(TAG,"mPassTask-->testOk=true-->destroy(1)");
    	destroy(1);
      } else {
        Log.d(TAG,"mPassTask-->testOk=false-->destroy(-1)");
    	destroy(-1);
      }
    }
  };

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

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    public void onReceive(Context paramContext, Intent paramIntent) {
      Log.i(TAG, "WifiAddress onreceived " + paramIntent);
      if (WIFI_INTENT.equals(paramIntent.getAction()) 
    		  || WIFI_CONNECTED_INTENT.equals(paramIntent.getAction())) {
    	//WifiManager.EXTRA_WIFI_STATE获得wi-fi当前服务状态 
	    //Wifi开启，通过setWifiEnabled(false); wifi_state = 0(WIFI_STATE_DISABLING) -> wifi_state =1(WIFI_STATE_DISABLED)广播
	    //Wifi关闭，通过setWifiEnabled(true); wifi_state = 1(WIFI_STATE_DISABLED) -> wifi_state =2(WIFI_STATE_ENABLING) -> wifi_state =3(WIFI_STATE_ENABLED)广播
        if ((WIFI_INTENT.equals(paramIntent.getAction()))
            //wifi_state为3(WIFI_STATE_ENABLED)时
            && (paramIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == 3)) {
            //通过系统广播显示Wifi地址
            showWifiAddress();
          }
          if ((WIFI_CONNECTED_INTENT.equals(paramIntent.getAction()))) {
            //getParcelableExtra通过键值查找传递消息
            NetworkInfo ni = paramIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Other network states, such as CONNECTING, are ignored; only a connected network
            // refreshes the text.
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
              showWifiAddress();
            }
          }
        }
      }
    };

  /**
   * showWifiAddress.
   */
  private void showWifiAddress() {
    String address = getWifiInfo();
    mMainView.setText(getColored(address));
  }
  /**
   * EnableWifi.
   */
  private void EnableWifi(boolean wifiEnable) {
	  
	//如果wifi不可用
    if (mWifiManager == null) {
      // Marks the test failed when there is no WifiManager to switch.
      testOk = false;
      return;
    }
    //调用setWifiEnabled(true)打开Wifi
    if (wifiEnable) {
      mWifiManager.setWifiEnabled(true);
    } else {
      mWifiManager.setWifiEnabled(false);
    }
  }

  //处理SpannableStringBuilder颜色显示
  private SpannableStringBuilder getColored(String str) {
    // A null or empty input gives an empty builder with no spans.
    if (str == null || str.length() == 0) {
      return new SpannableStringBuilder("");
    }

    SpannableStringBuilder ssb = new SpannableStringBuilder(str);

    //ssid：
    int pos0 = str.indexOf("SSID:") + 5;
    //IP:
    int pos1 = str.indexOf("IP:") + 3;
    //MAC:
    int pos3 = str.indexOf("MAC:") + 4;
    //\n
    int pos4 = str.indexOf("\n");
    //bssid:
    int pos5 = str.indexOf("BSSID:") - 1;
    //rssi:
    int pos6 = str.indexOf("RSSI:") - 1;
    
    // Each start is just past a label and each end is the newline before the next label. In "SSID:
    // x\nIP: y\nBSSID: ..." pos0 is 5 and pos4 is the first newline, so the SSID value gets a
    // green background; IP runs to the newline before "BSSID:", and MAC runs to the newline before
    // "RSSI:". The checks are nested, so a later field is colored only when the earlier one was.
    if (pos0 >= 0 && pos4 >= 0 && pos0 < pos4) {
      ssb.setSpan(new BackgroundColorSpan(0xff00ff00), pos0, pos4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      if (pos1 >= 0 && pos5 >= 0 && pos1 < pos5) {
        ssb.setSpan(new BackgroundColorSpan(0xff00ff00), pos1, pos5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (pos3 >= 0 && pos6 >= 0 && pos3 < pos6) {
          ssb.setSpan(new BackgroundColorSpan(0xff00ff00), pos3, pos6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
      }
    }
      
    Log.d(TAG,"getColored()-->ssb:"+ssb);
    return ssb;
  }


  public String intToIp(int i) {
    return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
  }

  private boolean testOk = false;

  private String mac = null;

  public String getWifiInfo() {
    // Fills mac and testOk as side effects; each line is "label: value\n", the layout getColored
    // searches for.
    WifiInfo info = mWifiManager.getConnectionInfo();
    mac = info.getMacAddress();
    StringBuilder sb = new StringBuilder();
    sb.append("SSID: " + info.getSSID()).append("\n");
    sb.append("IP: " + intToIp(info.getIpAddress())).append("\n");
    sb.append("BSSID: " + info.getBSSID()).append("\n");
    sb.append("MAC: " + info.getMacAddress()).append("\n");
    sb.append("RSSI: " + info.getRssi()).append("\n");
    sb.append("Speed: " + info.getLinkSpeed()).append("\n");
    testOk = true;

    return sb.toString();
  }

  /**
   * Same strings as the platform's Wi-Fi state changed and network state changed actions; the
   * first carries EXTRA_WIFI_STATE, the second EXTRA_NETWORK_INFO.
   */
  private String WIFI_INTENT = "android.net.wifi.WIFI_STATE_CHANGED";
  private String WIFI_CONNECTED_INTENT = "android.net.wifi.STATE_CHANGE";

}
