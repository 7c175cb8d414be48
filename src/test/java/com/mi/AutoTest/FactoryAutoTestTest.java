package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FactoryAutoTest as the PC drives it over 127.0.0.1:10027. */
@RunWith(RobolectricTestRunner.class)
public class FactoryAutoTestTest {
    private Phone phone;
    private FactoryAutoTest factoryAutoTest;
    private Pc pc;

    @Before
    public void startAsThePhoneDoes() throws Exception {
        phone = new Phone();
        factoryAutoTest = phone.launch(FactoryAutoTest.class, new Intent());
        pc = new Pc(phone);
    }

    @After
    public void stop() throws Exception {
        pc.close();
        if (!factoryAutoTest.isFinishing()) {
            factoryAutoTest.finish();
        }
        phone.idle();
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
}
