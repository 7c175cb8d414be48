/*
 * Plays the PC tool's side of FactoryAutoTest over the loopback socket and checks what the phone
 * writes back. Pc.tell is used for commands with no immediate reply, while Pc.send and Pc.read
 * collect text until the socket falls quiet. Before the first byte, read waits 40 polls of 50 ms
 * each (2 s); after that it waits 3 polls. A @Before step runs startFactoryAutoTest before every
 * test.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** FactoryAutoTest as the PC drives it over 127.0.0.1:10027. */
public class FactoryAutoTestTest extends PhoneTest {

    @Before
    public void startAsThePcDoes() throws Exception {
        startFactoryAutoTest();
    }

    @Test
    @Config(sdk = 30)
    public void runsAnItemAndReportsItsExtrasAndVerdict() throws Exception {
        // The numeric extras go in as ints. A temperature of 315 tenths of a degree reads back as
        // 31, and a level of 45 out of a scale of 50 reads back as 90 percent.
        phone.broadcast(Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_TEMPERATURE + "=315",
                BatteryManager.EXTRA_LEVEL + "=45", BatteryManager.EXTRA_SCALE + "=50");
        pc.tell("TEST_ITEM_15");
        assertTrue(phone.top() instanceof Battery);
        // The sticky battery state arrived as the screen opened: its timer ends it 400 ms later.
        phone.idleFor(300);
        phone.click("ok_button");
        // The item's extra text comes ahead of its verdict in the same reply.
        assertEquals("Temperature:31Level:90TEST_ITEM_15:PASS", pc.read());

        pc.tell("TEST_ITEM_15");
        // The tap and the timer come in one wait: the result stays the tap's.
        phone.top().findViewById(R.id.error_button).performClick();
        phone.idleFor(500);
        assertEquals("Temperature:31Level:90TEST_ITEM_15:FAIL", pc.read());
        // An item number the phone does not run, an unknown word and a bare TEST_ITEM all get the
        // same error reply.
        assertEquals("The CMD is Error!", pc.send("TEST_ITEM_20"));
        assertEquals("The CMD is Error!", pc.send("HELLO_PHONE"));
        assertEquals("The CMD is Error!", pc.send("TEST_ITEM"));
    }

    @Test
    public void reportsHardwareKeysOnlyBetweenStartAndEndNavkey() throws Exception {
        // This press comes before START_NAVKEY, so it is not reported.
        phone.key("KEYCODE_VOLUME_UP", null);
        pc.tell("START_NAVKEY");
        phone.key("KEYCODE_VOLUME_DOWN", null);
        // A down without an up reports only "POWER DOWN".
        phone.key("KEYCODE_POWER", "down");
        assertEquals("VOLUME_DOWN DOWNVOLUME_DOWN UPPOWER DOWN", pc.read());
        pc.tell("END_NAVKEY");
        phone.key("KEYCODE_VOLUME_DOWN", null);
        // After END_NAVKEY nothing arrives, and read returns "" after 2 s of quiet.
        assertEquals("", pc.read());
    }

    @Test
    public void answersFlagQueriesAndRunsTheUsbAndOtgItems() throws Exception {
        assertEquals("Hand:NoTest", pc.send("GET_HANDTEST"));
        assertEquals("UIT89:NoTest", pc.send("GET_UIT89TEST"));
        pc.tell("START_USB_TEST");
        // START_USB_TEST opens ChargerIn_mmi, and END_USB_TEST closes it again.
        assertTrue(phone.top() instanceof ChargerIn_mmi);
        pc.tell("END_USB_TEST");
        assertTrue(phone.top() instanceof FactoryAutoTest);
        pc.tell("START_OTG_TEST");
        assertTrue("no OTG device list on this phone: the item ends at once",
                phone.top() instanceof FactoryAutoTest);
        // TEST_EXIT finishes every screen.
        pc.tell("TEST_EXIT");
        assertNull(phone.top());
    }

    @Test
    public void startFmRunsTheFmAppAndReportsItsResult() throws Exception {
        pc.tell("START_FM");
        // No FM activity is installed and Phone turns on activity checks, so the start fails and
        // no other app runs.
        assertNull("no FM app on this phone", phone.otherApp());

        phone.install("com.codeaurora.fmradio/.FmMidTest");
        pc.tell("START_FM");
        assertEquals("com.codeaurora.fmradio.FmMidTest", phone.otherApp().getComponent().getClassName());
        // The RESULT broadcast's text comes before TEST_ITEM_13's verdict, and result code 1 from
        // the FM app gives PASS.
        phone.broadcast(FactoryAutoTest.RESULT, "result=FM:87.5MHz PASS");
        phone.answerOtherApp(1, new Intent());
        assertEquals("FM:87.5MHz PASSTEST_ITEM_13:PASS", pc.read());
    }

    @Test
    @Config(sdk = 30, shadows = PhoneLocationManager.class)
    public void backgroundTestCountsWhatTheRadiosReport() throws Exception {
        // GET_RESULT before START_BACKTEST returns a prompt instead of counts.
        assertEquals("Please input START_BACKTEST to start test!", pc.send("GET_RESULT"));
        phone.property("bluetooth.address", "22:22:33:44:55:66");
        phone.property("wifi.address", "02:00:00:00:00:01");
        pc.tell("START_BACKTEST");
        // While a background run is in progress, a second start is refused.
        assertEquals("You have Already to start test!", pc.send("START_BACKTEST"));

        phone.bluetooth("00:11:22:33:44:55", "00:11:22:33:44:66");
        // Of these three networks, the result counts two.
        phone.wifi(-60, -85, -79);
        // Of the two satellites, with signal-to-noise ratios of 40 and 20, the result counts one.
        phone.gps(40, 20);

        assertEquals("BT count:2BT MAC:22:22:33:44:55:66WIFI count:2WIFI MAC:02:00:00:00:00:01GPS count:1",
                pc.send("GET_RESULT"));
        assertEquals(false, BluetoothAdapter.getDefaultAdapter().isEnabled());

        // A second run binds the service again and counts the latest status's satellites.
        pc.tell("START_BACKTEST");
        phone.gps(40, 35);
        phone.gps(33);
        assertTrue(pc.send("GET_RESULT").endsWith("GPS count:1"));
    }
}
