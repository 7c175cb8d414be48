package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemProperties;

/** The camera, flash and fingerprint screens. */
@Config(shadows = PhoneCamera.class)
public class CameraTest extends PhoneTest {

    @Before
    public void cameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Bitmap lens = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        lens.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PhoneCamera.picture = jpeg.toByteArray();
    }

    /** The preview surface of the screen comes up, as the phone reports it. */
    private void surfaceReady(Activity screen) {
        SurfaceView surface = (SurfaceView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 320, 470);
        }
        phone.idle();
    }

    private Camera opened() {
        return ShadowCamera.getLastOpenedCameraId() >= 0
                ? org.robolectric.util.ReflectionHelpers.getField(phone.top(), "mCamera") : null;
    }

    @Test
    public void rearCameraFocusesTakesAPictureAndPasses() throws Exception {
        ShadowSystemProperties.override("persist.vendor.camera.wide", "s5kgm1");
        Activity rear = startAutoTestItem("TEST_REARCAMERA");
        surfaceReady(rear);
        Camera camera = opened();
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        phone.idleFor(300);
        assertEquals("TEST_REARCAMERA\nTEST_REARCAMERA:PASS\n", record());

        ShadowSystemProperties.override("persist.vendor.camera.wide", "none");
        phone.broadcast("action.mi.autotest.TEST_REARCAMERA");
        surfaceReady(phone.top());
        assertEquals("no rear camera", "TEST_REARCAMERA\nTEST_REARCAMERA:FAIL\n", record());
    }

    @Test
    public void frontCameraTakesItsPictureOnTheTimer() throws Exception {
        ShadowSystemProperties.override("persist.vendor.camera.front", "ov8856");
        Activity front = startAutoTestItem("TEST_FRONTCAMERA");
        surfaceReady(front);
        phone.runUntil(front::isFinishing);
        assertEquals("TEST_FRONTCAMERA\nTEST_FRONTCAMERA:PASS\n", record());
    }

    @Test
    public void d1sSubCameraOpensTheDepthCameraAndPasses() throws Exception {
        ShadowSystemProperties.override("ro.build.product", "sakura");
        ShadowSystemProperties.override("persist.vendor.camera.depth", "s5k5e8");
        Camera.CameraInfo depth = new Camera.CameraInfo();
        depth.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(SubBackTestCamera.CAMERA_DEPTH, depth);
        Activity sub = startAutoTestItem("TEST_REARSUBCAMERA");
        assertTrue(sub instanceof SubBackTestCamera);
        surfaceReady(sub);
        assertEquals(SubBackTestCamera.CAMERA_DEPTH, ShadowCamera.getLastOpenedCameraId());
        phone.runUntil(sub::isFinishing);
        assertEquals("TEST_REARSUBCAMERA\nTEST_REARSUBCAMERA:PASS\n", record());
    }

    @Test
    public void subCamerasAreNotAvailableOrFailWithoutTheirConfiguration() throws Exception {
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
        ComponentName tool = new ComponentName("com.fingerprints.sensortesttool",
                "com.fingerprints.sensortesttool.SensorTestToolActivity");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(tool);
        startAutoTestItem("TEST_FINGERPRINT");
        assertEquals(tool, phone.otherApp().getComponent());
        phone.answerOtherApp(21000, new Intent());
        assertEquals("TEST_FINGERPRINT\nVendor Name:FPC\nTEST_FINGERPRINT:PASS\n", record());
        phone.broadcast("action.mi.autotest.TEST_FINGERPRINT");
        phone.answerOtherApp(0, new Intent());
        assertEquals("TEST_FINGERPRINT\nVendor Name:FPC\nTEST_FINGERPRINT:FAIL\n", record());
    }

    @Test
    public void fingerprintOnN6StartsItsToolOnce() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "emerald");
        ShadowSystemProperties.override("sys.fp.vendor", "fpc");
        ComponentName tool = new ComponentName("com.fingerprints.optical",
                "com.fingerprints.optical.testtool.sensortest.SensorTestActivity");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(tool);
        startAutoTestItem("TEST_FINGERPRINT");
        assertEquals(tool, phone.otherApp().getComponent());
        phone.answerOtherApp(21000, new Intent());
        assertEquals(null, phone.otherApp());
        assertTrue(record().endsWith("TEST_FINGERPRINT:PASS\n"));
    }

    @Test
    public void fingerprintFailsWhenTheVendorsToolIsMissing() throws Exception {
        ShadowSystemProperties.override("sys.fp.vendor", "prirorex");
        startAutoTestItem("TEST_FINGERPRINT");
        assertEquals("TEST_FINGERPRINT\nVendor Name:prirorex\nTEST_FINGERPRINT:FAIL\n", record());
    }

    @Test
    public void fingerScreensRunTheToolThenTheOperatorJudges() throws Exception {
        ComponentName tool = new ComponentName("com.lct.fpctest", "com.lct.fpctest.MainActivity");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(tool);
        finger screen = phone.launch(finger.class, new Intent());
        assertEquals(tool, phone.otherApp().getComponent());
        phone.answerOtherApp(0, new Intent());
        assertEquals(0, shadowOf(screen).getResultCode());

        fingerFPtest judged = phone.launch(fingerFPtest.class, new Intent());
        phone.click("ok_button");
        assertEquals(1, shadowOf(judged).getResultCode());
    }
}
