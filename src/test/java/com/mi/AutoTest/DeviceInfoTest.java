/*
 * Checks the device-information screens and the items that report or copy device data, driving
 * them through the Phone harness and reading the record file or the PC socket. Each test sets the
 * inputs first (system properties, TelephonyManager state, adapter addresses, files), then starts
 * an item by startAutoTestItem, startScreen or an action.mi.autotest broadcast, and compares the
 * record text in full. A later broadcast of the same action runs the item again, so one test can
 * step through several inputs and expect only the latest run's lines in record().
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device-information and record screens. */
public class DeviceInfoTest extends PhoneTest {

    /**
     * ro.build.product picks per-product behaviour, as camellia and lime do below.
     */
    private static void product(String name) {
        ShadowSystemProperties.override("ro.build.product", name);
    }

    /**
     * Creates missing parent folders and overwrites any existing file.
     */
    private static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes());
    }

    /**
     * Three camera properties, a GSM phone type and device ids on slots 0 and 1; the screen shows
     * slot 0's id with its image visible, and after 200 ms the record lists front, back and depth
     * cameras in that order, then TP and LCD as Not support and FAIL.
     */
    @Test
    public void deviceInfoRecordsTheCamerasAndFailsWithoutPanelInfo() throws Exception {
        product("camellia");
        ShadowSystemProperties.override("persist.vendor.camera.main", "s5kgm1");
        ShadowSystemProperties.override("persist.vendor.camera.front", "ov8856");
        ShadowSystemProperties.override("persist.vendor.camera.depth", "gc02m1");
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCurrentPhoneType(0, TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setDeviceId(0, "860000000000011");
        shadowOf(telephony).setDeviceId(1, "860000000000029");

        assertTrue(startAutoTestItem("TEST_DEVICEINFO") instanceof Softversion);
        TextView imei = phone.top().findViewById(R.id.imei1);
        assertEquals("IMEI: 860000000000011", imei.getText().toString());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.imei1_image).getVisibility());
        phone.idleFor(200);
        assertEquals("TEST_DEVICEINFO\nFront camera:ov8856\nBack camera:s5kgm1\nDepthCamera:gc02m1\n"
                + "TP:Not support\nLCD:Not support\nTEST_DEVICEINFO:FAIL\n", record());
    }

    /**
     * The PC reply is matched byte for byte, spellings included, so any change to those labels
     * breaks it.
     */
    @Test
    public void deviceInfoItemSendsItsLinesToThePc() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_1");
        assertEquals("SN:00000\nIMEI:00000\nMEID:00000\nCamera :unkown\nTP :unknow\nLCD :unkown\n", pc.read());
    }

    /**
     * Phone.property sets both the property and each slot's SIM state, READY,READY giving
     * SIM1:1;SIM2:1; and PASS; with READY,ABSENT the PC still gets PASS after insert and uninsert
     * lines.
     */
    @Test
    public void simCheckPassesWithTwoCardsAndReportsThemToThePc() throws Exception {
        phone.property("gsm.sim.state", "READY,READY");
        startAutoTestItem("TEST_SIMCARD");
        phone.idleFor(200);
        assertEquals("TEST_SIMCARD\nSIM1:1;SIM2:1;\nTEST_SIMCARD:PASS\n", record());

        phone.property("gsm.sim.state", "READY,ABSENT");
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_2");
        phone.idleFor(200);
        assertEquals("SIM1 :insert\nSIM2 :uninsert\nTEST_ITEM_2:PASS", pc.read());
    }

    /**
     * The Wi-Fi MAC comes from the vendor property first; the Bluetooth address passes after 300
     * ms, and a tap on error at 150 ms, while that pass is pending, writes FAIL only; wifi.address
     * sets the connection info that the later WLANMAC run reports after 2000 ms.
     */
    @Test
    public void addressesComeFromTheAdapterAndTheProperty() throws Exception {
        phone.property("ro.vendor.oem.wifimac", "02:00:00:11:22:33");
        phone.startScreen(WifiMacAddress.class);
        assertEquals("TEST_WLANMAC\n02:00:00:11:22:33\nTEST_WLANMAC:PASS\n", record());

        phone.property("bluetooth.address", "22:22:33:44:55:66");
        phone.broadcast("action.mi.autotest.TEST_BTMAC");
        phone.idleFor(300);
        assertEquals("TEST_BTMAC\n22:22:33:44:55:66\nTEST_BTMAC:PASS\n", record());
        phone.broadcast("action.mi.autotest.TEST_BTMAC");
        phone.idleFor(150);
        phone.click("error_button");
        phone.idleFor(300);
        assertEquals("a tap while the pass is pending ends the test once",
                "TEST_BTMAC\n22:22:33:44:55:66\nTEST_BTMAC:FAIL\n", record());

        phone.property("wifi.address", "02:00:00:44:55:66");
        phone.broadcast("action.mi.autotest.TEST_WLANMAC");
        phone.idleFor(2000);
        assertEquals("TEST_WLANMAC\n02:00:00:44:55:66\nTEST_WLANMAC:PASS\n", record());
    }

    /**
     * With no product set, NFC is NOTAVAILABLE at once, with no idle needed.
     */
    @Test
    public void nfcIsNotAvailableOutsideTheListedSeries() throws Exception {
        startAutoTestItem("TEST_NFC");
        assertEquals("TEST_NFC\nTEST_NFC:NOTAVAILABLE\n", record());
    }

    /**
     * For camellia, each field must start its own line and carry no further colon after its label,
     * and the verdict must be the last line on its own.
     */
    @Test
    public void flashLifeKeepsEachFieldOnItsOwnLine() throws Exception {
        product("camellia");
        startAutoTestItem("DIAG_FLASHLIFE");
        String[] lines = record().split("\n");
        assertEquals("DIAG_FLASHLIFE", lines[0]);
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].equals("DIAG_FLASHLIFE:PASS"));
        for (String field : new String[] {"Flash Size:", "Firmware Version:", "Vendor Name:"}) {
            assertTrue(field, java.util.Arrays.stream(lines).anyMatch(line -> line.startsWith(field)
                    && !line.contains("DIAG_FLASHLIFE") && !line.substring(field.length()).contains(":")));
        }
    }

    /**
     * For lime the dual-camera calibration state 0 gives PASS, 2 gives FAIL and Not support gives
     * NOTAVAILABLE, each written before the broadcast returns.
     */
    @Test
    public void cameraCalibrationFlagPassesFailsOrIsNotAvailable() throws Exception {
        product("lime");
        ShadowSystemProperties.override("persist.vendor.camera.mi.dualcal.state", "0");
        startAutoTestItem("TEST_CAMERACALFLAG");
        assertEquals("TEST_CAMERACALFLAG\nTEST_CAMERACALFLAG:PASS\n", record());
        ShadowSystemProperties.override("persist.vendor.camera.mi.dualcal.state", "2");
        phone.broadcast("action.mi.autotest.TEST_CAMERACALFLAG");
        assertEquals("TEST_CAMERACALFLAG\nTEST_CAMERACALFLAG:FAIL\n", record());
        ShadowSystemProperties.override("persist.vendor.camera.mi.dualcal.state", "Not support");
        phone.broadcast("action.mi.autotest.TEST_CAMERACALFLAG");
        assertEquals("TEST_CAMERACALFLAG\nTEST_CAMERACALFLAG:NOTAVAILABLE\n", record());
    }

    /**
     * With only the rear fuse id set, frontMain reads none and the item fails; both ids give PASS.
     */
    @Test
    public void fuseIdNeedsBothMainCameras() throws Exception {
        ShadowSystemProperties.override("vendor.camera.sensor.w.fuseID", "0A1B");
        startAutoTestItem("DIAG_CAMFUSEID");
        assertEquals("DIAG_CAMFUSEID\nrearMain:0A1B\nfrontMain:none\nDIAG_CAMFUSEID:FAIL\n", record());
        ShadowSystemProperties.override("vendor.camera.sensor.f.fuseID", "2C3D");
        phone.broadcast("action.mi.autotest.DIAG_CAMFUSEID");
        assertEquals("DIAG_CAMFUSEID\nrearMain:0A1B\nfrontMain:2C3D\nDIAG_CAMFUSEID:PASS\n", record());
    }

    /**
     * With no bins the verdict is NONE; with both, each is copied under the same name to the
     * persist camera folder and /sdcard/CAMOTP is removed.
     */
    @Test
    public void cameraOtpCopiesEachBinToPersist() throws Exception {
        startAutoTestItem("DACA_CAMOTP");
        assertEquals("DACA_CAMOTP\nDACA_CAMOTP:NONE\n", record());
        write("/sdcard/CAMOTP/main.bin", "main otp");
        write("/sdcard/CAMOTP/front.bin", "front otp");
        phone.broadcast("action.mi.autotest.DACA_CAMOTP");
        assertEquals("DACA_CAMOTP\nDACA_CAMOTP:PASS\n", record());
        assertEquals("front otp", new String(Files.readAllBytes(new File("/mnt/vendor/persist/camera/front.bin").toPath())));
        assertEquals("main otp", new String(Files.readAllBytes(new File("/mnt/vendor/persist/camera/main.bin").toPath())));
        assertFalse(new File("/sdcard/CAMOTP").exists());
    }

    /**
     * Both aftersales copies are deleted so the first run finds none and writes NONE; after the
     * files are written, the four items pass in turn, and the charge-logger and perf files must
     * reach /sdcard under their own names.
     */
    @Test
    public void logScreensCopyTheirVendorFilesToTheSdcard() throws Exception {
        for (String old : new String[] {"/sdcard/aftersales.csv", "/data/local/maintenance_mode/aftersales.csv"}) {
            new File(old).delete();
        }
        startAutoTestItem("DIAG_CAMERASTAB");
        assertEquals("DIAG_CAMERASTAB\nDIAG_CAMERASTAB:NONE\n", record());
        write("/data/local/maintenance_mode/aftersales.csv", "stab,1\n");
        write("/data/vendor/charge_logger/charge_logger_a.csv", "mV,4300\n");
        write("/data/vendor/charge_logger/charge_logger_b.csv", "mA,500\n");
        write("/data/mqsas/xms/telephony_statistic.txt", "rsrp -90\n");
        write("/data/mqsas/xms/perf.txt", "jank 3\n");
        for (String item : new String[] {"DIAG_CAMERASTAB", "DIAG_CHARGING", "DIAG_SIGNAL", "DIAG_JANK"}) {
            phone.broadcast("action.mi.autotest." + item);
            assertEquals(item + "\n" + item + ":PASS\n", record());
        }
        assertEquals("mV,4300\n", new String(Files.readAllBytes(new File("/sdcard/charge_logger_a.csv").toPath())));
        assertEquals("mA,500\n", new String(Files.readAllBytes(new File("/sdcard/charge_logger_b.csv").toPath())));
        assertEquals("jank 3\n", new String(Files.readAllBytes(new File("/sdcard/perf.txt").toPath())));
        phone.broadcast("action.mi.autotest.TEST_TFCARDSUPPORT");
        phone.idleFor(200);
        assertEquals("TEST_TFCARDSUPPORT\nTEST_TFCARDSUPPORT:PASS\n", record());
    }
}
