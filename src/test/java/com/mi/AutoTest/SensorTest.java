/*
 * Feeds sensor readings to each sensor screen and checks its verdict. The verdict is read from the
 * record file after an AutoTest item broadcast, or from the answer to a FactoryAutoTest PC
 * command. A calibration is faked by writing the driver's verdict into a file before the
 * calibration command. The motor tests run on wall-clock time, because their waits use
 * Thread.sleep. Where an item can both pass and fail, the same broadcast restarts it, and the
 * record is expected to hold just the new verdict.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The sensor screens, from AutoTest's broadcasts and FactoryAutoTest's PC commands. */
public class SensorTest extends PhoneTest {
    private static final File CALIBRATION = new File("/data/sensors");

    /** What the sensor driver writes once a calibration ends. */
    private static void calibrationEnds(String verdict) throws Exception {
        // Files.write fails when the parent directory is missing, so it is created first.
        CALIBRATION.getParentFile().mkdirs();
        Files.write(CALIBRATION.toPath(), verdict.getBytes());
    }

    @Test
    public void acceleratorPassesFaceUpAndFailsOnItsSide() throws Exception {
        assertTrue(startAutoTestItem("TEST_ACCELEROMETER") instanceof Acce);
        // About 9.7 on z and near 0 on x and y is a phone lying face up; the second run moves 9.7
        // onto y, the phone on its side.
        phone.sensor("ACCELEROMETER", 0.1f, 0.2f, 9.7f);
        phone.idleFor(500);
        assertEquals("TEST_ACCELEROMETER\nTEST_ACCELEROMETER:PASS\n", record());

        phone.broadcast("action.mi.autotest.TEST_ACCELEROMETER");
        phone.sensor("ACCELEROMETER", 0.1f, 9.7f, 0.2f);
        phone.idleFor(500);
        assertEquals("TEST_ACCELEROMETER\nTEST_ACCELEROMETER:FAIL\n", record());
    }

