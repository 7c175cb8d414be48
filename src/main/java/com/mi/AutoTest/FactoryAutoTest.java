/*
 * Runs an on-device factory test controller driven by text commands over a loopback TCP socket. On
 * creation it loads the test item list from an XML resource into Config, holds a full wake lock,
 * turns airplane mode off and starts a thread that serves one local client at a time on a fixed
 * port. Each non-null string the thread reads is posted through a Handler to the UI thread. There
 * parseCMD launches a test activity, calls into a running test's static instance, sends a
 * broadcast or answers directly. Results return through onActivityResult and dispatchKeyEvent and
 * are written to the output stream mos, which the socket thread shares with the UI thread.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.XmlResourceParser;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FactoryAutoTest extends Activity {

    /**
     * Set to true when a test activity is started and cleared when any result comes back. Together
     * with nowTestitem and returnTestitem it lets TEST_EXIT decide whether a test is still open
     * and must be closed.
     */
    private boolean hasOpenTestItems=false;
    /**
     * Request code of the last test started, which is also its item index; -1 means none.
     */
    private int    nowTestitem=-1;
    /**
     * Request code of the last result received. Each launch resets it to -2, which matches no
     * request code, so nowTestitem != returnTestitem holds until that test's result arrives.
     */
    private int    returnTestitem=-2;
    /**
     * The socket thread assigns these client streams and the UI thread reads them. While no client
     * has connected they are null, and feedbackToSocket then sends nothing.
     */
    private InputStream mis=null;
    private OutputStream mos=null;
    private int count=0;
    PowerManager mPM;
    PowerManager.WakeLock mWakeLock=null;
    /**
     * Registered in FactorytestInit. unregister sets it to null, so later unregister calls do
     * nothing.
     */
    private MyReceiver receiver = new MyReceiver();
    IWindowManager mWm;
    /**
     * Number of items read from the XML. A TEST_ITEM command must name an item between 1 and this
     * value.
     */
    int mTestCount=-1;
    private static final String TAG = "FactoryAutoTest";
    /**
     * Raw commands longer than this, counted before trimming and including any trailing newline,
     * are rejected unparsed.
     */
    private static final int MAX_CMD_LEN = 40;
    /**
     * Last string delivered by the RESULT broadcast. It is sent to the client when the FM activity
     * (request code 12) returns.
     */
    private String FMresult=null;

    /**
     * Keeps the socket loop running. It is set only after the server socket is bound and is
     * cleared in onDestroy.
     */
    private boolean isSocketRunning = false;

   /**
    * RESULT is the only action this activity listens for. The other three actions are ones it
    * broadcasts.
    */
   public static final String RESULT="com.mi.FM.ACTION.RESULT";
   public static final String FM_FREQ="com.mi.FM.ACTION.FM_FREQ";
   private static final String FM_RESULT="com.mi.AutoTest.ACTION.FM_RESULT";
   private static final String FM_SERARCH="com.mi.AutoTest.ACTION.FM_SEARCH";

   /**
    * Passed to the background service as extras and used to choose which radios are switched on
    * and off around a background run.
    */
   private boolean mTestBT = true;
   private boolean mTestWIFI = true;
   private boolean mTestGPS = true;
   private Intent serviceIntent;
   /**
    * True from START_BGW until GET_BACK_RESULT or TEST_EXIT has torn the background run down.
    */
   private boolean isBacktest = false;

   AudioManager am;

   private boolean navKey = false;

   /**
    * Bound only to the loopback address, so only clients on the device itself can connect.
    */
   private static final int PORT_NO = 10027;
   private Socket mLocalSocket;
   private ServerSocket mServerSocket;
   /**
    * Raw bytes from the most recent flag read by the get*Flag methods.
    */
   private byte[] result;

   /**
    * Created during field initialisation on the thread that constructs the activity, so messages
    * posted from the socket thread run parseCMD on that thread's looper. The message's what code
    * is not examined.
    */
   Handler handler = new Handler() {
       public void handleMessage(Message msg) {
           String cmd = (String)msg.obj;
           parseCMD(cmd);
       }
   };
   static int mBrightness;

   /**
    * Set when the bind completes and cleared on disconnect or teardown. It can still be null just
    * after START_BGW, and the catch in GET_BACK_RESULT covers that case.
    */
   private BGWSerivce myService;

   private ServiceConnection serviceConnection = new ServiceConnection() {

       @Override
       public void onServiceDisconnected(ComponentName name) {
           myService = null;
           Log.d(TAG,"Brenna onServiceDisconnected");
       }
       // The cast assumes the service hands back its BGWSerivce.MyBinder. A different binder type
       // would throw ClassCastException here.
       @Override
       public void onServiceConnected(ComponentName name, IBinder service) {
           Log.d(TAG,"Brenna onServiceConnected");
           myService = ((BGWSerivce.MyBinder)service).getService();
       }

   };

   /**
    * readFromXml must run before Config.get_count so that mTestCount reflects the parsed items.
    * The socket thread is started last, so no command can arrive before the wake lock, the
    * receiver and serviceIntent exist.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       Log.d(TAG, "onCreate");
       super.onCreate(savedInstanceState);
        setContentView(R.layout.autotest);
        readFromXml();
        mTestCount = Config.get_count();
        Log.d(TAG, "OnCreate TestCount="+mTestCount);
        Util.setActivity(this);

        FactorytestInit();
        Thread mThread = new Thread(new socketThread());
        mThread.start();
   }

   /**
    * Safe to call twice: FactorytestUnInit and onDestroy both call it on the exit path, and only
    * the first call unregisters.
    */
   private void unregister(){
       if(receiver!=null){
           this.unregisterReceiver(receiver);
           receiver = null;
       }
   }

   private void register(){
       IntentFilter mFilter=new IntentFilter();
       mFilter.addAction(RESULT);
       this.registerReceiver(receiver, mFilter);
   }

   /**
    * Registers the FM result receiver and lets the window show over the lock screen. It acquires a
    * wake lock that keeps the screen on until releaseWakelock. Airplane mode is turned off so the
    * radios can be enabled later. The bind intent for the background service is built here but
    * bound only on START_BGW.
    */
   private void FactorytestInit() {
       Log.d(TAG,"FactorytestInit --start");
       register();
       this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
               | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
       mWm = IWindowManager.Stub.asInterface(ServiceManager
               .getService(Context.WINDOW_SERVICE));
       mPM = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
       // FULL_WAKE_LOCK keeps the screen and keyboard lit. ACQUIRE_CAUSES_WAKEUP turns the screen
       // on at the moment the lock is acquired.
       mWakeLock = mPM.newWakeLock(PowerManager.FULL_WAKE_LOCK
               | PowerManager.ACQUIRE_CAUSES_WAKEUP, "autotest");
       mWakeLock.acquire();
       setTestFlag(true);
       Log.d(TAG,"FactorytestInit --end");

       if (isAirplaneModeOn())
           setAirplaneModeOn(false);

       serviceIntent = new Intent(this,BGWSerivce.class);
       serviceIntent.putExtra("BT", mTestBT);
       serviceIntent.putExtra("WIFI", mTestWIFI);
       serviceIntent.putExtra("GPS", mTestGPS);
   }

   /**
    * Nulls the lock after releasing it, so the second call made by onDestroy after exitTest does
    * nothing.
    */
   private void releaseWakelock() {
       if (mWakeLock != null) {
           mWakeLock.release();
           mWakeLock = null;
       }
   }

    /**
     * Writes the global setting first and then broadcasts the change to all users, so receivers
     * reading the setting see the new value.
     */
    public void setAirplaneModeOn(boolean enabling) {
        Log.d(TAG,"setAirplaneModeOn " + enabling);
        // Change the system setting
        Settings.Global.putInt(this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabling ? 1 : 0);
        // Post the intent
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // An undelivered earlier copy of this broadcast is replaced rather than queued behind the
        // new one.
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("state", enabling);
        sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    public boolean isAirplaneModeOn() {
        return Settings.Global.getInt(this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

   /**
    * Switches on each selected radio only if it is off. Radios that are already on are left alone,
    * so repeated calls are harmless.
    */
   private void openBackgroundTestInit() {
      Log.d(TAG," openBackgroundTestInit  mTestBT:"+mTestBT+"mTestWIFI:"+mTestWIFI+"mTestGPS:"+mTestGPS);
      if(mTestBT) {
           BluetoothAdapter mBluetoothAdapter = null;
           mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
           Log.d(TAG,"Brenna==mBluetoothAdapter="+mBluetoothAdapter);
           if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
               Log.d(TAG,"Brenna===enable BT");
               mBluetoothAdapter.enable();
           }
    }
      if(mTestWIFI) {
           try {
               WifiManager wManager = null;
               wManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
               int wifiState=0;
               wifiState = wManager.getWifiState();
               Log.d(TAG,"Brenna===wifiState="+wifiState);
               // An enable is requested only while Wi-Fi is disabled or enabling. The enabled,
               // disabling and unknown states are left as they are.
               if (wifiState == WifiManager.WIFI_STATE_DISABLED
                       || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                       Log.d(TAG,"Brenna===enable WIFI");
                       wManager.setWifiEnabled(true);
               }
           }
           catch(Exception e) {
               Log.e(TAG, e.toString());
           }
       }

     if (mTestGPS) {
           if (Settings.Secure.isLocationProviderEnabled(this.getContentResolver(),LocationManager.GPS_PROVIDER)) {
               Log.d(TAG,"Brenna===GPS already enabled");
           } else {
               Settings.Secure.setLocationProviderEnabled(this.getContentResolver(),LocationManager.GPS_PROVIDER,true);
               Log.d(TAG,"Brenna===now to enable GPS");
           }
      }
}

   /**
    * Reverses the background setup and unbinds the service. Both callers invoke it only while
    * isBacktest is true, which means after the bind in START_BGW.
    */
   private void closeBackgroundTestInit() {
       Log.d(TAG," openBackgroundTestInit  mTestBT:"+mTestBT+"mTestWIFI:"+mTestWIFI+"mTestGPS:"+mTestGPS);
       if(mTestBT) {
            BluetoothAdapter mBluetoothAdapter = null;
            mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
            Log.d(TAG,"Brenna==mBluetoothAdapter="+mBluetoothAdapter);
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                Log.d(TAG,"Brenna===enable BT");
                mBluetoothAdapter.disable();
            }
     }
      if(mTestWIFI) {
            WifiManager wManager = null;
            wManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
            // counts the 200ms waits while wifi is still disabling
            int wifiState=0;
            // Waits at most 20 polls of 200 ms, about 4 seconds, for a pending disable to finish.
            // After that Wi-Fi is switched off only if it is then fully enabled.
            while(wManager.getWifiState()==wManager.WIFI_STATE_DISABLING) {
                Log.d(TAG,"Brenna---WIFI_STATE_DISABLING /BT_STATE_TURNING_OFF ");
                try{
                    Thread.currentThread().sleep(200);
                }catch(InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                wifiState++;
                if(wifiState>=20)
                        break;
            }
            try {
                if (wManager.getWifiState()==wManager.WIFI_STATE_ENABLED) {
                        Log.d(TAG,"Brenna===now disable wifi");
                        wManager.setWifiEnabled(false);
                }
            }
            catch(Exception e) {
                Log.e(TAG, e.toString());
            }
        }

      // toggleGps flips the current state rather than forcing it off. GPS therefore ends up off
      // only if it is on at this point.
      if (mTestGPS) {
          toggleGps(this);
      }
      if(serviceConnection !=null) {
          unbindService(serviceConnection);
          myService = null;
      }
}

  /**
   * Reads the GPS provider state and writes the opposite value. Any exception, for example a
   * missing permission, is logged and the state is left unchanged.
   */
  static void toggleGps(Context context) {
      try {
          boolean gpsEnabled = false;
          gpsEnabled = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
          if(!gpsEnabled) {
              Settings.Secure.setLocationProviderEnabled(
                      context.getContentResolver(),
                      LocationManager.GPS_PROVIDER,
                      true);
          }else {
              Settings.Secure.setLocationProviderEnabled(
                      context.getContentResolver(),
                      LocationManager.GPS_PROVIDER,
                      false);
          }
      } catch(Exception e) {
          Log.i("GPS", "toggleGps fail "+e.getMessage());
      }
  }

   /**
    * Returns false unconditionally, so START_NAVKEY always calls setTestFlag(true).
    */
   private boolean getTestFlag() {
       return false;
   }

   /**
    * The body is empty, so every call, including the SET_TESTFLAG commands, changes no state.
    */
   private void setTestFlag(boolean value) {
   }

    /**
     * Releases only the wake lock and the receiver. The sockets stay open until onDestroy closes
     * them.
     */
    private void FactorytestUnInit() {
       Log.d(TAG,"FactorytestUnInit --start");
       releaseWakelock();
       unregister();
       setTestFlag(false);
       Log.d(TAG,"FactorytestUnInit --end");
   }

    /**
     * Walks the pull-parser events. Each testitem start tag stores its first and second
     * attributes, taken by position and not by name, under an index counting from 0 in document
     * order. The third testitem goes to index 2, which the client addresses as TEST_ITEM_3. A
     * parse error stops the walk, keeps the items stored so far and is swallowed. The method
     * returns 0 in every case.
     */
    public int readFromXml(){
        XmlResourceParser parser =  this.getResources().getXml(R.xml.testitems_mmi);

        // Clearing first means items from an earlier load cannot survive beyond the new count.
        Config.Clear_testitem();
        try{
        int count=0;

        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG){
                     if(parser.getName().equals("testitem")){
                         Config.Set_item(count,parser.getAttributeValue(0),parser.getAttributeValue(1));
                         count++;
                     }
                 }else if (parser.getEventType() == XmlPullParser.END_TAG){
                }else {
                       parser.getEventType();
                    }
                   // Advances once per loop pass, so every event, including end tags and text, is
                   // consumed.
                   parser.next();
            }
            Log.d(TAG, "read from xml item count = "+count);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }catch(Throwable t) {};
       return 0;
    }

    /**
     * Returns the NV item's bytes decoded with the platform default charset. When the read yields
     * null it returns the fixed placeholder, so the client always gets a line.
     */
    private String getHandFlag () {
        result = Config.readNVItems(7243);
        String flags = null;
        Log.d(TAG, "getHandFlag result="+result);
        if (result != null)
            flags = new String(result);
        else
            flags = "Hand:NoTest";
        return flags;
    }

    /**
     * Follows the getHandFlag pattern with its own NV item and placeholder.
     */
    private String getQCFlag () {
        result = Config.readNVItems(7236);
        String flags = null;
        Log.d(TAG, "getHandFlag result="+result);
        if (result != null)
            flags = new String(result);
        else
            flags = "QC:NoTest";
        return flags;
    }

    /**
     * Follows the getHandFlag pattern with its own NV item and placeholder.
     */
    private String getCIT1Flag () {
        result = Config.readNVItems(7233);
        String flags = null;
        Log.d(TAG, "getHandFlag result="+result);
        if (result != null)
            flags = new String(result);
        else
            flags = "CIT1:NoTest";
        return flags;
    }

    /**
     * Follows the getHandFlag pattern with its own NV item and placeholder.
     */
    private String getCIT2Flag () {
        result = Config.readNVItems(7234);
        String flags = null;
        Log.d(TAG, "getHandFlag result="+result);
        if (result != null)
            flags = new String(result);
        else
            flags = "CIT2:NoTest";
        return flags;
    }

    /**
     * Follows the getHandFlag pattern with its own NV item and placeholder.
     */
    private String getUIT89Flag () {
        result = Config.readNVItems(7235);
        String flags = null;
        Log.d(TAG, "getHandFlag result="+result);
        if (result != null)
            flags = new String(result);
        else
            flags = "UIT89:NoTest";
        return flags;
    }

    /**
     * Performs a single blocking read of at most 1024 bytes. It returns null on end of stream
     * (-1), on zero bytes or on an exception. The caller treats that null as a lost client. The
     * bytes of one read are treated as one command, whatever the client's write boundaries were.
     */
    public String readFromSocket (InputStream is) {
        int len = 1024;
        byte[] buffer = new byte[len];
        String str = null;
        try {
            len = is.read(buffer, 0, 1024);
            if (len > 0) {
                str = new String(buffer, 0, len, "utf-8");
                Log.d(TAG, "read content: " +str + " length = "+len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * Nothing is sent when the string or the stream is null. No separator is appended, so callers
     * add "\n" where they want one. I/O errors are printed and not thrown.
     */
    public void feedbackToSocket (OutputStream out, String str) {
        if (str == null) {
            return;
        }
        try {
            if (out != null) {
                Log.d(TAG, "feedback to socket: " +str);
                out.write(str.getBytes("utf-8"));
                out.flush();
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(IOException e){
             e.printStackTrace();
        }
    }

    /**
     * Deletes every non-digit and parses what remains as a 1-based item number. "TEST_ITEM_3"
     * becomes "3" and returns 2. A string with no digits becomes "" and returns -1. Digits beyond
     * int range also fail to parse and return -1. Digits anywhere count, so "TEST_ITEM_1 2" would
     * read as 12.
     */
    public int choseItems(String item) {
        Pattern pat= Pattern.compile("[^0-9]");
        Matcher m=null;
        m=pat.matcher(item);
        String result=m.replaceAll("");
        int a;
        try {
            a=Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return -1;
        }
        return a-1;
    }

    /**
     * Runs on the handler's thread. The text after the first space goes into parm, which is only
     * logged. All commands except TEST_ITEM are matched by trimmed equality with Util constants.
     * TEST_ITEM is matched by substring and then range-checked against mTestCount.
     */
    public void parseCMD(String str) {
        String sub = null;
        String parm = null;

        if (str == null) {
            Log.d(TAG, "parseCMD fail,bcz str is null");
        }
        if (str.length() > MAX_CMD_LEN) {
            Log.d(TAG, "parseCMD fail,bcz str len "+str.length()+"is too long,MAX LEN ="+MAX_CMD_LEN);
            return;
        }
        Log.d(TAG, "parseCMD current cmd is: "+str);
        if (str.indexOf(" ") != -1) {
            parm = str.substring(str.indexOf(" ")+1);
            str = str.substring(0, str.indexOf(" "));
        }
        Log.d(TAG, "parseCMD parm is:"+parm);
        if (str.contains("TEST_ITEM")) {
           int choseItem =choseItems(str);
           // The index range 0 to mTestCount-1 matches the indices readFromXml stored.
           if (choseItem >= 0 && choseItem < mTestCount) {
                testItems(choseItem);
           } else
                feedbackToSocket(mos, "The CMD is Error!");
        } else if (str.trim().equals(Util.START_USB_TEST)) {
              // USB and OTG tests are started with fixed indices 16 and 17. Their END commands
              // close them through the test classes' static instances.
              testItems(16);
        } else if (str.trim().equals(Util.END_USB_TEST)) {
              ChargerIn_mmi.instance.destroy(0);
        } else if (str.trim().equals(Util.START_OTG_TEST)) {
              testItems(17);
        } else if (str.trim().equals(Util.END_OTG_TEST)) {
              CitOtgIn.instance.destroy(0);
        } else if (str.trim().equals(Util.START_ACCE_CALIBRATION)) {
              Acce_mmi.instance.startCalibration();
        } else if (str.trim().equals(Util.START_PROX_CALIBRATION)) {
              Proximity_mmi.proxI.startCalibration();
        } else if (str.trim().equals(Util.START_GYCO_CALIBRATION)) {
              Gyroscope_mmi.gyro.startCalibration();
        } else if (str.trim().equals(Util.GET_PROX_CURRENT_VALUE)) {
              int value = Proximity_mmi.proxI.getCurrentValues();
              feedbackToSocket(mos, "Current Value:"+value);
        } else if (str.trim().equals(Util.GET_PROX_RESULT)) {
            // The GET_*_RESULT commands close the running test via destroy(0). The result then
            // reaches the client through onActivityResult.
            Proximity_mmi.proxI.destroy(0);
        } else if (str.trim().equals(Util.GET_ACCE_RESULT)) {
            Acce_mmi.instance.destroy(0);
        } else if (str.trim().equals(Util.GET_ACCE_VALUES)) {
            float acceV[] = Acce_mmi.instance.getAcceValue();
            feedbackToSocket(mos, "x:"+acceV[0]+"\ny:"+acceV[1]+"\nz:"+acceV[2]);
        } else if (str.trim().equals(Util.GET_MAGE_RESULT)) {
            Magnetism_v2_mmi.mage.destroy(0);
        } else if (str.trim().equals(Util.GET_MAGE_VALUES)) {
            float mageV[] = Magnetism_v2_mmi.mage.getMageValue();
            feedbackToSocket(mos,"Degree:"+mageV[0]+"\nx:"+mageV[1]+"\ny:"+mageV[2]+"\nz:"+mageV[3]);
        } else if (str.trim().equals(Util.GET_GYRO_VALUES)) {
            float gyroV[] = Gyroscope_mmi.gyro.getGyroValue();
            feedbackToSocket(mos, "x:"+gyroV[0]+"\ny:"+gyroV[1]+"\nz:"+gyroV[2]);
        } else if (str.trim().equals(Util.GET_GYCO_RESULT)) {
            Gyroscope_mmi.gyro.destroy(0);
        } else if (str.trim().equals(Util.GET_LIGHT_RESULT)) {
           LightSensor_mmi.lightInstance.destroy(0);
        } else if (str.trim().equals(Util.GET_LIGHT_CURRENT_VALUE)) {
           int value=LightSensor_mmi.lightInstance.getCurrentValues();
           feedbackToSocket(mos, "Current Value:"+value);
        } else if (str.trim().equals(Util.START_FM)) {
                 try{
                      // The property is set before the FM activity starts. The tracking fields are
                      // updated only if startActivityForResult did not throw. Request code 12
                      // makes onActivityResult report FMresult and lets closeNowTest(12) close the
                      // FM test by broadcast.
                      SystemProperties.set("persist.sys.fm", "qn8035");
                      Intent intent1 = new Intent();
                      intent1.setComponent(new ComponentName("com.codeaurora.fmradio","com.codeaurora.fmradio.FmMidTest"));
                      this.startActivityForResult(intent1, 12);
                      nowTestitem=12;
                      returnTestitem=-2;
                      hasOpenTestItems=true;
                 } catch(Exception e) {
                      hasOpenTestItems=false;
                      Log.e(TAG, e.toString());
                 }
       } else if (str.trim().equals(Util.START_FM_SEARCH)) {
              // The FM commands are forwarded as broadcasts. FM data comes back only through the
              // RESULT broadcast that MyReceiver stores.
              Intent intent = new Intent();
              intent.setAction(FM_SERARCH);
              sendBroadcast(intent);
       } else if (str.trim().equals(Util.GET_NOW_FREQ)) {
              Intent intent = new Intent();
              intent.setAction(FM_FREQ);
              sendBroadcast(intent);
       } else if (str.trim().equals(Util.GET_FM_RESULT)) {
              Intent intent=new Intent();
              intent.setAction(FM_RESULT);
              sendBroadcast(intent);
       } else if (str.trim().equals(Util.START_NAVKEY)) {
              if(!getTestFlag())
                  setTestFlag(true);
              // While navKey is true, dispatchKeyEvent reports the listed key events to the
              // client.
              navKey=true;
       } else if (str.trim().equals(Util.END_NAVKEY)) {
              navKey=false;
       } else if (str.trim().equals(Util.SET_TESTFLAG_TRUE)) {
              setTestFlag(true);
       } else if (str.trim().equals(Util.SET_TESTFLAG_FALSE)) {
              setTestFlag(false);
       } else if (str.trim().equals(Util.TEST_EXIT)) {
              Log.d(TAG,"Now:"+nowTestitem+",return:"+returnTestitem+",has:"+hasOpenTestItems);
              // Example: launching item 5 sets now=5, return=-2 and has=true, so closeNowTest(5)
              // runs before exit. Once that result has arrived, returnTestitem is 5 and the close
              // is skipped.
              if (hasOpenTestItems && nowTestitem!=returnTestitem && nowTestitem!=-1) {
                    closeNowTest(nowTestitem);
              }
              exitTest();
       } else if (str.trim().equals(Util.START_BGW)) {
              // A second START_BGW is refused. The first switches on the selected radios and then
              // binds with BIND_AUTO_CREATE, which creates the service if it is not yet running.
              if (isBacktest) {
                    feedbackToSocket(mos, "You have Already to start test!");
              } else {
                    isBacktest = true;
                    openBackgroundTestInit();
                    bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
              }
              Log.d(TAG, "CMD bindService!!! And isBacktest="+isBacktest);
       } else if (str.trim().equals(Util.GET_BACK_RESULT)) {
              // Sends five lines and then tears the run down and clears isBacktest, so each report
              // needs a new START_BGW. If a call throws partway, the lines already sent stay sent
              // and a prompt follows.
              if (!isBacktest) {
                    feedbackToSocket(mos, "Please input START_BACKTEST to start test!");
              } else {
                    try{
                            feedbackToSocket(mos, "BT count:"+myService.getBTcount());
                            feedbackToSocket(mos, "BT MAC:"+myService.getBTMAC());
                            feedbackToSocket(mos, "WIFI count:"+myService.getWIFIcount());
                            feedbackToSocket(mos, "WIFI MAC:"+myService.getWifiMAC());
                            feedbackToSocket(mos, "GPS count:"+myService.getGPScount());
                    }catch(Exception e) {
                        feedbackToSocket(mos, "Please input START_BACKTEST to start test!");
                    }
                    if (isBacktest)
                        closeBackgroundTestInit();
                    isBacktest = false;
              }
       } else if (str.trim().equals(Util.EXIT_HEADSETLOOP)) {
           HeadSetLoop_mmi.instance.destroy(0);
       } else if (str.trim().equals(Util.GET_HANDTEST)) {
            String flags = getHandFlag();
            feedbackToSocket(mos, flags);
       } else if (str.trim().equals(Util.GET_QCTEST)) {
            String flags = getQCFlag();
            feedbackToSocket(mos, flags);
       } else if (str.trim().equals(Util.GET_CIT1TEST)) {
            String flags = getCIT1Flag();
            feedbackToSocket(mos, flags);
       } else if (str.trim().equals(Util.GET_CIT2TEST)) {
            String flags = getCIT2Flag();
            feedbackToSocket(mos, flags);
       } else if (str.trim().equals(Util.GET_UIT89TEST)) {
            String flags = getUIT89Flag();
            feedbackToSocket(mos, flags);
       }else
              feedbackToSocket(mos, "The CMD is Error!");
   }

    /**
     * Releases the wake lock and receiver and ends any background run before finish(). onDestroy
     * later closes the sockets, which ends the socket thread.
     */
    private void exitTest() {
                 FactorytestUnInit();
                 if (isBacktest) {
                      closeBackgroundTestInit();
                 }
                 finish();
     }

     /**
      * The class name comes from the XML item at this index and is loaded under this package. The
      * index doubles as the request code, so the result is reported as TEST_ITEM_(index+1). A
      * missing class resets the tracking state so TEST_EXIT will not try to close it.
      */
     private void testItems(int testItem) {
         try{
             Log.d(TAG,"here test again than classname is:"+Config.get_item_classname(testItem)+"   requestcode = "+testItem);
             Class ourClass =Class.forName("com.mi.AutoTest."+Config.get_item_classname(testItem));
             this.startActivityForResult(new Intent(FactoryAutoTest.this,ourClass), testItem);
             hasOpenTestItems=true;
             nowTestitem=testItem;
             returnTestitem=-2;
         }catch (ClassNotFoundException e){
             hasOpenTestItems=false;
             nowTestitem=-1;
             e.printStackTrace();
         }
     }

    /**
     * First clears the open flag and records which request returned. Codes 0, 1, 4, 5, 7, 14 and
     * 15 read item-specific extras from data. Codes 0, 10 and 13 return before the generic result
     * line. The others then send TEST_ITEM_n derived from resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String str = null;
        hasOpenTestItems=false;
        returnTestitem=requestCode;
        if(requestCode==0){
            Bundle b = data.getExtras();
            String sn = b.getString("Sn");
            String imei = b.getString("imei");
            String meid = b.getString("meid");
            String back = b.getString("back");
            String tp = b.getString("tp");
            String lcd = b.getString("lcd");
            // When IMEI or MEID is absent, nothing at all is sent for this item.
            if(imei == null || meid == null)
                return;
             feedbackToSocket(mos,"SN:"+sn+"\n");
             feedbackToSocket(mos,"IMEI:"+imei+"\n");
             feedbackToSocket(mos,"MEID:"+meid+"\n");
             feedbackToSocket(mos,"Camera :"+back+"\n");
             feedbackToSocket(mos,"TP :"+tp+"\n");
             feedbackToSocket(mos,"LCD :"+lcd+"\n");
             return;
            } else if(requestCode==1){
            Bundle b = data.getExtras();
            boolean isSim1 = b.getBoolean("sim1");
            boolean isSim2 = b.getBoolean("sim2");
            String sim1T = "uninsert";
            String sim2T = "uninsert";
            if(isSim1)
                sim1T = "insert";
            if(isSim2)
                sim2T = "insert";
             feedbackToSocket(mos, "SIM1 :"+sim1T+"\n");
             feedbackToSocket(mos, "SIM2 :"+sim2T+"\n");
        } else if(requestCode==4||requestCode==5){
             Bundle b = data.getExtras();
             // A missing min or max extra is reported as -1. Code 5 also reports its calibration
             // flag first.
             int resultMin = b.getInt("min", -1);
             int resultMax = b.getInt("max", -1);
             if(requestCode==5) {
                 boolean adjustresult = b.getBoolean("adjust");
                 String ajtr = "FAIL";
                 if(adjustresult)
                     ajtr = "OK";
                 feedbackToSocket(mos, "Calibration :"+ajtr+"\n");
             }
             feedbackToSocket(mos, "Min value:"+resultMin);
             feedbackToSocket(mos, "Max value:"+resultMax);
        } else if (requestCode==7){
             Bundle b = data.getExtras();
             boolean adjustresult = b.getBoolean("adjust");
             String ajtr = "FAIL";
             if(adjustresult)
                  ajtr = "OK";
             feedbackToSocket(mos, "Calibration :"+ajtr+"\n");
        } else if (requestCode==10||requestCode==13){
             String res="Uninsert";
             // Here a resultCode of -1 means unplugged and any other value means inserted.
             if(resultCode == -1)
                 res="Uninsert";
             else
                 res="Insert";
             feedbackToSocket(mos, "Earphone state:"+res+"\n");
             return;
        } else if (requestCode==12) {
             // FMresult is null when no RESULT broadcast has arrived yet, and feedbackToSocket
             // then sends nothing.
             feedbackToSocket(mos, FMresult);
        } else if (requestCode==14) {
            Bundle b = data.getExtras();
            int temp = b.getInt("temp");
            int level = b.getInt("level");
            feedbackToSocket(mos, "Temperature:"+temp);
            feedbackToSocket(mos, "Level:"+level);
        } else if(requestCode==15) {
            Bundle b = data.getExtras();
            String total = b.getString("total");
            String available = b.getString("available");
            feedbackToSocket(mos, "Total:"+total);
            feedbackToSocket(mos, "Available:"+available);
        }
        str = "FAIL";
        // -1 (the value of Activity.RESULT_OK) maps to FAIL and 1 maps to PASS. Any other value,
        // including 0 (RESULT_CANCELED), is NoTest and sends no line. Example: request 7 with
        // resultCode 1 sends "TEST_ITEM_8:PASS".
        if (resultCode == -1) {
                str = "FAIL";
        } else if (resultCode == 1) {
                str = "PASS";
        } else
                str = "NoTest";
        if (mos != null) {
                if (str.equals("NoTest"))
                    return;
                feedbackToSocket(mos, "TEST_ITEM_"+(requestCode+1)+":"+str);
        }
    }

    /**
     * Maps an item index to the destroy(0) call on that test's static instance. FM (12) is closed
     * by broadcasting FM_RESULT instead. Indices 0 to 18 each have a case, and any other value
     * does nothing.
     */
    public void closeNowTest (int item) {
         Log.d(TAG,"now in close");
        switch(item) {
            case 0:
                Softversion_mmi.instance.destroy(0);
                break;
            case 14:
                Battery.instance.destroy(0);
                break;
            case 6:
                Touchpanel_mmi.instance.destroy(0);
                break;
            case 7:
                Acce_mmi.instance.destroy(0);
                break;
            case 5:
                Proximity_mmi.proxI.destroy(0);
                break;
            case 9:
                Gyroscope_mmi.gyro.destroy(0);
                break;
            case 4:
                LightSensor_mmi.lightInstance.destroy(0);
                break;
            case 8:
                Magnetism_v2_mmi.mage.destroy(0);
                break;
            case 13:
                HeadSetOut.instance.destroy(0);
                break;
            case 10:
                HeadSetIn.instance.destroy(0);
                break;
            case 11:
                HeadSetLoop_mmi.instance.destroy(0);
                break;
            case 1:
                MultipleSimStatusCheck_mmi.instance.destroy(0);
                break;
            case 2:
                Lcd5Color_mmi.instance.destroy(0);
                break;
            case 3:
                TpSelftest.instance.destroy(0);
                break;
            case 15:
                CitTCard_mmi.instance.destroy(0);
                break;
            case 16:
                ChargerIn_mmi.instance.destroy(0);
                break;
            case 17:
                CitOtgIn.instance.destroy(0);
                break;
            case 18:
                CitOtgOut.instance.destroy(0);
                break;
            case 12:
                 Intent intent=new Intent();
                 intent.setAction(FM_RESULT);
                 sendBroadcast(intent);
                break;
        }
    }

    /**
     * Closing both sockets makes a blocked accept or read on the socket thread throw, so that
     * thread leaves its loop through the IOException catch. The wake lock and receiver helpers are
     * no-ops if exitTest already ran them.
     */
    @Override
    public void onDestroy() {
            isSocketRunning = false;
            if (mLocalSocket != null && !mLocalSocket.isClosed()) {
                try {
                    mLocalSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mServerSocket != null
                    && !mServerSocket.isClosed()) {
                try {
                    mServerSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mis = null;
            mos = null;
            releaseWakelock();
            unregister();
            super.onDestroy();

    }

    // Hardware keys are swallowed; in navKey mode their events are reported to the socket.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Cases fall through when navKey is false. VOLUME_DOWN and VOLUME_UP fall into POWER's
        // else, and HOME, MENU and BACK fall into the final group. Every listed key is therefore
        // consumed either way, and only unlisted keys reach super.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(navKey) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        feedbackToSocket(mos,"VOLUME_DOWN DOWN");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        feedbackToSocket(mos,"VOLUME_DOWN UP");
                    } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        feedbackToSocket(mos,"VOLUME_DOWN MULTIPLE");
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(navKey) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        feedbackToSocket(mos,"VOLUME_UP DOWN");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        feedbackToSocket(mos,"VOLUME_UP UP");
                    } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        feedbackToSocket(mos,"VOLUME_UP MULTIPLE");
                    }
                    return true;
                }
            // SEARCH shares POWER's branch, so its events are reported as POWER.
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_POWER:
                if(navKey) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        feedbackToSocket(mos,"POWER DOWN");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        feedbackToSocket(mos,"POWER UP");
                    } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        feedbackToSocket(mos,"POWER MULTIPLE");
                    }
                    return true;
                } else
                    return true;
            case KeyEvent.KEYCODE_HOME:
                if (navKey) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        feedbackToSocket(mos,"HOME DOWN");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        feedbackToSocket(mos,"HOME UP");
                    } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        feedbackToSocket(mos,"HOME MULTIPLE");
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_MENU:
                if(navKey) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        feedbackToSocket(mos,"MENU DOWN");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        feedbackToSocket(mos,"MENU UP");
                    } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        feedbackToSocket(mos,"MENU MULTIPLE");
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_BACK:
                if (navKey) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        feedbackToSocket(mos,"BACK DOWN");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        feedbackToSocket(mos,"BACK UP");
                    } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        feedbackToSocket(mos,"BACK MULTIPLE");
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

   /**
    * Binds the server socket with a backlog of 50 and serves one client at a time. A null read,
    * caused by end of stream or an error, counts as disconnect: after a 200 ms pause the client
    * socket is closed and the next client is accepted. Any IOException ends the thread. That
    * includes a port already in use and the closes done in onDestroy.
    */
   class socketThread implements Runnable {

    @Override
    public void run() {
           try {
               mServerSocket = new ServerSocket(PORT_NO, 50, InetAddress.getLoopbackAddress());
               Log.d(TAG, " socket established ");
               isSocketRunning = true;
               mLocalSocket = mServerSocket.accept();
               Log.d(TAG, " socket connected ");
               while (isSocketRunning) {
                   // isConnected stays true once a socket has connected, so a departed client is
                   // detected by the null read in the other branch.
                   if (mLocalSocket.isConnected()) {
                       mis = mLocalSocket.getInputStream();
                       // The streams are re-fetched on every pass, so mis and mos follow whichever
                       // client is current.
                       mos = mLocalSocket.getOutputStream();
                       String str = readFromSocket(mis);
                       Log.d(TAG, " socket get str "+str);
                       if (str != null) {
                           // Hands the raw string to the UI-thread handler. Parsing therefore
                           // happens there and not on this thread.
                           Message msg = Message.obtain(handler, 1);
                           msg.obj = str;
                           handler.sendMessage(msg);
                       } else {
                           try {
                           Log.d(TAG, " socket wait 200ms ");
                           Thread.sleep(200);
                           } catch (InterruptedException ex) {
                               ex.printStackTrace();
                           }
                           mLocalSocket.close();
                           mLocalSocket = mServerSocket.accept();
                           Log.d(TAG, " socket accepted again");
                       }
                   } else {
                       Log.d(TAG, " socket connection lost ");
                       mLocalSocket.close();
                       mLocalSocket = mServerSocket.accept();
                   }

               }
           } catch(IOException e) {
               e.printStackTrace();
         }
    }

  }

  /**
   * Registered for RESULT only. It keeps the latest result extra so that the FM activity's return
   * can report it.
   */
  public class MyReceiver extends BroadcastReceiver{

   @Override
   public void onReceive(Context context, Intent intent) {
           Log.d(TAG, "onreceiver");
           if (intent.getAction().equals(FactoryAutoTest.RESULT)) {
               FMresult = intent.getStringExtra("result");
               Log.d(TAG, "RESULT");
           }
   }
  }

}
