package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** FactoryAutoTest as the PC drives it over 127.0.0.1:10027. */
public class FactoryAutoTestTest extends PhoneTest {

    @Before
    public void startAsThePcDoes() throws Exception {
        startFactoryAutoTest();
    }

    @Test
    public void runsAnItemAndReportsItsExtrasAndVerdict() throws Exception {
        pc.tell("TEST_ITEM_15");
        assertTrue(phone.top() instanceof Battery);
        phone.broadcast(Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_TEMPERATURE + "=315",
                BatteryManager.EXTRA_LEVEL + "=45", BatteryManager.EXTRA_SCALE + "=50");
        phone.click("ok_button");
        assertEquals("Temperature:31Level:90TEST_ITEM_15:PASS", pc.read());
        assertEquals("The CMD is Error!", pc.send("TEST_ITEM_20"));
        assertEquals("The CMD is Error!", pc.send("HELLO_PHONE"));
    }

    @Test
    public void reportsHardwareKeysOnlyBetweenStartAndEndNavkey() throws Exception {
        phone.key("KEYCODE_VOLUME_UP", null);
        pc.tell("START_NAVKEY");
        phone.key("KEYCODE_VOLUME_DOWN", null);
        phone.key("KEYCODE_POWER", "down");
        assertEquals("VOLUME_DOWN DOWNVOLUME_DOWN UPPOWER DOWN", pc.read());
        pc.tell("END_NAVKEY");
        phone.key("KEYCODE_VOLUME_DOWN", null);
        assertEquals("", pc.read());
    }

    @Test
    public void answersFlagQueriesAndRunsTheUsbAndOtgItems() throws Exception {
        assertEquals("Hand:NoTest", pc.send("GET_HANDTEST"));
        assertEquals("UIT89:NoTest", pc.send("GET_UIT89TEST"));
        pc.tell("START_USB_TEST");
        assertTrue(phone.top() instanceof ChargerIn_mmi);
        pc.tell("END_USB_TEST");
        assertTrue(phone.top() instanceof FactoryAutoTest);
        pc.tell("START_OTG_TEST");
        assertTrue("no OTG device list on this phone: the item ends at once",
                phone.top() instanceof FactoryAutoTest);
        pc.tell("TEST_EXIT");
        assertNull(phone.top());
    }

    @Test
    public void startFmRunsTheFmAppAndReportsItsResult() throws Exception {
        ComponentName fmApp = new ComponentName("com.codeaurora.fmradio", "com.codeaurora.fmradio.FmMidTest");
        pc.tell("START_FM");
        assertNull("no FM app on this phone", phone.otherApp());

        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(fmApp);
        pc.tell("START_FM");
        assertEquals(fmApp, phone.otherApp().getComponent());
        phone.broadcast(FactoryAutoTest.RESULT, "result=FM:87.5MHz PASS");
        phone.answerOtherApp(1, new Intent());
        assertEquals("FM:87.5MHz PASSTEST_ITEM_13:PASS", pc.read());
    }

    @Test
    @Config(sdk = 30, shadows = PhoneLocationManager.class)
    public void backgroundTestCountsWhatTheRadiosReport() throws Exception {
        assertEquals("Please input START_BACKTEST to start test!", pc.send("GET_RESULT"));
        WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        pc.tell("START_BACKTEST");
        assertEquals("You have Already to start test!", pc.send("START_BACKTEST"));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        for (String address : new String[] {"00:11:22:33:44:55", "00:11:22:33:44:66"}) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetooth.getRemoteDevice(address));
            phone.app.sendBroadcast(found);
        }
        phone.broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION,
                WifiManager.EXTRA_WIFI_STATE + "=" + WifiManager.WIFI_STATE_ENABLED);
        List<ScanResult> scan = new ArrayList<>();
        for (int level : new int[] {-60, -85, -79}) {
            ScanResult result = new ScanResult();
            result.level = level;
            scan.add(result);
        }
        shadowOf(wifi).setScanResults(scan);
        phone.broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        GnssStatus satellites = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 40f, 0f, 0f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 20f, 0f, 0f, true, true, false, false, 0f, false, 0f)
                .build();
        LocationManager location = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).simulateGnssStatus(satellites);
        phone.idle();

        assertEquals("BT count:2BT MAC:" + bluetooth.getAddress() + "WIFI count:2WIFI MAC:02:00:00:00:00:01GPS count:1",
                pc.send("GET_RESULT"));
        assertEquals(false, bluetooth.isEnabled());
    }
}