    @Test
    public void acceleratorItemAnswersValuesAndCalibration() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_8");
        assertTrue(phone.top() instanceof Acce_mmi);
        phone.sensor("ACCELEROMETER", 0.5f, 0.25f, 9.5f);
        // Two readings in a row: GET_ACCE_VALUES must answer the last one, not the first.
        phone.sensor("ACCELEROMETER", 1f, 2f, 9f);
        assertEquals("x:1.0\ny:2.0\nz:9.0", pc.send("GET_ACCE_VALUES"));
        // The verdict file is written before START_ACCE_CALIBRATION, so "pass" is there when the
        // calibration is checked, and it is answered as OK.
        calibrationEnds("pass");
        pc.tell("START_ACCE_CALIBRATION");
        phone.idleFor(500);
        assertEquals("Calibration :OK\n", pc.send("GET_ACCE_RESULT"));
    }

    @Test
    public void gyroscopePassesOnceItTurns() throws Exception {
        assertTrue(startAutoTestItem("TEST_GYRO") instanceof Gyroscope);
        // A zero rate keeps the screen open through a second of idling; 0.3 on x then passes.
        phone.sensor("GYROSCOPE", 0f, 0f, 0f);
        phone.idleFor(1000);
        assertTrue("still at rest", phone.top() instanceof Gyroscope);
        phone.sensor("GYROSCOPE", 0.3f, 0f, 0f);
        phone.idleFor(1000);
        assertEquals("TEST_GYRO\nTEST_GYRO:PASS\n", record());
    }

    @Test
    public void gyroscopeItemAnswersTheLastValues() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_10");
        phone.sensor("GYROSCOPE", 0.1f, 0.2f, 0.3f);
        phone.idleFor(20);
        phone.sensor("GYROSCOPE", 0.5f, 0.25f, 0.125f);
        // The answer must be the later reading with its floats printed in full, so 0.125 stays
        // 0.125.
        assertEquals("x:0.5\ny:0.25\nz:0.125", pc.send("GET_GYRO_VALUES"));
        // GET_GYCO_RESULT, spelled so, is expected to close the screen and return to
        // FactoryAutoTest.
        pc.tell("GET_GYCO_RESULT");
        assertTrue(phone.top() instanceof FactoryAutoTest);
    }

    /** Readings of a phone that lies flat and turns a whole circle, 30 degrees a step. */
    private void turnAFullCircle() throws Exception {
        phone.sensor("ACCELEROMETER", 0f, 0f, 9.8f);
        // Steps 0 to 9 hold heading 0. Steps 10 to 24 turn 30 degrees each, from 0 up to 420 at
        // step 24, passing 360 at step 22. The field keeps -40 on z and turns in x and y: at step
        // 13 the heading is 90 degrees, giving x 20 and y about 0.
        for (int step = 0; step <= 24; step++) {
            double heading = Math.toRadians(step < 10 ? 0 : (step - 10) * 30);
            phone.sensor("MAGNETIC_FIELD", (float) (20 * Math.sin(heading)), (float) (20 * Math.cos(heading)), -40f);
        }
    }

    @Test
    public void compassPassesAFullCircleAtHighAccuracy() throws Exception {
        assertTrue(startAutoTestItem("MAGNETISM") instanceof Magnetism_v2);
        turnAFullCircle();
        phone.idleFor(200);
        assertEquals("MAGNETISM\nMAGNETISM:PASS\n", record());
    }

    @Test
    public void compassItemAnswersDegreeAndField() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_9");
        phone.sensor("ORIENTATION", 123.45f, 0f, 0f);
        phone.idleFor(500);
        phone.sensor("MAGNETIC_FIELD", 10f, 20f, -40f);
        // 123.45f is stored as a float just below 123.45, so one decimal gives 123.4; x, y and z
        // come from the later MAGNETIC_FIELD reading.
        assertEquals("Degree:123.4\nx:10.0\ny:20.0\nz:-40.0", pc.send("GET_MAGE_VALUES"));
        pc.tell("GET_MAGE_RESULT");
        assertTrue(phone.top() instanceof FactoryAutoTest);
    }

    @Test
    public void lightSensorPassesOnLightAndFailsInTheDark() throws Exception {
        startAutoTestItem("TEST_LIGHTSENSOR");
        phone.sensor("LIGHT", 120f);
        phone.idleFor(200);
        assertEquals("TEST_LIGHTSENSOR\nTEST_LIGHTSENSOR:PASS\n", record());
        phone.broadcast("action.mi.autotest.TEST_LIGHTSENSOR");
        phone.sensor("LIGHT", 0f);
        phone.idleFor(200);
        assertEquals("TEST_LIGHTSENSOR\nTEST_LIGHTSENSOR:FAIL\n", record());
    }

    @Test
    public void lightSensorItemReportsMinAndMax() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_5");
        phone.sensor("LIGHT", 30f);
        phone.sensor("LIGHT", 250f);
        phone.sensor("LIGHT", 80f);
        // After 30, 250 and 80, the current value is the last one, printed without decimals; the
        // min and max come from all three.
        assertEquals("Current Value:80", pc.send("GET_LIGHT_CURRENT_VALUE"));
        phone.click("ok_button");
        assertEquals("Min value:30Max value:250TEST_ITEM_5:PASS", pc.read());
    }

    @Test
    public void proximityItemReportsCalibrationAndRange() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_6");
        phone.sensor("PROXIMITY", 5f);
        phone.sensor("PROXIMITY", 0f);
        phone.sensor("PROXIMITY", 5f);
        assertEquals("Current Value:5", pc.send("GET_PROX_CURRENT_VALUE"));
        calibrationEnds("fail");
        pc.tell("START_PROX_CALIBRATION");
        phone.idleFor(500);
        // Readings 5, 0 and 5 give a current value of 5 and a range of 0 to 5. The "fail" written
        // before START_PROX_CALIBRATION is answered as FAIL.
        assertEquals("Calibration :FAIL\nMin value:0Max value:5", pc.send("GET_PROX_RESULT"));
    }

    @Test
    public void proximityPassesWhenFarAndFailsWhenCovered() throws Exception {
        startAutoTestItem("TEST_PROXIMITYSENSOR");
        phone.sensor("PROXIMITY", 5f);
        phone.idleFor(200);
        assertEquals("TEST_PROXIMITYSENSOR\nTEST_PROXIMITYSENSOR:PASS\n", record());
        phone.broadcast("action.mi.autotest.TEST_PROXIMITYSENSOR");
        phone.sensor("PROXIMITY", 0f);
        phone.idleFor(200);
        assertEquals("TEST_PROXIMITYSENSOR\nTEST_PROXIMITYSENSOR:FAIL\n", record());
    }

    /** Accelerometer readings for a second of real time: steady, or shaken by the motor. */
    private void feel(boolean shaking) throws Exception {
        for (int i = 0; i < 20; i++) {
            // When shaking, every axis alternates between +0.5 and -0.5 from one reading to the
            // next; 20 readings 50 ms apart take about one second.
            float shake = shaking ? (i % 2 == 0 ? 0.5f : -0.5f) : 0f;
            phone.sensor("ACCELEROMETER", 0.1f + shake, 0.2f + shake, 9.8f + shake);
            Thread.sleep(50);
        }
    }

    @Test
    public void motorPassesWhenItsVibrationShowsInTheAccelerometer() throws Exception {
        assertTrue(startAutoTestItem("TEST_VIBRATION") instanceof Motor);
        // Timed from start: steady readings from about 200 to 1200 ms, a wait until 2300 ms, then
        // about a second of shaking; having felt both, the screen is expected to record PASS.
        long start = System.currentTimeMillis();
        Thread.sleep(200);
        feel(false);
        while (System.currentTimeMillis() - start < 2300) {
            Thread.sleep(20);
        }
        feel(true);
        phone.runUntil(RECORD::exists);
        assertEquals("TEST_VIBRATION\nTEST_VIBRATION:PASS\n", record());
    }

    @Test
    public void motorShowsTheButtonsWhenNoVibrationIsFelt() throws Exception {
        startAutoTestItem("TEST_VIBRATION");
        // Steady readings cover about 3.3 seconds with no shaking. The test then waits for OK to
        // become visible and fails the item with the error button.
        Thread.sleep(200);
        feel(false);
        Thread.sleep(1100);
        feel(false);
        android.view.View pass = phone.top().findViewById(R.id.ok_button);
        phone.runUntil(() -> pass.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, pass.getVisibility());
        phone.click("error_button");
        assertEquals("TEST_VIBRATION\nTEST_VIBRATION:FAIL\n", record());
    }
}
