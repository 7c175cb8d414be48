/*
 * Runs a bound background service that turns on Bluetooth, Wi-Fi and GPS, scans with each, and
 * counts what it finds, according to the boolean extras "BT", "WIFI" and "GPS" in the bind intent.
 * onBind must run first: it sets the test flags and system managers, then registers the receivers
 * and listeners that later update the shared counters and MAC strings. Clients reach the service
 * through MyBinder and read those fields with the getters. onDestroy uses the same flags to decide
 * which receivers and listeners to remove.
 */
package com.mi.AutoTest;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class BGWSerivce extends Service {
    private static final String TAG = "BGWSerivce";

    private static final String BT_TAG = "Macle_BGWService_BT";
    private static final String GPS_TAG = "Macle_BGWService_GPS";
    private static final String WIFI_TAG = "Macle_BGWService_WIFI";
    GpsStatus mGpsStatus;
    /**
     * Set to 0 in onCreate and not changed elsewhere in this class; getTestResult returns it as
     * is.
     */
    private int mTestResult;
    private BluetoothAdapter mBluetoothAdapter = null;
    private LocationManager mGPSManager = null;
    private WifiManager mWifiManager = null;
    /**
     * Rises once per ACTION_FOUND broadcast and is reset only in onCreate, so it keeps growing
     * across discovery rounds and counts repeat reports of the same device.
     */
    private int mBTCount = 0;
    private int mGPScount = 0;
    /**
     * Working counter rebuilt for each batch of scan results; the finished total is copied to
     * mLastWIFIcount, which is what getWIFIcount returns.
     */
    private int mWIFIcount = 0;
    private int mLastWIFIcount = 0;
    /**
     * Highest per-event satellite count seen so far; it only goes up.
     */
    private int mlastGPSCount = 0;
    /**
     * These flags come from the bind intent extras and are read again in onDestroy to choose what
     * to unregister.
     */
    private boolean mtestBT = false;
    private boolean mtestWIFI = false;
    private boolean mtestGPS = false;
    private boolean mtestSDCARD = false;

    private String wifiMac = null;
    private String btMac = null;




    private MyBinder MyBinder = new MyBinder();
    /**
     * Drives the Bluetooth cycle: state on starts discovery, state off re-enables the radio, each
     * found device bumps the count, and a finished round with no devices starts another round.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // This is the branch the log marks as state on; reaching it after enable() in
                // onBind is what starts the first discovery when the radio was off.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == 12) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    Log.d(BT_TAG, "Macle_BGWService_BT" + "BT STATE_ON");
                    btMac = mBluetoothAdapter.getAddress();
                    doDiscovery();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == 10) {
                    Log.d(BT_TAG, "Macle_BGWService_BT" + "BT STATE_OFF then ENABLE");
                    mBluetoothAdapter.enable();
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d(BT_TAG, "Macle_BGWService_BT" + "BT ACTION_FOUND");
                mBTCount++;
                // The adapter address is read again on each event, so btMac is filled in even when
                // the state-on branch never ran.
                btMac = mBluetoothAdapter.getAddress();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(BT_TAG, "Macle_BGWService_BT" + device.getName() + "\t" + device.getAddress());
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "Macle Scan finished count = " + mBTCount);
                btMac = mBluetoothAdapter.getAddress();
                if (mBTCount <= 0)
                    doDiscovery();//if no bt then repeate
            }
        }
    };
    /**
     * Fetches a fresh GpsStatus on every event, so the satellite list below always reflects the
     * latest status.
     */
    GpsStatus.Listener mReceiverGPS = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            Log.d(GPS_TAG, "Macle_BGWService_GPS" + "onGpsStatusChanged");
            mGpsStatus = mGPSManager.getGpsStatus(null);
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d(GPS_TAG, "Macle_BGWService_GPS" + " GPS_EVENT_FIRST_FIX");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.d(GPS_TAG, "Macle_BGWService_GPS" + "GPS_EVENT_SATELLITE_STATUS");
                    int maxSatellites = mGpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = mGpsStatus.getSatellites().iterator();
                    mGPScount = 0;
                    while (iters.hasNext()) {
                        GpsSatellite satellite = iters.next();
                        Log.d(GPS_TAG, "Macle_BGWService_GPS" + " num = " + new Integer(satellite.getPrn()).toString() + ", snr = " + new Float(satellite.getSnr()).toString());
                        // mGPScount is reset per event, so it counts only the latest status
                        // event. For example, 3 satellites at SNR 32 or more over 5 events give
                        // 3.
                        if (satellite.getSnr() >= 32.0f) mGPScount++;
                    }
                    // Keeps the peak count. For example, events that count 2, then 4, then 3 leave
                    // mlastGPSCount at 4 while mGPScount ends at 3.
                    if (mGPScount > 0 && mlastGPSCount < mGPScount)
                        mlastGPSCount = mGPScount;
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.d(GPS_TAG, "Macle_BGWService_GPS" + " GPS_EVENT_STARTED");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.d(GPS_TAG, "Macle_BGWService_GPS" + " GPS_EVENT_STOPPED");
                    break;
            }
        }
    };

    /**
     * Only logs, except that a disabled provider is switched back on through secure settings.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.d(GPS_TAG, "Macle_BGWService_GPS" + " onLocationChanged");
            if (location != null) {
                Log.i(GPS_TAG, "Macle_BGWService_GPS" + " Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Settings.Secure.setLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER, true);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(GPS_TAG, "Macle_BGWService_GPS" + " ENABLED");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(GPS_TAG, "Macle_BGWService_GPS" + " ONSTATUSCHANGED");
        }

    };
    /**
     * Keeps Wi-Fi on and counts access points, using mWifiManager, so it works only when onBind
     * has set that manager for the WIFI test.
     */
    private final BroadcastReceiver mReceiverWifi = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                Log.d(WIFI_TAG, "Macle_BGWService_WIFI" + "Macle WIFI_STATE_CHANGED_ACTION");
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        // The MAC is read only when the radio reports enabled, so wifiMac stays
                        // null until then.
                        wifiMac = getWifiInfo();
                        // Scan results come back later as SCAN_RESULTS_AVAILABLE_ACTION, handled
                        // below.
                        mWifiManager.startScan();
                        break;

                    case WifiManager.WIFI_STATE_DISABLED:
                        // Turning Wi-Fi back on leads to an enabled broadcast, and from there to a
                        // scan.
                        mWifiManager.setWifiEnabled(true);
                        break;
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                Log.d(WIFI_TAG, "Macle_BGWService_WIFI" + "Macle SUPPLICANT_STATE_CHANGED_ACTION");
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Log.d(WIFI_TAG, "Macle_BGWService_WIFI" + "Macle NETWORK_STATE_CHANGED_ACTION");
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                List<ScanResult> results = mWifiManager.getScanResults();
                // A null result list leaves the previous count in place.
                if (results != null) {
                    mWIFIcount = 0;
                    for (ScanResult result : results) {
                        Log.d(WIFI_TAG, "Macle_BGWService_WIFI" + "RSSI = " + result.level);
                        // Counts access points at -80 dBm or stronger. For example, levels -45,
                        // -79, -80 and -81 give a count of 3.
                        if (result.level >= -80)
                            mWIFIcount++;
                    }
                    mLastWIFIcount = mWIFIcount;
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "BGWSerivceonBind");
        mtestBT = intent.getBooleanExtra("BT", false);
        mtestWIFI = intent.getBooleanExtra("WIFI", false);
        mtestGPS = intent.getBooleanExtra("GPS", false);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mGPSManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        Log.d(TAG, " onBind  mtestBT:" + mtestBT + "mtestWIFI:" + mtestWIFI + "mtestGPS:" + mtestGPS);

        if (mtestGPS) {
            // Requests a location update every 1000 ms with no minimum distance; the updates are
            // what keep the GPS engine running so that status events arrive.
            mGPSManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            mGPSManager.addGpsStatusListener(mReceiverGPS);
            boolean gpss = mGPSManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpss) {
                // Turns the GPS provider on through secure settings when it is off.
                Settings.Secure.setLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER, true);
            }
        }

        if (mtestBT && mBluetoothAdapter != null) {
            Log.d(BT_TAG, "Macle_BGWService_BT" + "Oncreate bluetooth adapter is not null, then register listen");
            IntentFilter filter;
            // The same receiver is registered three times, once per action, so one instance
            // handles all three broadcasts.
            filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            registerReceiver(mReceiver, filter);
            filter = new IntentFilter(
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, filter);
            filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, filter);
            // If the radio is off, discovery waits for the state-on broadcast; otherwise it starts
            // at once.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            } else {
                doDiscovery();
            }
        }
        if (mtestWIFI) {
            // The Wi-Fi manager is assigned only here. Nothing in onBind calls startScan directly;
            // scanning starts from the receiver once a Wi-Fi state broadcast reports enabled.
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            registerReceiver(mReceiverWifi, filter);
        }

        return MyBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "BGWSerivceonRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "BGWSerivceonUnbind");
        return super.onUnbind(intent);
    }

    public int getTestResult() {
        return mTestResult;
    }

    public int getBTcount() {
        return mBTCount;
    }

    /**
     * Returns the count from the latest satellite status event, not the peak kept in
     * mlastGPSCount.
     */
    public int getGPScount() {
        return mGPScount;
    }

    public int getWIFIcount() {
        return mLastWIFIcount;
    }

    public String getBTMAC() {
        return btMac;
    }

    public String getWifiMAC() {
        return wifiMac;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "BGWSerivceonCreate");
        super.onCreate();

        // mlastGPSCount and mLastWIFIcount are not reset here; they start at zero only from their
        // field initializers.
        mTestResult = 0;
        mBTCount = 0;
        mGPScount = 0;
        mWIFIcount = 0;

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "BGWSerivceonStart");
        super.onStart(intent, startId);

    }


    public String getWifiInfo() {
        // Needs mWifiManager, which is set only when the WIFI extra was true.
        return mWifiManager.getConnectionInfo().getMacAddress();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "BGWSerivceonDestroy");

        if (mtestBT && mBluetoothAdapter != null) {
            if (mReceiver != null) {
                // The field is set to null after unregistering, so a second pass skips the call.
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }

        if (mtestGPS) {
            mGPSManager.removeGpsStatusListener(mReceiverGPS);
            mGPSManager.removeUpdates(locationListener);
        }
        if (mtestWIFI) {
            unregisterReceiver(mReceiverWifi);
            super.onDestroy();
        }
    }

    private void doDiscovery() {
        Log.d(BT_TAG, "Macle_BGWService_BT" + "doDiscovery()");
        // Cancelling first makes a discovery already in progress start over; mBTCount is not
        // reset, so counts from earlier rounds remain.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    public class MyBinder extends Binder {
        /**
         * Lets bound clients get a reference to the service.
         */
        BGWSerivce getService() {
            return BGWSerivce.this;
        }
    }

}
