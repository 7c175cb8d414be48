/*
 * Drives the Bluetooth, Wi-Fi, GPS, battery, charger, USB, OTG and card screens in two ways:
 * through AutoTest item broadcasts, checking the record file, or through PC commands to
 * FactoryAutoTest, checking the PC's answer. Where an item can both pass and fail, the test reruns
 * it. After the first verdict, the same item broadcast restarts it with new inputs, and the record
 * is expected to hold only the two new lines.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.BatteryManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The radio, battery, charger, OTG and storage screens. */
public class RadioTest extends PhoneTest {

    @Test
    public void bluetoothPassesWhenDiscoveryFindsDevices() throws Exception {
        startAutoTestItem("TEST_BT");
        // 100 ms covers the delay PhoneBluetoothAdapter waits before broadcasting the state
        // change, after which the screen is expected to be discovering.
        phone.idleFor(100);
        assertTrue("turned on, then discovering", BluetoothAdapter.getDefaultAdapter().isDiscovering());
        phone.click("ok_button");
        // While no device has been found, the click must not write a record.
        assertFalse("OK is disabled until a device is found", RECORD.exists());
        phone.bluetooth("00:11:22:33:44:55", "00:11:22:33:44:66");
        phone.idleFor(200);
        assertEquals("TEST_BT\nTEST_BT:PASS\n", record());

        phone.broadcast("action.mi.autotest.TEST_BT");
        // Called with no addresses, the expected verdict is FAIL.
        phone.bluetooth();
        phone.idleFor(200);
        assertEquals("TEST_BT\nTEST_BT:FAIL\n", record());
    }

    @Test
    public void wifiPassesOnlyWithANetworkAtOrAboveTheThreshold() throws Exception {
        startAutoTestItem("TEST_WIFI");
        // The 2000 ms wait comes before the scan results, so the screen is up when they arrive.
        phone.idleFor(2000);
        phone.wifi(-60, -85);
        phone.idleFor(200);
        assertEquals("TEST_WIFI\nTEST_WIFI:PASS\n", record());

        // The weak results are set before the item is broadcast again, so the restarted screen
        // sees only -81 and -90 and is expected to fail, where -60 passed.
        phone.wifi(-81, -90);
        phone.broadcast("action.mi.autotest.TEST_WIFI");
        phone.idleFor(2000);
        assertEquals("TEST_WIFI\nTEST_WIFI:FAIL\n", record());
    }

    /**
     * API 30 with PhoneLocationManager lets the simulated satellites reach the GpsStatus
     * listeners. A satellite at 25 is expected to leave the screen open, and one at 38 to finish
     * it with result code 1, which PhoneActivity holds from finish on.
     */
    @Test
    @Config(sdk = 30, shadows = PhoneLocationManager.class)
    public void gpsPassesWithASatelliteAboveTheSignalThreshold() throws Exception {
        Gps gps = phone.startScreen(Gps.class);
        phone.gps(25);
        phone.idleFor(200);
        assertTrue("too weak", !gps.isFinishing());
        phone.gps(38);
        phone.idleFor(200);
        assertEquals(1, shadowOf(gps).getResultCode());
    }

    @Test
    public void batteryItemReportsTemperatureAndLevelToThePc() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_15");
        // EXTRA_TEMPERATURE is in tenths of a degree, so 287 is 28.7 and the expected answer shows
        // 28; per the assert message, no verdict follows.
        phone.broadcast(Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_TEMPERATURE + "=287",
                BatteryManager.EXTRA_LEVEL + "=80", BatteryManager.EXTRA_SCALE + "=100");
        assertEquals("time runs out: no verdict", "Temperature:28Level:80", pc.read());
    }

    private void battery(int plugged, int status) {
        phone.broadcast(Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_PLUGGED + "=" + plugged,
                BatteryManager.EXTRA_STATUS + "=" + status);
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

        // ChargerOut is expected to enable OK only after seeing the plug go in and then out: AC
        // charging first, then unplugged.
        ChargerOut out = phone.startScreen(ChargerOut.class);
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
        // The item is expected to give up at once with a toast and leave FactoryAutoTest on top.
        assertEquals(phone.app.getString(R.string.otg_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof FactoryAutoTest);
    }

    @Test
    public void cardScreensShowTheMountedVolumesSizes() throws Exception {
        // With ShadowStatFs's block size of 4096 bytes, 262144 blocks give 1 GB total and 131072
        // available blocks give 512 MB, the sizes the PC expects.
        ShadowStatFs.registerStats(new File("/storage/sdcard1"), 262144, 131072, 131072);
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_16");
        assertEquals("the card's sizes", "Total:1GBAvailable:512MB", pc.read());

        startAutoTestItem("TEST_TFCARD");
        phone.idleFor(2000);
        assertEquals("TEST_TFCARD\nTEST_TFCARD:PASS\n", record());
    }
}
