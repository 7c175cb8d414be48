/*
 * Tests the light sensor by listening to the default light sensor while the activity is resumed
 * and showing each reading in lux. The first reading schedules an automatic verdict 200 ms later:
 * pass (1) if the latest reading at that moment is non-zero, fail (-1) otherwise. A 30 s timeout
 * fails the test, the OK button enables once two consecutive readings differ, and the release of
 * HOME exits with 2. destroy returns the status and saves a "TEST_LIGHTSENSOR" report.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LightSensor extends Activity implements SensorEventListener{
	private final String TAG = "LightSensor";

	private TextView light = null;
	Button local_ok_button;

	private boolean light_result = false;
	private float light_value = 0;
	
	private SensorManager sm = null;
	private Sensor lightSensor;
	
	/**
	 * Starts at -1 so the first light reading brings it to 0, the only value that schedules
	 * mPassTask.
	 */
	private int  count = -1;
	/**
	 * -1 marks that no reading has arrived yet. It is reset in onCreate before any listener is
	 * registered.
	 */
	private float mPreLightVal;
	/**
	 * Rewritten by every reading, so mPassTask judges the reading that is latest when it runs, not
	 * the first one.
	 */
	private boolean testOk = false;
	
	private void destroy(int status) {
		final Intent intent = new Intent();
    	setResult(status, intent);
    	// Only status 1 is recorded as PASS; -1 and 2 are both written as FAIL.
    	String result="FAIL";
    	if(status==1){
    		result="PASS";
    	}
    	StringBuffer retBuf = new StringBuffer();
		retBuf.append("TEST_LIGHTSENSOR\n");
		retBuf.append("TEST_LIGHTSENSOR:"+result+"\n");
		Util.saveTestResult(retBuf.toString());
		finish();
	}
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG ,"this is onCreate");
		super.onCreate(savedInstanceState);

		
		sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        setContentView(R.layout.lightsensor);

        light = (TextView)findViewById(R.id.light_result);
        
        local_ok_button = (Button) findViewById(R.id.ok_button);
		Button local_error_button = (Button) findViewById(R.id.error_button);
		 
		local_ok_button.setOnClickListener(listener);
	   
		local_error_button.setOnClickListener(listener2);
		mPreLightVal=-1;
        local_ok_button.setEnabled(false);
        writeValue("30");
        // Fails the test after 30000 ms if nothing else has ended it first.
        mHandler.postDelayed(exitTimeOut, 30000);
	}

	private Handler mHandler = new Handler();

	private Runnable mPassTask = new Runnable() {
        public void run() { 
        	if(testOk){
        		Log.d(TAG, "mPassTask-->testOk=true-->destroy(1)");
        		destroy(1);
        	}else{
        		Log.d(TAG, "mPassTask-->testOk=false-->destroy(-1)");
        		destroy(-1);
        	}
        } 
    };
	
	private Runnable exitTimeOut = new Runnable() {
        public void run() { 
        	Log.d(TAG, "exitTimeOut-->destroy(-1)");
        	destroy(-1);
        } 
    };
   

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v)
		{
			Log.d(TAG, "listener-->onClick-->destroy(1)");
			destroy(1);
		}
	};

	View.OnClickListener listener2 = new View.OnClickListener() {
		public void onClick(View view)
		{
			Log.d(TAG, "listener2-->onClick-->destroy(-1)");
			destroy(-1);
		}
	};
		
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Locks on the activity around the shared reading state.
		synchronized (this) {
			int type = event.sensor.getType();
			Log.d(TAG, "onSensorChanged: " + type + "distance/light: " + event.values[0]);
			switch (type)
			{
				case Sensor.TYPE_LIGHT:
					{
						light.setText(" "+event.values[0]+" lux");
						// Example: readings 120.0 then 120.0 leave OK disabled; a following 95.5
						// differs from the previous value and enables it.
						if(mPreLightVal!=-1 && mPreLightVal!=event.values[0]){
							local_ok_button.setEnabled(true);
						}
						mPreLightVal=event.values[0];
						
						// The cast truncates, so 0.7 lux counts as zero and sets testOk false.
						if((int)event.values[0]!=0){
							count +=1;
							testOk=true;
						}
						else{
							count +=1;
							testOk=false;
						}
						// Example: the first reading, 0.0, makes count 0 and posts the verdict. If
						// a reading of 15.2 arrives within the next 200 ms, the verdict is still a
						// pass.
						if(count ==0 ){
							mHandler.postDelayed(mPassTask, 200);
						}
						
						Log.d(TAG, "SENSOR_LIGHT");
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "onAccuracyChanged: sensor: " + sensor.getType() + ", accuracy: " + accuracy);
	}
	
	protected void onResume() {		
		super.onResume();
		Log.d(TAG ,"this is onResume");
		// Registration pairs with the unregistration in onStop, so readings flow only between
		// onResume and onStop.
		sm.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
		
	}
	protected void onStop() {
		Log.d(TAG,"this is onStop");
		sm.unregisterListener(this);
		super.onStop();
	}
	
	protected void onDestroy() {
		Log.d(TAG,"this is onDestroy");
		// Removing both pending runnables stops a timeout or a verdict from calling destroy on an
		// activity that has already finished.
		mHandler.removeCallbacks(exitTimeOut);
		mHandler.removeCallbacks(mPassTask);
		super.onDestroy();
		writeValue("60");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
        switch (keyCode) {
		    case KeyEvent.KEYCODE_HOME: {
                // Unlike the other exits, HOME works at any time and gives status 2, which the
                // report records as FAIL.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                	Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
                    destroy(2);
                }
            } 
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case 6:
                break;
            default:
                return super.dispatchKeyEvent(event);
        }
        return true;
	}
	private boolean writeValue(String value){
		return true;
	}
}
