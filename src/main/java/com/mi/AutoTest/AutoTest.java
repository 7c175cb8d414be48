/*
 * Runs a test-harness activity that starts only when launched with the testmode extra "vctools".
 * It then loads a device-specific list of test items from an XML resource into Config, keeps the
 * screen on, turns airplane mode off, and listens for broadcasts whose actions are pref plus an
 * item name. A matching broadcast launches that item's activity. Separately, socketThread polls
 * ShellExe for command strings and posts them to handler, and parseCMD maps each one to an item
 * index. testItems starts the item for a result, and onActivityResult reports the outcome through
 * feedbackToSocket. isSendOver, shared by these paths, allows only one command in flight at a
 * time.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoTest extends Activity {
	private static final String TAG = "AutoTest";
	private static final int PORT_NO = 10027;
	private ServerSocket mServerSocket;
	private Socket mLocalSocket;
	private InputStream mis = null;
	private OutputStream mos = null;
	PowerManager mPM;
	PowerManager.WakeLock mWakeLock = null;
	/**
	 * Stays -1 until onCreate copies the count from Config; parseCMD scans only indices below it,
	 * so no command matches before loading.
	 */
	int mTestCount = -1;
	private boolean isSocketRunning = false;
	/**
	 * Gate for the poller: it fetches a new command only while this is true. It is cleared once a
	 * command is posted and set again after a result or an error has been reported.
	 */
	private boolean isSendOver = true;
	/**
	 * Outcome of the last trigger-log code check; reset in onResume and onDestroy.
	 */
	private boolean isCodeSucess = false;
	private static final int MAX_CMD_LEN = 40;
	AudioManager am;
	static int mBrightness;
	IWindowManager mWm;
	/**
	 * Prepended to each item name and ACTION_* constant to form broadcast actions; onReceive
	 * strips it again.
	 */
	private String pref = "action.mi.autotest.";
	private String ACTION_TRIGGERLOG = "DIAG_TRIGGERLOG";
	private String ACTION_BATCON = "TEST_BATCON";
	private String ACTION_QUIT = "TEST_QUIT";
	private String ACTION_DELETE = "DELETE_AUTOTESTFILE";
	/**
	 * Codes that the trigger-log action accepts; a match is forwarded by sendTriggerLogBroadCast.
	 */
	private int[] secretCodes = { 6484,995995 };
    /**
     * Bound to the thread that constructs the activity, so parseCMD and the activity starts it
     * causes run there even when the message is posted by the poller.
     */
    Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      String inputStr = (String)msg.obj;
     parseCMD(inputStr);
    }      

   };  

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autotest);
		Intent intent = getIntent();
		String autoTestMode = intent.getStringExtra("testmode");
		
		// Any other or missing mode finishes at once, skipping the XML load and receiver
		// registration.
		if (!"vctools".equalsIgnoreCase(autoTestMode)) {
			finish();
			return;
		}
		
		// Must run before Config.get_count and registerReceiver, since both read the item table it
		// fills.
		readFromXml();
        mTestCount = Config.get_count();
		Log.d(TAG, "OnCreate TestCount=" + mTestCount);
		FactorytestInit();
		registerReceiver();
		Util.setActivity(this);
		
	}
    
	private void registerReceiver(){
		final IntentFilter intentFilter = new IntentFilter();
		// Scans at most 51 slots and stops at the first empty name; with 20 items this registers
		// 20 item actions plus the four fixed ones.
		for (int i = 0; i < 51;i++) {
			String name = Config.get_item_name(i);
			if (TextUtils.isEmpty(name)){
				break;
			}
			Log.d(TAG,"[registerReceiver] add action:" + pref + name);
			intentFilter.addAction(pref + name);
		}
		intentFilter.addAction(pref + ACTION_TRIGGERLOG);
		intentFilter.addAction(pref + ACTION_DELETE);
		intentFilter.addAction(pref + ACTION_QUIT);
		intentFilter.addAction(pref + ACTION_BATCON);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For example, "action.mi.autotest.TEST_QUIT" becomes "TEST_QUIT".
			String action = intent.getAction().replace(pref, "");
			System.out.println("action = " + action);
			Log.d(TAG,"[onReceive] receive action: " + action);
			if (ACTION_QUIT.equals(action)) {
				finish();
				return;
			} else if (ACTION_DELETE.equals(action)) {
				// Returns only when the file existed; otherwise control falls through to the item
				// lookup below.
				File file = new File("/data/local/maintenance_mode/autotestfile");
				if(file.exists()){
					file.delete();
					return;
				}
			} else if (ACTION_BATCON.equals(action)) {
				Log.d(TAG, "BATCON");
				Util.saveTestResult(new StringBuffer().append(ACTION_BATCON + "\n").
						append(ACTION_BATCON + ":NOTAVAILABLE\n").toString());
            } else if (ACTION_TRIGGERLOG.equals(action)) {
            	// A missing extra reads as 0, which matches no code and so records FAIL.
            	int code = intent.getIntExtra("trigger_log_code", 0);
				StringBuffer strb = new StringBuffer();
				int i;
				// Each mismatch clears the flag and the first match sets it and stops. For 995995,
				// index 0 fails and index 1 passes, leaving the flag true.
				for(i=0;i<secretCodes.length;i++){
					if(code==secretCodes[i]){
						sendTriggerLogBroadCast(context,"android.provider.Telephony.SECRET_CODE",code);
						Log.d(TAG,"getPASSBroadCast");
						isCodeSucess =true;
						break;
					}else{
						Log.d(TAG,"getFAILBroadCast");
						isCodeSucess = false;
					}
				}
				if(isCodeSucess){
			    	Util.saveTestResult(strb.append(ACTION_TRIGGERLOG + "\n").
			    			append(ACTION_TRIGGERLOG + ":PASS\n").toString());
			    }else{
			    	Util.saveTestResult(strb.append(ACTION_TRIGGERLOG + "\n").
			    			append(ACTION_TRIGGERLOG + ":FAIL\n").toString());
			    }
			}
			
			// Every action except quit and a successful delete reaches this lookup; a fixed action
			// starts an activity only if an item shares its name.
			int count_1 = 51;
			String packageName = getPackageName();

			for (int i = 0; i < count_1; i++) {
				if (action.equals(Config.get_item_name(i))) {
					Intent intent1 = new Intent();
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The class name from the XML is resolved relative to this app's package name.
					intent1.setClassName(AutoTest.this, packageName + "."+ Config.get_item_classname(i));
					System.out.println(packageName + "."+ Config.get_item_classname(i));
					startActivity(intent1);
					break;
				}
			}

		}
	};

	private void FactorytestInit() {
		 Log.d(TAG, "[onCreate] KEEP_SCREEN_ON");
	     // Holds the screen on for as long as this activity's window is shown.
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
        // Only turns airplane mode off; a setting that is already off is left alone.
        if(isAirplaneModeOn())
        {
        		setAirplaneModeOn(false);
        }
        
	}
	
	private void releaseWakelock() {
		if(mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	 public void setAirplaneModeOn(boolean enabling) {
			Log.d(TAG,"setAirplaneModeOn "+enabling);
       // Writes the global setting first, then broadcasts the change to all users with the new
       // state in the "state" extra.
       Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabling ? 1 : 0);
       Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
       intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
       intent.putExtra("state", enabling);
       sendBroadcastAsUser(intent, UserHandle.ALL);
	 }
	 
	 public boolean isAirplaneModeOn() {
       return Settings.Global.getInt(getContentResolver(), 
               Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
   }


	/**
	 * Releases the wake lock if one is held, the same way releaseWakelock does.
	 */
	private void FactorytestUnInit() {
		Log.d(TAG,"FactorytestUnInit --start");
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	
				if(mWakeLock != null) {
					mWakeLock.release();
					mWakeLock = null;
				}
	
			Log.d(TAG,"FactorytestUnInit --end");
		}
	
	/**
	 * Picks the XML by the ro.build.product property first, then by the Util series checks in
	 * order. The first match wins, and plain testitems is the fallback. Always returns 0. Parse
	 * errors are only logged, and items read before an error stay in Config.
	 */
	public int readFromXml() {
		Resources res = getResources();
        XmlResourceParser xmlParser ;
        if ("vince".equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))|| "versace".equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
        	xmlParser = res.getXml(R.xml.testitems_vince);
        }else {
            if(Util.isD1sSeries()){
                xmlParser = res.getXml(R.xml.testitems_sakura);
            } else {
    		if(Util.isF9Series()){
                xmlParser = res.getXml(R.xml.testitems_lotus);
    		} else if (Util.isC3ESeries()) {
    		    xmlParser = res.getXml(R.xml.testitems_pine);
    		}else if(Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series()){
    			xmlParser = res.getXml(R.xml.testitems_lime);
      	    }else if(Util.isJ19c_Series()){
      	        xmlParser = res.getXml(R.xml.testitems_citrus);
         	}else if(Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series()){
      	        xmlParser = res.getXml(R.xml.testitems_camellia);
            }else if(Util.isK19J_Series()){
      	        xmlParser = res.getXml(R.xml.testitems_iris);
            }else if(Util.isK19K_Series()){
		        xmlParser = res.getXml(R.xml.testitems_lilac);
			}else if (Util.isM17_Series()) {
                xmlParser = res.getXml(R.xml.testitems_m17);
        	}else if (Util.isN17Series()) {
       	    	 xmlParser = res.getXml(R.xml.testitems_n17);
            }else if (Util.isN6Series()) {
       	    	 xmlParser = res.getXml(R.xml.testitems_n6);
            }else{  
                xmlParser = res.getXml(R.xml.testitems);
            }
		}
        }
		// Clears the table so a reload does not mix entries from an earlier list.
		Config.Clear_testitem();
        int count = 0;
		try {
			while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
					if (xmlParser.getName().equals("testitem")) {
						// Reads attributes by position, not by name: index 1 is stored as the item
						// name and index 0 as the class name.
						Config.Set_item(count, xmlParser.getAttributeValue(1),xmlParser.getAttributeValue(0));
						Log.d(TAG, "'[readFromXml] name: " + xmlParser.getAttributeValue(1)
								+ ",classname: " + xmlParser.getAttributeValue(0));
						count++;
					}
				} else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
				} else if (xmlParser.getEventType() == XmlPullParser.TEXT) {
				}
				// Advances to the next parse event; the loop ends at END_DOCUMENT.
				xmlParser.next();
			}
			Log.d(TAG, "read from xml item count = " + count);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on both caught exceptions.
			xmlParser.close();
		}
		return 0;
	}
	
	/**
	 * Loops without end. While isSendOver is true it asks ShellExe for the next command. Any
	 * output other than null or "ERROR" is posted to handler as message 1 and closes the gate;
	 * otherwise it waits 200 ms and tries again.
	 */
	class socketThread implements Runnable {
		@Override
		public void run() {
			try {
				while(true){
					if(isSendOver){
						ShellExe.execCommand("Start");
						String retValue = ShellExe.getOutput();
						if(retValue!=null&&!retValue.equals("ERROR")){
							Message msg = Message.obtain(handler,1);
							msg.obj = retValue;
							handler.sendMessage(msg);
							isSendOver =false;
						}else{
							try {
								Log.d(TAG, " socket wait 200ms ");
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.d(TAG," socket accepted again");
						}
					}
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one chunk of at most 1024 bytes and decodes it as UTF-8. Returns null at end of
	 * stream, on a zero-byte read, or on any exception.
	 */
	public String readFromSocket(InputStream in) {	
		byte[] reMsg = new byte[1024];
		int size;
		String reStr;
		try {
			size = in.read(reMsg, 0, 1024);
			if (size > 0) {
				reStr = new String(reMsg, 0, size, "utf-8");
				Log.d(TAG, "read content: " + reStr + " length = " + size);
				return reStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * A null message is dropped. Otherwise the text is handed to ShellExe prefixed with "Printf:",
	 * and I/O errors are logged, not rethrown.
	 */
	public void feedbackToSocket(OutputStream out, String msg) {
		if (msg == null) {
			return;
		}
		
		try {
			ShellExe.execCommand("Printf:"+ msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Keeps only the digits and converts a one-based number to zero-based, so "item12" gives 11. A
	 * string with no digits makes parseInt throw NumberFormatException.
	 */
	public int choseItems (String num){
		String  regEx="[^0-9]";   
		Pattern p = Pattern.compile(regEx);   
		Matcher m = p.matcher(num);   
		String  temp = m.replaceAll("");
		return Integer.parseInt(temp)-1;
	}
	
	public void parseCMD(String str) {
		
		if (str == null) {
			Log.d(TAG, "parseCMD fail,bcz str is null");
			return;
		}
		
		if(str.length()>MAX_CMD_LEN) {
			Log.d(TAG, "parseCMD fail,bcz str len " + str.length() + "is too long,MAX LEN =" + MAX_CMD_LEN);
		}
		
		Log.d(TAG, "parseCMD current cmd is: " + str);
		
		int iScan = -1;
		int iClass = -1;
		String param = null;
		
		// Splits at the first space, so "TEST_X abc" becomes command "TEST_X" and param "abc";
		// param is only logged.
		iScan = str.indexOf(" ");
		
		//there is param , get it by this way : 1, cmd;  2, param
		if(iScan != -1) {
			param = str.substring(str.indexOf(" ") + 1);
			str = str.substring(0, str.indexOf(" "));
		}
		
		Log.d(TAG, "parseCMD parm is:" + param);
		  
		// Only tokens containing "TEST" are looked up. The loop does not break, so if a name
		// appears twice, the last index wins.
		if (str.contains("TEST")) {  
			for (int i = 0; i < mTestCount; i++) {
				Log.d(TAG, "lcc parseCMD name:" + Config.get_item_name(i));
				if (str.equals(Config.get_item_name(i))) {
					iClass = i;
				}
			}
			Log.d(TAG, "lcc parseCMD testItem:" + iClass);
			Log.d(TAG, "lcc parseCMD mTestCount:" + mTestCount);

			if (iClass != -1) {
				if (iClass < mTestCount)
					testItems(iClass);
				else {
					feedbackToSocket(mos, "The CMD is Error!");
					isSendOver = true;
				}
			} else {
				// The quit command finishes the activity without reporting or reopening the gate.
				if (str.equals(Util.TEST_QUIT)) {
					finish();
				} else {
					feedbackToSocket(mos, "The CMD is Error!");
					isSendOver = true;
				}
			}
		  } else {
			  isSendOver = true;
			  feedbackToSocket(mos, "The CMD is Error!");
		  }
	}
	
	private void testItems(int iClass) {
		Intent i = null;
		Class<?> name;
		try {
			Log.d(TAG, "here test again than classname is:"+ Config.get_item_classname(iClass)+"   requestcode = "+iClass);
			// The request code is the item index, so onActivityResult can name the item with
			// Config.get_item_name(requestCode). A missing class is only logged.
			name = Class.forName("com.mi.AutoTest." + Config.get_item_classname(iClass));
			i = new Intent(this, name);
			startActivityForResult(i, iClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent) { 
		String str = "";
		String key_str;
		String led_str;
		String screen_str;
		String imei = "";
		String meid = "";
		String mback = "";
		String mtp = "";
		String mlcd = "";
		
		Bundle bd;
		// Request codes are item indices, so these branches depend on where each item sits in the
		// XML list.
		if (requestCode == 0) {
				bd = intent.getExtras();
				imei = bd.getString("imei");
				meid  = bd.getString("meid");
				mback = bd.getString("back");
				mtp = bd.getString("tp");
				mlcd = bd.getString("lcd");
				
				// Detail lines are sent only when both imei and meid are present. PASS requires
				// back, tp and lcd to be non-null. This branch returns early, skipping the
				// result-code mapping.
				if ((imei != null) && (meid != null)) {
					feedbackToSocket(mos,"Camera:"+mback+"\n");
					feedbackToSocket(mos,"TP :"+mtp+";\n");				
					feedbackToSocket(mos, "LCD :"+mlcd+";\n");
				}
				if ((mback != null) && (mtp != null) && (mlcd != null)) {
		        feedbackToSocket(mos, Config.get_item_name(requestCode) + ":PASS");
		      } else {
		        feedbackToSocket(mos, Config.get_item_name(requestCode) + ":FAIL");
		      }
			isSendOver = true;
			return;
		} else if (requestCode == 1) {
			bd = intent.getExtras();
			boolean key1 = bd.getBoolean("sim1");
			boolean key2 = bd.getBoolean("sim2");
			
			// A missing extra reads as false and is reported as "0".
			String retSim1 = key1?"1":"0";
			String retSim2 = key2?"1":"0";
			
			feedbackToSocket(mos, "SIM1:" + retSim1 + ";");
			feedbackToSocket(mos, "SIM2:" + retSim2 + ";");
		} else if (requestCode == 2){
			bd = intent.getExtras();
			screen_str = bd.getString("screen");
			// The Util.NODATA marker means no position data, so no line is sent.
			if (!Util.NODATA.equals(screen_str)) {
				feedbackToSocket(mos, "Pos:" + screen_str + "\n");
			}
                            
		} else if (requestCode == 5){
			bd = intent.getExtras();
			str = bd.getString("mac");
			feedbackToSocket(mos, "MAC :" + str + "\n");
			
		} else if (requestCode == 7){
			bd = intent.getExtras();
			str = bd.getString("btmac");
			feedbackToSocket(mos, "BT Adress:" + str + "\n");
			
		} else if (requestCode == 12) {
			bd = intent.getExtras();
			key_str = bd.getString("keyboard");
			// Any value other than "pass" is reported as the list of failed keys.
			if (!key_str.equals("pass")) {
				feedbackToSocket(mos, "Key Fail Items:" + key_str+ "\n");
			}
		} else if (requestCode == 14){
			bd = intent.getExtras();
			led_str = bd.getString("ledflag");
			if (!led_str.equals("ledpass")) {
				feedbackToSocket(mos, led_str);
			}
		}
		// -1 equals Activity.RESULT_OK and maps to FAIL here; 1 (RESULT_FIRST_USER) maps to PASS.
		// Anything else, such as 0 from a cancelled activity, is NoTest.
		switch (resultCode) {
		case -1:
			str = "FAIL";
			break;
		case 1:
			str = "PASS";
			break;
		default:
			str = "NoTest";
			break;
		}
		if(!str.equals("")){	
           feedbackToSocket(mos, Config.get_item_name(requestCode) + ":" + str);
		}
		// Reopens the gate so the poller can fetch the next command.
		isSendOver = true;
	}

	@Override
	public void onDestroy() {
		// Clears both flags before closing the sockets, so state does not carry into a later
		// instance.
		isSocketRunning =false;
        isCodeSucess = false;
		if (mLocalSocket != null && !mLocalSocket.isClosed()) {
			try {
				mLocalSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mServerSocket != null && !mServerSocket.isClosed())
		{
		    try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mis = null;
		mos = null;
		FactorytestUnInit();
		// The receiver is registered only in the tools' test mode.
		if ("vctools".equalsIgnoreCase(getIntent().getStringExtra("testmode")))
			unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	public void sendTriggerLogBroadCast(Context context,String action, int code) {
        Uri uri = Uri.parse("android_secret_code://"+code);
        Intent intent = new Intent(action, uri);
        if(code==6484)
        	intent.setPackage("com.huaqin.factory");
        else if (code == 995995)
			intent.setPackage("com.huaqin.diaglogger");
       context.sendBroadcast(intent);
   }
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground starts without a recorded trigger-log success.
		isCodeSucess = false;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
