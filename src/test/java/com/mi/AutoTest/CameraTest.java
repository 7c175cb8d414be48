/*
 * Covers the rear, front, depth and sub cameras, the flash and the fingerprint items. Camera
 * sensors are chosen through system properties. The fingerprint tools are installed external
 * activities whose result codes decide the verdict. Each test starts from the picture that lens()
 * sets.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemProperties;

/** The camera, flash and fingerprint screens. */
public class CameraTest extends PhoneTest {

    /**
     * Before each test, gives PhoneCamera.picture the bytes of an 8 by 6 JPEG at quality 90, so a
     * taken picture decodes; a test may swap in bytes that don't.
     */
    @Before
    public void lens() {
        Bitmap lens = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        lens.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PhoneCamera.picture = jpeg.toByteArray();
    }

    @Test
    public void rearCameraFocusesTakesAPictureAndPasses() throws Exception {
        // With a wide sensor name set, focus and capture finish within 300 ms and the item passes.
        ShadowSystemProperties.override("persist.vendor.camera.wide", "s5kgm1");
        startAutoTestItem("TEST_REARCAMERA");
        phone.idleFor(300);
        assertEquals("TEST_REARCAMERA\nTEST_REARCAMERA:PASS\n", record());

        // Bytes that are not an image fail the item, even though the camera itself works.
        PhoneCamera.picture = "not a picture".getBytes();
        phone.broadcast("action.mi.autotest.TEST_REARCAMERA");
        phone.idleFor(300);
        assertEquals("the picture decodes to nothing", "TEST_REARCAMERA\nTEST_REARCAMERA:FAIL\n", record());

        // "none" as the sensor name fails at once, without waiting for a capture.
        ShadowSystemProperties.override("persist.vendor.camera.wide", "none");
        phone.broadcast("action.mi.autotest.TEST_REARCAMERA");
        assertEquals("no rear camera", "TEST_REARCAMERA\nTEST_REARCAMERA:FAIL\n", record());
    }

    @Test
    public void frontCameraTakesItsPictureOnTheTimer() throws Exception {
        // The front item needs no operator; it finishes by itself once its timer takes the
        // picture.
        ShadowSystemProperties.override("persist.vendor.camera.front", "ov8856");
        Activity front = startAutoTestItem("TEST_FRONTCAMERA");
        phone.runUntil(front::isFinishing);
        assertEquals("TEST_FRONTCAMERA\nTEST_FRONTCAMERA:PASS\n", record());
    }

    @Test
    public void d1sSubCameraOpensTheDepthCameraAndPasses() throws Exception {
        // On product "sakura" with a depth sensor set, the sub-camera item is SubBackTestCamera
        // and opens the camera id CAMERA_DEPTH.
        ShadowSystemProperties.override("ro.build.product", "sakura");
        ShadowSystemProperties.override("persist.vendor.camera.depth", "s5k5e8");
        Activity sub = startAutoTestItem("TEST_REARSUBCAMERA");
        assertTrue(sub instanceof SubBackTestCamera);
        assertEquals(SubBackTestCamera.CAMERA_DEPTH, ShadowCamera.getLastOpenedCameraId());
        phone.runUntil(sub::isFinishing);
        assertEquals("TEST_REARSUBCAMERA\nTEST_REARSUBCAMERA:PASS\n", record());
    }

    @Test
    public void subCamerasAreNotAvailableOrFailWithoutTheirConfiguration() throws Exception {
        // With no product set, the item is NOTAVAILABLE; product "lime" without a depth sensor
        // fails instead. finishAll clears the first screen before the second run.
        startAutoTestItem("TEST_REARSUBCAMERA");
        phone.idleFor(200);
        assertTrue(record(), record().endsWith("TEST_REARSUBCAMERA:NOTAVAILABLE\n"));

        phone.finishAll();
        ShadowSystemProperties.override("ro.build.product", "lime");
        startAutoTestItem("TEST_REARSUBCAMERA");
        assertTrue(record(), record().endsWith("TEST_REARSUBCAMERA:FAIL\n"));
    }

    @Test
    public void flashIsNotAvailableWithoutItsNode() throws Exception {
        startAutoTestItem("TEST_REARFLASH");
        assertEquals("TEST_REARFLASH\nTEST_REARFLASH:NOTAVAILABLE\n", record());
    }

    @Test
    public void fingerprintToolResultDecidesTheVerdict() throws Exception {
        ShadowSystemProperties.override("sys.fp.vendor", "fpc");
        phone.install("com.fingerprints.sensortesttool/.SensorTestToolActivity");
        startAutoTestItem("TEST_FINGERPRINT");
        assertEquals("com.fingerprints.sensortesttool.SensorTestToolActivity",
                phone.otherApp().getComponent().getClassName());
        // Result code 21000 from the vendor tool passes and 0 fails; the vendor name is recorded
        // upper-cased as "FPC".
        phone.answerOtherApp(21000, new Intent());
        assertEquals("TEST_FINGERPRINT\nVendor Name:FPC\nTEST_FINGERPRINT:PASS\n", record());
        phone.broadcast("action.mi.autotest.TEST_FINGERPRINT");
        phone.answerOtherApp(0, new Intent());
        assertEquals("TEST_FINGERPRINT\nVendor Name:FPC\nTEST_FINGERPRINT:FAIL\n", record());
    }

    @Test
    public void fingerprintOnN6StartsItsToolOnce() throws Exception {
        // Device "emerald" switches to the optical tool, which is not started again after it
        // answers.
        ShadowSystemProperties.override("ro.product.device", "emerald");
        ShadowSystemProperties.override("sys.fp.vendor", "fpc");
        phone.install("com.fingerprints.optical/.testtool.sensortest.SensorTestActivity");
        startAutoTestItem("TEST_FINGERPRINT");
        assertEquals("com.fingerprints.optical.testtool.sensortest.SensorTestActivity",
                phone.otherApp().getComponent().getClassName());
        phone.answerOtherApp(21000, new Intent());
        assertEquals(null, phone.otherApp());
        assertTrue(record().endsWith("TEST_FINGERPRINT:PASS\n"));
    }

    @Test
    public void fingerprintFailsWhenTheVendorsToolIsMissing() throws Exception {
        // An unknown vendor is recorded as given, and with no tool installed for it the item
        // fails.
        ShadowSystemProperties.override("sys.fp.vendor", "prirorex");
        startAutoTestItem("TEST_FINGERPRINT");
        assertEquals("TEST_FINGERPRINT\nVendor Name:prirorex\nTEST_FINGERPRINT:FAIL\n", record());
    }

    @Test
    public void fingerScreensRunTheToolThenTheOperatorJudges() throws Exception {
        phone.install("com.lct.fpctest/.MainActivity");
        finger screen = phone.startScreen(finger.class);
        assertEquals("com.lct.fpctest.MainActivity", phone.otherApp().getComponent().getClassName());
        // The finger screen passes the tool's result code 0 on as its own result; fingerFPtest
        // passes on the operator's ok button with result 1.
        phone.answerOtherApp(0, new Intent());
        assertEquals(0, shadowOf(screen).getResultCode());

        fingerFPtest judged = phone.startScreen(fingerFPtest.class);
        phone.click("ok_button");
        assertEquals(1, shadowOf(judged).getResultCode());
    }
}
