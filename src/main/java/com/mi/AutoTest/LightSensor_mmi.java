/*
 * Shows live light-sensor readings and tracks the lowest and highest truncated values, returned as
 * the "min" and "max" extras when the activity finishes. There is no timed verdict: OK gives 1,
 * error gives -1, and the release of HOME gives 2. OK enables once two consecutive readings
 * differ. The static lightInstance and getCurrentValues let other code read the last truncated
 * reading.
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

public class LightSensor_mmi extends Activity implements SensorEventListener{
	private final String TAG = "Midtest-Light";

	private TextView light = null;
	Button local_ok_button;

	private boolean light_result = false;
	private float light_value = 0;
	public static LightSensor_mmi lightInstance = null;
	private SensorManager sm = null;
	private Sensor lightSensor = null;
	
	private int  count = -1;
	/**
	 * Last reading truncated to an int. It is set before the sensor-type check and stays -1 until
	 * the first event.
	 */
	int value = -1;

	private float mPreLightVal ;
	private boolean testOk = false;
	
	/**
	 * -1 marks that no reading has arrived yet; if none arrives, both extras are returned as -1.
	 */
	private int minValue = -1 ;
	private int maxValue = -1 ;
	
	/**
	 * The extras carry the current range whatever the status. Example: readings 12.8, 5.1 and 40.0
	 * give min 5 and max 40.
	 */
	public void destroy(int status){
        Intent intent = new Intent();
        intent.putExtra("min", minValue);  
        intent.putExtra("max", maxValue);
        setResult(status,intent);
        finish();
	}
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		
		sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        setContentView(R.layout.lightsensor);

        lightInstance = this;
        light = (TextView)findViewById(R.id.light_result);
        
        local_ok_button = (Button) findViewById(R.id.ok_button);
		Button local_error_button = (Button) findViewById(R.id.error_button);
		 
		local_ok_button.setOnClickListener(listener);
	   
		local_error_button.setOnClickListener(listener2);
		mPreLightVal=-1;
        local_ok_button.setEnabled(false);
        writeValue("30");
	}
	
	/**
	 * Returns -1 before the first sensor event.
	 */
	public int getCurrentValues(){
		return value;
	}

	private Handler mHandler = new Handler();
	
	private Runnable mPassTask = new Runnable() { 
        public void run() { 
            destroy(0);
        } 
    };
   

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v)
		{
			destroy(1);
		}
	};

	View.OnClickListener listener2 = new View.OnClickListener() {
		public void onClick(View view)
		{
			destroy(-1);
		}
	};
		
	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			int type = event.sensor.getType();
			this.value = (int)event.values[0];
			Log.d(TAG, "onSensorChanged: " + type + "distance/light: " + event.values[0]);
			switch (type)
			{
				case Sensor.TYPE_LIGHT:
					{
						light.setText(" "+event.values[0]+" lux");
						// The first reading seeds both bounds. A reading of 0 makes minValue 0,
						// after which the negative sentinel no longer applies.
						if(minValue < 0){
							minValue = this.value ;
						}
						if(maxValue < 0){
							maxValue = this.value ;
						}
						if(this.value < minValue){
							minValue = this.value ;
							
						}
						if(this.value > maxValue){
							maxValue = this.value ;
							
						}
						// Same rule as the automatic test: a change between consecutive raw float
						// readings enables OK.
						if(mPreLightVal!=-1 && mPreLightVal!=event.values[0]){
							local_ok_button.setEnabled(true);
						}
						mPreLightVal=event.values[0];
						
						if((int)event.values[0]!=0){
							count +=1;
							testOk=true;
						}else{
							count +=1;
							testOk=false;
						}
						
						Log.d("Midtest-light proximity:", "SENSOR_LIGHT");
						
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
		// Registration pairs with the unregistration in onStop, so min and max only grow while the
		// activity is between onResume and onStop.
		sm.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
		
	}
	protected void onStop() {
		Log.d(TAG,"this is onStop");
		sm.unregisterListener(this);
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		writeValue("60");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
        switch (keyCode) {
		    case KeyEvent.KEYCODE_HOME: {
                // Only the key release ends the test; the matching key-down is consumed with no
                // effect.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    destroy(2);
                }
            } break;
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
