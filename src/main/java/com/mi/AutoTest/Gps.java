/*
 * Runs a GPS reception test that passes once a satellite status update reports at least one
 * satellite with a signal-to-noise ratio above 32, and fails after 40 seconds otherwise. onCreate
 * registers a location listener and a GPS status listener, keeps the screen on with a wake lock
 * and posts timeout_exit. On a qualifying update the status listener enables the OK button and
 * schedules an early timeout_exit. The OK, error and Home paths call destroy directly with 1, -1
 * or 2. destroy and onDestroy both remove the pending runnables and the listeners.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.Iterator;

public class Gps extends Activity{
    private final String TAG = "Gps";
    private LocationManager mGPSManager = null;
    private TextView mMainView;
	private TextView mInfo;
	private TextView mResult;
	/**
	 * Counts the satellites above the SNR threshold in the latest status update; it is reset on
	 * every update.
	 */
	private int  count = 0;
	/**
	 * Set only by the status listener; timeout_exit maps true to 1 and false to -1.
	 */
	private boolean  mTestResult = false;
	PowerManager.WakeLock mWakeLock = null;
	PowerManager mPM;

	/**
	 * Overall limit in ms before timeout_exit runs on mHandler.
	 */
	private final int TIMEOUT = 40000;
	/**
	 * Delay in ms between showing the pass text and running timeout_exit on timeout_handler.
	 */
	private final int TIME_EXIT = 200;// 200ms
	Button local_ok_button;
	/**
	 * Collects progress lines; each step appends to it and shows the whole text again in mInfo.
	 */
	StringBuilder mGlobal_sb = new StringBuilder();
	GpsStatus mGpsStatus;
		
	 GpsStatus.Listener mReceiverGPS =  new GpsStatus.Listener(){ 
		
	 	@Override
		public void onGpsStatusChanged(int event) {

			Log.d(TAG,"onGpsStatusChanged");
			// Status is read again on each event; passing null makes LocationManager allocate a
			// new GpsStatus object.
			mGpsStatus = mGPSManager.getGpsStatus(null);
			switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					Log.d(TAG,"GPS_EVENT_STARTED");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.d(TAG,"GPS_EVENT_STOPPED");
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					mGpsStatus.getTimeToFirstFix();
					Log.d(TAG,"GPS_EVENT_FIRST_FIX");
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					Log.d(TAG,"GPS_EVENT_SATELLITE_STATUS");
					// The text starts with the maximum satellite count, followed directly by one
					// line per satellite of PRN, six dashes and SNR; e.g. a maximum of 255 and a
					// satellite with PRN 7 at SNR 40.0 reads 2557------40.0.
					StringBuilder sb = new StringBuilder();
					int maxSatellites = mGpsStatus.getMaxSatellites();
					Integer max = new Integer(maxSatellites);
					sb.append(max.toString());
					Iterable<GpsSatellite> iterable = mGpsStatus.getSatellites();
					Iterator<GpsSatellite> iterator = iterable.iterator();
					
					count = 0;
					while (iterator.hasNext())
					{

						GpsSatellite gsatellite = iterator.next();
						Integer prn = new Integer(gsatellite.getPrn());
						sb.append(prn.toString() + "------");
						Float snr = new Float(gsatellite.getSnr());
						sb.append(snr.toString());
			            // count satellites with a strong enough signal
			            if(gsatellite.getSnr()>32){
			            	count++;
			            }
						sb.append("\n");
					}

		            mMainView.setText(sb);
		            // Every qualifying update posts another timeout_exit; destroy removes all
		            // pending copies, so the first one to run ends the test with 1.
		            if(count>= 1){
				            local_ok_button.setEnabled(true);
				            
				            mTestResult = true;
	                        mResult.setText(getString(R.string.GPS_test_ok).toString());
				            
			                timeout_handler.postDelayed(timeout_exit, TIME_EXIT);
		            }
			break;
			}
		}
	 };
       private Handler timeout_handler = new Handler();
       /**
        * Shared by both handlers: the 40 s fail timeout on mHandler and the 200 ms pass exit on
        * timeout_handler.
        */
       private Runnable timeout_exit = new Runnable(){
       	@Override
           public void run() {
                   Log.d(TAG, "run--20seconds exit,return fail");
                   if (mTestResult == false) { 
                       Log.d(TAG, "timeout_exit-->!mTestResult=true-->destroy(-1)");
                                       destroy(-1);
                   } else {
                       Log.d(TAG, "timeout_exit-->!mTestResult=false-->destroy(1)");
                       destroy(1);
                       }
           }  
       };
      
    /**
     * Removes timeout_exit from both handlers and unregisters both listeners before finishing, so
     * no queued timeout_exit runs afterwards.
     */
    private void destroy(int id){
       	timeout_handler.removeCallbacks(timeout_exit);
       	mHandler.removeCallbacks(timeout_exit);
	   	mGPSManager.removeGpsStatusListener(mReceiverGPS);
	   	
        mGPSManager.removeUpdates(locationListener);
       	setResult(id, new Intent());
       	finish();
    }
    
    public void onCreate(Bundle savedInstanceState)
	{
    	Log.d(TAG, "this is onCreate");;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps);
    	mMainView = (TextView)this.findViewById(R.id.main_textview);
        mInfo     = (TextView)this.findViewById(R.id.info);
        mResult   = (TextView)this.findViewById(R.id.result);
       
        local_ok_button = (Button)this.findViewById(R.id.ok_button);
        Button local_error_button = (Button)this.findViewById(R.id.error_button);  
        local_ok_button.setOnClickListener(new OnClickListener() {
      	 @Override
        public void onClick(View v) {
	 	        Log.d(TAG, "local_ok_button-->onClick-->destroy(1)");
				destroy(1);
                
        }});
        // OK stays disabled until the status listener sees a satellite above the threshold.
        local_ok_button.setEnabled(false);
        local_error_button.setOnClickListener(new OnClickListener() {
       	 @Override
          public void onClick(View v) {
            Log.d(TAG, "local_error_button-->onClick-->destroy(-1)");
			destroy(-1);
         
        }});
        
		mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
     	// FULL_WAKE_LOCK keeps the screen on at full brightness during the test; it is released in
     	// onDestroy.
     	mWakeLock = mPM.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Gps");
	    mWakeLock.acquire();

	    
	    mTestResult = false;
	
	    mGlobal_sb.append(getString(R.string.gps_test).toString());
	    mGlobal_sb.append("\n");
	    mGlobal_sb.append(getString(R.string.start_get_service).toString());
	    mGlobal_sb.append("\n");
	    mInfo.setText(mGlobal_sb);
	    Log.d(TAG, "before gps manager");
	    mGPSManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

	    mGlobal_sb.append(getString(R.string.register_listener).toString());
	    mGlobal_sb.append("\n");
	    mInfo.setText(mGlobal_sb);
	    // Asks for updates at most every 1000 ms with no minimum distance; the fixes are only
	    // logged, but the request keeps the GPS provider running so status events arrive.
	    mGPSManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

	    mGlobal_sb.append(getString(R.string.add_gps_status_listener).toString());
	    mGlobal_sb.append("\n");
	    mInfo.setText(mGlobal_sb);
	    mGPSManager.addGpsStatusListener(mReceiverGPS);//add receiver 

	    // Only reports the current provider state; a later switch to disabled is handled by
	    // onProviderDisabled.
	    if(mGPSManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	    	 mGlobal_sb.append(getString(R.string.GPS_provider_enabled).toString());
	    	 mGlobal_sb.append("\n");
	    	 mInfo.setText(mGlobal_sb);
	    	 Log.d(TAG, "provider is enabled");
	    }else{
	    	 mGlobal_sb.append(getString(R.string.GPS_provider_disabled).toString());
	    	 mGlobal_sb.append("\n");
	    	 mInfo.setText(mGlobal_sb);
	    	 Log.d(TAG, "provider is disabled");
		}
		mHandler.postDelayed(timeout_exit, TIMEOUT);
	}
    
    /**
     * Initialised as a field while the activity is constructed, so it exists before onCreate posts
     * to it.
     */
    private Handler mHandler = new Handler();
	
	LocationListener locationListener = new LocationListener() {
		  @Override
		  public void onLocationChanged(Location location) {
			  Log.d(TAG, "onLocationChanged");
			  
			  if (location != null) {
				  Log.i(TAG,
				  "Location changed : Lat: "
				  + location.getLatitude() + " Lng: "
				  + location.getLongitude());
			  }


		  }
		  @Override
		  public void onProviderDisabled(String provider) {
			  mGlobal_sb.append(getString(R.string.GPS_provider_disabled).toString());
			  mGlobal_sb.append("\n");
		      mInfo.setText(mGlobal_sb);
		      Log.i(TAG, "DISABLED");
			  
			  toggleGps(Gps.this);
		  
		  }
		  @Override
		  public void onProviderEnabled(String provider) {
			  Log.i(TAG, "ENABLED");
			  mGlobal_sb.append(getString(R.string.GPS_provider_enabled).toString());
			  mGlobal_sb.append("\n");
			  mInfo.setText(mGlobal_sb);
			  
		  }
		  @Override
		  public void onStatusChanged(String provider, int status,
		  Bundle extras) {
			  Log.i(TAG,"ONSTATUSCHANGED");
		  }
	};
	
	@Override
    public void onDestroy() {
		timeout_handler.removeCallbacks(timeout_exit);
		mHandler.removeCallbacks(timeout_exit);
		mGPSManager.removeGpsStatusListener(mReceiverGPS);
        mGPSManager.removeUpdates(locationListener);
        mWakeLock.release();		
        super.onDestroy();
    }    
 @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:                            
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
                
            case KeyEvent.KEYCODE_HOME:
                if(event.getAction() == KeyEvent.ACTION_UP){
                    Log.d(TAG, "dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction() == KeyEvent.ACTION_UP-->destroy(2)");
                    destroy(2);
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Opens the system location settings screen in a new task.
     */
    void toggleGpsSys(){
    	Intent anotherIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
    	anotherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(anotherIntent);
    }
    /**
     * Flips the secure GPS provider setting, so enabled becomes disabled and disabled becomes
     * enabled; any exception is only logged.
     */
    static void toggleGps(Context context)
    {

    	  try
    	  {
    	    boolean enabled = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    	    if(!enabled)
    	    {

    	      Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);

    	    } 
    	    else
    	    {
    	      Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, false);
    	    }
    	  }
    	  catch (Exception e)
    	  {
    	    Log.i("GPS", "toggleGps fail "+e.getMessage());
    	  }

    	}
}
