/*
 * Runs an LED check screen that pulses the sys.debug.led_on property, then one second later reads
 * one number from the red LED's led_status sysfs file to decide the outcome. A value of 7 ends the
 * test with result 1 and status "ledpass". Values 0 to 6 map to a list of colours and end the test
 * with result -1. destroy is the single exit point: it cancels the pending read, pulses led_off,
 * returns the status as the "ledflag" extra, saves a text report through Util and finishes. The
 * error button, and Home after the first resume, can also end the test before the read happens.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LED extends Activity
{
    private static final int     MINIMUM_BACKLIGHT           = 20;
    private static final int     MAXIMUM_BACKLIGHT           = 255;
    static  final String        TAG                         = "LED";
    NotificationManager    mNm;
    IPowerManager          mPmgr;
    IWindowManager         mWm;
    private FileReader             mGreenReader                = null;
    private FileWriter             mGreenWriter                = null;
    private FileReader             mRedReader                  = null;
    private FileWriter             mRedWriter                  = null;
    private FileReader             mBlueReader                 = null;
    private FileWriter             mBlueWriter                 = null;
    private String              LED_ACTION                  = "com.longcheer.intent.cit.SET_LED_BRIGHTNESS";
    
    private Button mRed;
    private Button mGreen;
    private Button mBlue;
    private Button mKeyled;
    private Button mTorch,mTorch1;
    private int mRedvalue;
    private int mGreenvalue;
    private int mBluevalue;
    private Button local_ok_button;
    private TextView mTextView;
    private TextView mtv;
    private Button mLight,mDark;
    private boolean mInitOver;
    private boolean mTorchOn = false;
    private boolean mTorchOn1 = false;
    private boolean mKeyledOn = false;
    private int mPressFlag = 0;
    private static Camera camera;
    private Camera.Parameters parameters = null;
    /**
     * Notification id used for both posting and cancelling the light, so a cancel always targets
     * the light this class posted.
     */
    private int mNotifyId = 12;
    private boolean canWriteSysFile = false;
    private static int mCount;
    /**
     * Set only by startRead, then returned as the "ledflag" extra and written into the report; it
     * stays null when a button or Home ends the test before the read.
     */
    private String ledstatus = null;
    private Handler handler = new Handler();
   
    /**
     * Called from onPause: cancels the notification light and clears the key-light flag.
     */
    private void RestoreLedValue(){
               notifiLed(-1,false);
               mKeyledOn = false;
    }
    /**
     * Argb is a packed ARGB int, so -1 (0xFFFFFFFF) is opaque white. When on is true, any light
     * already posted under mNotifyId is cancelled first, then a light-only notification is posted
     * with a 1001 ms on-time and no off phase. When on is false, the notification is only
     * cancelled.
     */
    private void notifiLed(int Argb,boolean on ){
        Notification notification=new Notification();
        if(on){
        	
        	mNm.cancel(mNotifyId);
        	notification.flags=Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Argb;
            notification.ledOnMS = 1001;
            notification.ledOffMS = 0;
            mNm.notify(mNotifyId, notification);
               }else{
            mNm.cancel(mNotifyId);
               }
    }
    /**
     * Drives the notification light in white (-1) through notifiLed.
     */
    private void WhiteLedControl(boolean on ){
    	notifiLed(-1,on);

    }
    
    private void setCitFlag(boolean on){
    }
    
   
    
    private void getandsetFlag() {
    }
    
    /**
     * Removes the scheduled read first, so a button or Home exit cannot be followed by a second,
     * read-driven destroy.
     */
    private void destroy(int result) {
        mHandler.removeCallbacks(ReadStatus);
        // pulse the debug property to switch the LEDs off
        SystemProperties.set("sys.debug.led_off", "1");
        SystemProperties.set("sys.debug.led_off", "0");
        Intent intent = new Intent();
        intent.putExtra("ledflag", ledstatus);
        LED.this.setResult(result, intent);
        // For a pass the report is "TEST_LED\nledpass\nTEST_LED:" followed by Util.getResult(1)
        // and a newline.
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("TEST_LED"+"\n");
        
        // With a null status (button or Home exit) only the header line and the result line are
        // written.
        if(!TextUtils.isEmpty(ledstatus))
        	resultBuffer.append(ledstatus+"\n");
        
        resultBuffer.append("TEST_LED:"+Util.getResult(result)+"\n");
        Util.saveTestResult(resultBuffer.toString());
        this.finish();
    }
   
    private Handler mHandler = new Handler();
    /**
     * Posted once from onCreate and never rescheduled, so the status file is read exactly one
     * time.
     */
    private Runnable ReadStatus = new Runnable(){
		@Override
		public void run() {
			startRead();			
		}  	
    };
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.d(TAG,"this is onCreate");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.led);

        mTextView=(TextView)findViewById(R.id.test);
	mtv = (TextView)findViewById(R.id.testinfo);
        mtv.setText(getString(R.string.led_waiting).toString());
        mWm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        setCitFlag(true);        
        local_ok_button = (Button)findViewById(R.id.ok_button);
        Button error = (Button) findViewById(R.id.error_button);
        local_ok_button.setOnClickListener(listener);
        error.setOnClickListener(listener2);
        // The OK button starts disabled, so in this class a pass comes only from the status read.
        local_ok_button.setEnabled(false);
        mNm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // pulse the debug property to switch the LEDs on
        SystemProperties.set("sys.debug.led_on", "1");
        SystemProperties.set("sys.debug.led_on", "0");
        // One read, 1000 ms after the on pulse, on the main-thread Handler.
        mHandler.postDelayed(ReadStatus, 1000);
        
    }
    
    private void startRead(){
    	Log.d(TAG,"run!!!!!!!!!");
	    try {
	    	// If the file is missing, FileReader throws an IOException that the outer catch logs,
	    	// and the screen stays open waiting for the error button or Home.
	    	BufferedReader reader = new BufferedReader(new FileReader("/sys/class/leds/red/led_status"), 256);	  
	    	try {
				// Only the first line is read, and a null line (an empty file) leads to no exit at
				// all.
				String line=reader.readLine();
				if (line != null) {
				    // 7 means pass; other values map to a list of LED colors
				    int data = Integer.parseInt(line);
				    if (data == 7)
				    {
				    	ledstatus = "ledpass";
				    	Log.d(TAG,"startRead-->data==7-->destroy(1)");
				    	destroy(1);
				    }
				    else
				    {
				    	// For example, data 4 gives "Green;Red;" and result -1. A value outside 0
				    	// to 7 leaves ledstatus unchanged (null here) but still ends with -1.
				    	if(data == 0)
				    		ledstatus = "Red;Green;Blue";
				    	else if(data == 1)
				    		ledstatus = "Blue;Green;";
				    	else if(data == 2)
				    		ledstatus = "Blue;Red;";
				    	else if(data == 3)
				    		ledstatus = "Blue;";
				    	else if(data == 4)
				    		ledstatus = "Green;Red;";
				    	else if(data == 5)
				    		ledstatus = "Green;";
				    	else if(data == 6)
				    		ledstatus = "Red;";
				    	Log.d(TAG,"startRead-->data!=7,ledstatus="+ledstatus+"-->destroy(-1)");
						destroy(-1);
				    	
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after destroy as well. An IOException from close is caught by the outer
				// catch.
				reader.close();  
	 		}
	    	
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onResume()
    {
    	Log.d(TAG,"this is onResume");
        super.onResume();
        // Gates the Home key, so Home can end the test only after the first resume.
        mInitOver=true;        
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
    }
    @Override
    protected void onPause()
    {
    	Log.d(TAG,"this is onPause");
        super.onPause();
        // Leaving the screen turns the light and LEDs off even when destroy never ran.
        RestoreLedValue();
        mKeyledOn =false;
        PowerManager pm  = (PowerManager) this.getSystemService(POWER_SERVICE);
        setCitFlag(false);
        SystemProperties.set("sys.debug.led_off", "1");
        SystemProperties.set("sys.debug.led_off", "0");
    }
    View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	Log.d(TAG,"listener-->onClick-->destroy(1)");
        	destroy(1);
        }
    };
    
    View.OnClickListener listener2 = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	Log.d(TAG,"listener2-->onClick-->destroy(-1)");
        	destroy(-1);
        }
    };
    /**
     * Blocks the calling thread for a milliseconds. An interrupt is logged and ends the wait
     * early.
     */
    private void delays(int a){
        try {
            Thread.sleep(a);
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }
   
    /**
     * Home is consumed on both down and up but calls destroy(2) only on the up event, so one press
     * ends the test once. The listed keys are swallowed and do nothing; every other key goes to
     * the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
        	if (event.getAction() == KeyEvent.ACTION_UP && mInitOver == true){
        		Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction() == KeyEvent.ACTION_UP && mInitOver=true-->destroy(2)");
        		destroy(2);
        	}
        	return true;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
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
        }
        return super.dispatchKeyEvent(event);
    }
}
