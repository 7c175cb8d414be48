/*
 * Tests the touch-panel self-test screens through the PhoneTest harness, and drives the FT test
 * library directly against controller registers written through jni_iic. The screen tests start an
 * item in one of three ways: through FactoryAutoTest and the PC tool, through the AutoTest
 * broadcast, or directly. They then advance the phone's clock and check the shown title, the PC's
 * reply or the saved record. The library test writes a config ini to a temp folder and runs the
 * FT5X46 test once per register set.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prirorex.tp.test.FT_Test;
import com.prirorex.tp.test.FT_Test_FT5X46;

import fts.jni.bridge.jni_iic;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

/** The touch-panel self-test screens and the FT test library they run. */
public class TouchSelfTest extends PhoneTest {

    @Test
    public void selfTestItemTimesOutWithoutAKnownPanel() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_4");
        assertTrue(phone.top() instanceof TpSelftest);
        // Thirty seconds of phone time pass with no panel answering, so the screen reaches its
        // timeout failure.
        phone.idleFor(30 * 1000);
        assertEquals(getString(R.string.tp_autotest_fail_timeout),
                ((android.widget.TextView) phone.top().findViewById(R.id.tp_auto_title)).getText().toString());
        assertEquals("TEST_ITEM_4:FAIL", pc.read());
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void itoTestOnD1sRunsTheD1sTestAndRecordsItsVerdict() throws Exception {
        // Set before the item starts, so the screen sees this product when it runs.
        ShadowSystemProperties.override("ro.build.product", "sakura");
        ITOActivity ito = (ITOActivity) startAutoTestItem("TEST_TOUCHAUTO");
        phone.idleFor(500);
        // Keeps the looper running until the screen finishes, so the record is read only after the
        // screen has saved its verdict.
        phone.runUntil(ito::isFinishing);
        // The record holds the item name line, then the item with its verdict.
        assertEquals("TEST_TOUCHAUTO\nTEST_TOUCHAUTO:FAIL\n", record());
        assertEquals("no vendor id: the D1s test fails", 2, shadowOf(ito).getResultCode());
    }

    @Test
    public void itoTestElsewhereRunsTheFtTestThatFindsNoController() throws Exception {
        ITOActivity ito = phone.startScreen(ITOActivity.class);
        phone.idleFor(500);
        phone.runUntil(ito::isFinishing);
        assertEquals("TEST_TOUCHAUTO\nTEST_TOUCHAUTO:FAIL\n", record());
    }

    /** The controller's registers, as the phone's panel would hold them. */
    private static void controller(int fwVersion, int tx, int rx, int factoryId) {
        // Each argument goes to its own register, which the FT library reads during startTestTP.
        jni_iic.WriteTPReg(0xA6, fwVersion);
        jni_iic.WriteTPReg(0x02, tx);
        jni_iic.WriteTPReg(0x03, rx);
        jni_iic.WriteTPReg(0x51, factoryId);
    }

    /**
     * Setup steps must each succeed in this order; closing the report and releasing the device
     * lets the next call start fresh.
     */
    private static int runFtTest(File ini, File reports) throws Exception {
        FT_Test test = new FT_Test_FT5X46();
        assertTrue(test.initDevice(ini.getPath()));
        assertTrue(test.loadConfig(ini.getPath()));
        assertTrue(test.createReport(reports.getPath()));
        int result = test.startTestTP();
        test.closeReport();
        test.releaseDevice();
        return result;
    }

    @Test
    public void ftTestPassesMatchingRegistersAndFlagsEachMismatch() throws Exception {
        File dir = Files.createTempDirectory("ft").toFile();
        File ini = new File(dir, "Conf_MultipleTest.ini");
        // The thresholds equal the first register set: version 18, TX 15, RX 28, factory id 85.
        Files.write(ini.toPath(), ("Version=1\n[Android_Terminal]\nI2C_Interface=1\n"
                + "[Interface]\nIC_Type=FT5X46\nNormalize_Type=0\nSlave_Addr=0x70\n"
                + "[TestItem]\nFW_VERSION_TEST=1\nCHANNEL_NUM_TEST=1\nFACTORY_ID_TEST=1\n"
                + "[Basic_Threshold]\nFW_VER_VALUE=18\nChannelNumTest_TxNum=15\nChannelNumTest_RxNum=28\n"
                + "Factory_ID_Number=85\n").getBytes());
        File reports = new File(dir, "reports");

        controller(18, 15, 28, 85);
        assertEquals(0, runFtTest(ini, reports));
        controller(17, 15, 27, 85);
        // Version 17 against 18 sets 0x10, and RX 27 against 28 sets 0x01, giving 0x11.
        assertEquals("FW version 0x10 and channel number 0x01", 0x11, runFtTest(ini, reports));
        controller(18, 15, 28, 84);
        assertEquals("factory id", 0x20, runFtTest(ini, reports));

        // All three runs share one reports folder, which must hold result_ text and CSV files.
        String[] written = reports.list();
        assertTrue(java.util.Arrays.stream(written).anyMatch(name -> name.startsWith("result_") && name.endsWith(".txt")));
        assertTrue(java.util.Arrays.stream(written).anyMatch(name -> name.startsWith("result_") && name.endsWith(".csv")));
    }
}
