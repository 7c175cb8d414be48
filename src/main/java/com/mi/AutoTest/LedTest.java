/*
 * Checks the red notification LED. On supported devices it turns the LED on through a
 * system-property pulse, waits one second, reads the LED status file, and finishes with 1, or with
 * -1 if the read or the parse fails. On the listed device series it finishes at once with 0 and
 * records the test as not available. destroy is the single exit: it cancels the pending read,
 * switches the LED off unless the status is 0, returns the "ledflag" extra and saves a text report
 * through Util.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LedTest extends Activity{
	static final String TAG = "LedTest" ;
	private static final String RED_NODE = "/sys/class/leds/red/brightness";
	private static final String STATUS = "/sys/class/leds/red/status";
	/**
	 * Detail carried into both the "ledflag" extra and the report. It is "" for status 1, "white;"
	 * for status 0, and stays null for any other value or on failure.
	 */
	private String result;
	private TextView mTextView;
	private TextView mtv = null;
	private Button local_ok_button = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"this is onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.led);

		if(Util.isJ19s_Series() || Util.isJ19c_Series() || Util.isJ19n_Series() || Util.isJ19l_Series() || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() || Util.isK19J_Series() || Util.isK19K_Series() || Util.isM17_Series() || Util.isN17Series() || Util.isN6Series()){
			Log.d(TAG,"J19S/C/N/L and K19 are not support LED");
			Log.d(TAG,"N17 and N6 not support LED");
			// The status-0 path skips the LED-off call, because the LED was never turned on here.
			destroy(0);
		}
		else{
			mTextView = (TextView)findViewById(R.id.test);
			mtv = (TextView)findViewById(R.id.testinfo);
			mtv.setText((getString(R.string.led_waiting)).toString() );
			local_ok_button = (Button) findViewById(R.id.ok_button);
			Button local_error_button = (Button) findViewById(R.id.error_button);
			 local_ok_button.setOnClickListener(listener);
		     local_error_button.setOnClickListener(listener2);
		     
		     // The OK button starts disabled, so a manual exit here goes through the error button.
		     local_ok_button.setEnabled(false);
		     
		     setLed(true);
		     // One second passes between switching the LED on and reading its status.
		     mHandler.postDelayed(readStatus, 1000);
		}
		     
	}
	
	private Handler mHandler = new Handler();
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v)
		{
			Log.d(TAG,"listener-->onClick-->destroy(1)");
			destroy(1);
		}
	};

	View.OnClickListener listener2 = new View.OnClickListener() {
		public void onClick(View view)
		{
			Log.d(TAG,"listener2-->onClick-->destroy(-1)");
			destroy(-1);
		}
	};
	
	/**
	 * Reads the first line of the status file and parses it as an int. A missing file, an empty
	 * file (null line) or non-numeric text all throw, which ends the test with -1.
	 */
	private Runnable readStatus = new Runnable() 
	{
		@Override
		public void run()
		{
			try {
				int status = 999;
				String str = null;
				FileInputStream fis = new FileInputStream(STATUS);
	            BufferedReader   bufferedReader  = new BufferedReader(new InputStreamReader(fis));
	            try {
	                str = bufferedReader.readLine();
	            } finally {
	                // The finally block closes the reader, and with it the file stream, even when
	                // readLine throws.
	                bufferedReader.close();
	            }
				// Example: the line "0" sets result to "white;", and "2" leaves result unchanged.
				// Any number at all still ends in destroy(1).
				status = Integer.parseInt(str);
				switch(status){
					case 1:{
						result = "";
						break;
					}
					case 0: {
						result = "white;";
						break;
					}
					default:break;
				}
				Log.d(TAG,"readStatus-->destroy(1)");
				destroy(1);
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG,"readStatus-->Exception:"+e+"-->destroy(-1)");
				destroy(-1);
			}
		}
	};
	
	private void setLed(boolean state){
		Log.d(TAG,"setLed()");
		if(state==true){
			execCommand("on","red");
		}
		else
			execCommand("off","red");
	}
	/**
	 * Accepts only green, blue or red and on or off, ignoring case; anything else returns without
	 * acting. Example: ("on", "red") builds "sys.redledon", then sets it to "1" and back to "0".
	 */
	private void execCommand(String state, String color){
		if(!("green".equalsIgnoreCase(color)||"blue".equalsIgnoreCase(color)||"red".equalsIgnoreCase(color)))
			return ;
			
		if(!("on".equalsIgnoreCase(state)||"off".equalsIgnoreCase(state)))
			return;
		
		String cmd="sys."+color+"led"+state;
		SystemProperties.set(cmd, "1");
		SystemProperties.set(cmd, "0");
	}
				
	
	/**
	 * Writes the string's bytes to the given path. Open and write errors are printed and
	 * swallowed, so callers get no failure signal.
	 */
	private void writeFile(String node, String value) {
		try
        {
            FileOutputStream fos = new FileOutputStream(node);
            fos.write(value.getBytes());
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	}
	private void destroy(int status) {  
		// Cancels the delayed status read so it cannot call destroy a second time after a button
		// exit.
		mHandler.removeCallbacks(readStatus);
		if(status !=0)
		{
			setLed(false);
			Intent intent = new Intent();
	        intent.putExtra("ledflag", result);
	        setResult(status, intent );
			StringBuffer retBuf = new StringBuffer();
			retBuf.append("TEST_LED\n");
			// TextUtils.isEmpty covers both null and "", so the detail line is written only for
			// "white;". Example report: "TEST_LED\nwhite;\nTEST_LED:" followed by Util's word for
			// the status.
			if(!(TextUtils.isEmpty(result))){
				retBuf.append(result+"\n");
			}
			retBuf.append("TEST_LED:"+Util.getResult(status)+"\n");
			Util.saveTestResult(retBuf.toString());
		}
		else
		{
			StringBuffer retBuf = new StringBuffer();
			retBuf.append("TEST_LED\n");
			retBuf.append("TEST_LED:NOTAVAILABLE\n");
			Util.saveTestResult(retBuf.toString());
			Log.d(TAG,"NOTAVAILABLE");
		}
		finish();
	}   
}
