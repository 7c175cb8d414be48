package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The radio, battery, charger, OTG and storage screens. */
public class RadioTest extends PhoneTest {

    private void found(String... addresses) {
        for (String address : addresses) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
            phone.app.sendBroadcast(found);
        }
        phone.idle();
    }

    @Test
    public void bluetoothPassesWhenDiscoveryFindsDevices() throws Exception {
        startAutoTestItem("TEST_BT");
        phone.broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE + "=" + BluetoothAdapter.STATE_ON);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("00:11:22:33:44:55", "00:11:22:33:44:66");
        phone.idleFor(200);
        assertEquals("TEST_BT\nTEST_BT:PASS\n", record());

        phone.broadcast("action.mi.autotest.TEST_BT");
        phone.broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        phone.idleFor(200);
        assertEquals("TEST_BT\nTEST_BT:FAIL\n", record());
    }

    private void scan(int... levels) {
        List<ScanResult> scan = new ArrayList<>();
        for (int level : levels) {
            ScanResult result = new ScanResult();
            result.level = level;
            scan.add(result);
        }
        WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(scan);
    }

    @Test
    public void wifiPassesOnlyWithANetworkAtOrAboveTheThreshold() throws Exception {
        scan(-60, -85);
        startAutoTestItem("TEST_WIFI");
        phone.idleFor(2000);
        phone.broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        phone.idleFor(200);
        assertEquals("TEST_WIFI\nTEST_WIFI:PASS\n", record());

        scan(-81, -90);
        phone.broadcast("action.mi.autotest.TEST_WIFI");
        phone.idleFor(2000);
        phone.broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        phone.idleFor(200);
        assertEquals("TEST_WIFI\nTEST_WIFI:FAIL\n", record());
    }

    @Test
    @Config(sdk = 30, shadows = PhoneLocationManager.class)
    public void gpsPassesWithASatelliteAboveTheSignalThreshold() throws Exception {
        Gps gps = phone.launch(Gps.class, new Intent());
        LocationManager location = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 25f, 0f, 0f, true, true, false, false, 0f, false, 0f)
                .build());
        phone.idleFor(200);
        assertTrue("too weak", !gps.isFinishing());
        shadowOf(location).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 38f, 0f, 0f, true, true, true, false, 0f, false, 0f)
                .build());
        phone.idleFor(200);
        assertEquals(1, shadowOf(gps).getResultCode());
    }

    @Test
    public void batteryItemReportsTemperatureAndLevelToThePc() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_15");
        phone.broadcast(Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_TEMPERATURE + "=287",
                BatteryManager.EXTRA_LEVEL + "=80", BatteryManager.EXTRA_SCALE + "=100");
        assertEquals("time runs out: no verdict", "Temperature:28Level:80", pc.read());
    }

    private void battery(int plugged, int status) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        phone.app.sendStickyBroadcast(battery);
        phone.idle();
    }

    @Test
    public void chargerScreensFollowThePlug() throws Exception {
        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        startAutoTestItem("TEST_CHARGER");
        phone.idleFor(200);
        assertEquals("TEST_CHARGER\nTEST_CHARGER:PASS\n", record());
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        phone.broadcast("action.mi.autotest.TEST_CHARGER");
        phone.idleFor(200);
        assertEquals("TEST_CHARGER\nTEST_CHARGER:FAIL\n", record());

        ChargerOut out = phone.launch(ChargerOut.class, new Intent());
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(out.findViewById(R.id.ok_button).isEnabled());
        phone.click("ok_button");
        assertEquals(1, shadowOf(out).getResultCode());
    }

    @Test
    public void usbItemPassesWhileCharging() throws Exception {
        startFactoryAutoTest();
        pc.tell("START_USB_TEST");
        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        phone.click("ok_button");
        assertEquals("TEST_ITEM_17:PASS", pc.read());
    }

    @Test
    public void otgItemsEndAtOnceWithoutTheUsbDeviceList() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_19");
        assertEquals(phone.app.getString(R.string.otg_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof FactoryAutoTest);
    }

    @Test
    public void cardScreensShowTheMountedVolumesSizes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager storage = (StorageManager) phone.app.getSystemService(Context.STORAGE_SERVICE);
        File internal = new File("/storage/emulated/0");
        File card = new File("/storage/sdcard1");
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal", internal, "Internal", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "Card", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(internal, 1000, 500, 500);
        ShadowStatFs.registerStats(card, 262144, 131072, 131072);

        startFactoryAutoTest();
        pc.tell("TEST_ITEM_16");
        assertEquals("Total:1GBAvailable:512MB", pc.read());

        startAutoTestItem("TEST_TFCARD");
        phone.idleFor(2000);
        assertEquals("TEST_TFCARD\nTEST_TFCARD:PASS\n", record());
    }
}
