/*
 * Drives the audio screens under the Phone harness and checks what each run leaves behind: the top
 * screen's texts, the activity's result code, the record file read by record() (the item name, any
 * data lines, then a verdict) and, for PC items, the reply on the socket. A run is started in one
 * of three ways: startAutoTestItem, startScreen (AutoTest first, then the screen), or
 * FactoryAutoTest plus pc.tell with a TEST_ITEM_ command. Phone time advances only through
 * idleFor, runUntil and Pc.read, so each wait below is how long the screen's timers need before
 * the asserted state.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The audio screens: loopbacks, microphones, headset, FM and the speaker amplifier. */
public class AudioTest extends PhoneTest {
    /**
     * Phone.broadcast sends this action sticky and sets the AudioManager's wired-headset flag from
     * the state extra, so a screen opened later still sees the headset.
     */
    private static final String PLUG = Intent.ACTION_HEADSET_PLUG;

    /**
     * The cast throws if the id names a view that is not a TextView on the top screen.
     */
    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /**
     * The second run starts from the broadcast and is ended by the menu key with result code 2;
     * record() then holds only that run's two lines.
     */
    @Test
    public void callLoopRecordsTheOperatorsVerdictAndMenuEndsItOnce() throws Exception {
        assertTrue(startAutoTestItem("TEST_PHONECALL") instanceof CallLoop);
        phone.click("ok_button");
        assertEquals("TEST_PHONECALL\nTEST_PHONECALL:PASS\n", record());

        phone.broadcast("action.mi.autotest.TEST_PHONECALL");
        CallLoop loop = (CallLoop) phone.top();
        phone.key("KEYCODE_MENU", null);
        assertEquals(2, shadowOf(loop).getResultCode());
        assertEquals("TEST_PHONECALL\nTEST_PHONECALL:FAIL\n", record());
    }

    /**
     * Phone makes every playback last 1000 ms, so 4000 ms moves the screen from recording to
     * playing and 1000 ms more brings it back to recording.
     */
    @Test
    public void micLoopRecordsPlaysBackAndRecordsAgain() throws Exception {
        assertTrue(startAutoTestItem("TEST_MIC") instanceof Mic1Loopback);
        assertEquals("Recording ...", text(R.id.testagain));
        phone.idleFor(4000);
        assertEquals("Playing ...", text(R.id.testagain));
        phone.idleFor(1000);
        assertEquals("again after the playback", "Recording ...", text(R.id.testagain));
        phone.click("ok_button");
        assertEquals("TEST_MIC\nTEST_MIC:PASS\n", record());
    }

    /**
     * Mic2Loopback is started but held as Mic1Loopback, its superclass; with a headset in, the
     * start button appears and nothing is recorded in 4000 ms (testagain stays empty); unplugging
     * and tapping start begins recording.
     */
    @Test
    public void micLoopRefusesAPluggedHeadset() throws Exception {
        Mic1Loopback mic = phone.startScreen(Mic2Loopback.class);
        assertEquals(View.GONE, mic.findViewById(R.id.start).getVisibility());
        phone.broadcast(PLUG, "state=1");
        assertEquals(phone.app.getString(R.string.remove_headset_and_starttest), text(R.id.tv));
        assertEquals(View.VISIBLE, mic.findViewById(R.id.start).getVisibility());
        phone.idleFor(4000);
        assertEquals("", text(R.id.testagain));
        phone.broadcast(PLUG, "state=0");
        phone.click("start");
        assertEquals("Recording ...", text(R.id.testagain));
    }

    /**
     * TEST_ITEM_11 reports an inserted headset and TEST_ITEM_14 a removed one; the record is
     * deleted first so that its absence after back-down alone proves only the release writes FAIL.
     */
    @Test
    public void headsetInAndOutReportThePlugToThePc() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_11");
        phone.broadcast(PLUG, "state=1");
        assertEquals("Earphone state:Insert\n", pc.read());
        assertEquals("TEST_HEADSET\nTEST_HEADSET:PASS\n", record());

        phone.broadcast(PLUG, "state=0");
        pc.tell("TEST_ITEM_14");
        assertEquals("Earphone state:Uninsert\n", pc.read());

        pc.tell("TEST_ITEM_11");
        RECORD.delete();
        phone.key("KEYCODE_BACK", "down");
        assertFalse("Back ends the test once, on its release", RECORD.exists());
        phone.key("KEYCODE_BACK", "up");
        assertEquals("TEST_HEADSET\nTEST_HEADSET:FAIL\n", record());
    }

    /**
     * The headset is sticky, so the loop screen sees it on creation; runUntil gives the exit up to
     * 20 s of real and phone time, and the last assert fails if FactoryAutoTest never comes back
     * on top.
     */
    @Test
    public void headsetLoopRunsUntilThePcEndsIt() throws Exception {
        startFactoryAutoTest();
        phone.broadcast(PLUG, "state=1");
        pc.tell("TEST_ITEM_12");
        assertTrue("a headset plugged before the screen opens starts the loop",
                ((HeadSetLoop_mmi) phone.top()).mIsCreatThread);
        pc.tell("EXIT_HEADSETLOOP");
        phone.runUntil(() -> phone.top() instanceof FactoryAutoTest);
        assertTrue(phone.top() instanceof FactoryAutoTest);
    }

    /**
     * Hook and volume-up leave the screen open; the third key, volume-down, ends it with result 1
     * once 200 ms have passed.
     */
    @Test
    public void headsetKeysPassOnceAllThreeAreReleased() throws Exception {
        HeadSetKey keys = phone.startScreen(HeadSetKey.class);
        phone.broadcast(PLUG, "state=1");
        phone.key("KEYCODE_HEADSETHOOK", null);
        phone.key("KEYCODE_VOLUME_UP", null);
        phone.idleFor(200);
        assertTrue("two of three keys", !keys.isFinishing());
        phone.key("KEYCODE_VOLUME_DOWN", null);
        phone.idleFor(200);
        assertEquals(1, shadowOf(keys).getResultCode());
    }

    /**
     * Without the FM app the screen shows CannotFindFM and the error button sends
     * TEST_ITEM_13:FAIL; once the component is installed, the item starts it as another app, and
     * after the RESULT broadcast and answerOtherApp(1) the PC receives the broadcast's result text
     * without a newline.
     */
    @Test
    public void fmItemRunsTheFmAppOrLetsTheOperatorJudge() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_13");
        assertEquals(phone.app.getString(R.string.CannotFindFM), text(R.id.info));
        phone.click("error_button");
        assertEquals("TEST_ITEM_13:FAIL", pc.read());

        phone.install("com.longcheer.fmradio/.FmMidTest");
        pc.tell("TEST_ITEM_13");
        assertEquals("com.longcheer.fmradio.FmMidTest", phone.otherApp().getComponent().getClassName());
        phone.broadcast(FactoryAutoTest.RESULT, "result=FM:101.7MHz");
        phone.answerOtherApp(1, new Intent());
        assertEquals("FM:101.7MHz", pc.read());
    }

    /**
     * With no product property set, the item writes NOTAVAILABLE within 200 ms.
     */
    @Test
    public void amplifierCalibrationIsNotAvailableOutsideItsProducts() throws Exception {
        startAutoTestItem("TEST_LOUDSPEAKERPACALIBRATION");
        phone.idleFor(200);
        assertEquals("TEST_LOUDSPEAKERPACALIBRATION\nTEST_LOUDSPEAKERPACALIBRATION:NOTAVAILABLE\n", record());
    }

    /**
     * With calibration passed, F0 850 passes and F0 1000 fails; "850 Hz" fails because it does not
     * parse, and the record is deleted first because the previous run already ended in FAIL; a
     * plugged headset shows remove_headset and fails even with values that passed. launch opens
     * each later run on top without starting AutoTest again.
     */
    @Test
    public void e7AmplifierPassesCalibrationAndTestWithinLimits() throws Exception {
        ShadowSystemProperties.override("sys.spcali.pass", "1");
        ShadowSystemProperties.override("sys.spcali.data", "Re = 7.05");
        ShadowSystemProperties.override("sys.spcali.test", "Re = 7.1, T = 30, F0 = 850, Q = 1.8");
        phone.startScreen(SmartPaE7Activity.class);
        phone.idleFor(6000);
        assertTrue(record(), record().endsWith("TEST_LOUDSPEAKERPACALIBRATION:PASS\n"));

        ShadowSystemProperties.override("sys.spcali.test", "Re = 7.1, T = 30, F0 = 1000, Q = 1.8");
        phone.launch(SmartPaE7Activity.class, new Intent());
        phone.idleFor(6000);
        assertTrue(record(), record().endsWith("TEST_LOUDSPEAKERPACALIBRATION:FAIL\n"));

        ShadowSystemProperties.override("sys.spcali.test", "Re = 7.1, T = 30, F0 = 850 Hz, Q = 1.8");
        RECORD.delete();
        phone.launch(SmartPaE7Activity.class, new Intent());
        phone.idleFor(6000);
        assertTrue("a value that does not parse fails", record().endsWith("TEST_LOUDSPEAKERPACALIBRATION:FAIL\n"));

        ShadowSystemProperties.override("sys.spcali.test", "Re = 7.1, T = 30, F0 = 850, Q = 1.8");
        phone.broadcast(PLUG, "state=1");
        phone.launch(SmartPaE7Activity.class, new Intent());
        phone.idleFor(6000);
        assertEquals(phone.app.getString(R.string.remove_headset), text(R.id.smartpa_result));
        assertTrue(record(), record().endsWith("TEST_LOUDSPEAKERPACALIBRATION:FAIL\n"));
    }

    /**
     * A test value of 0 lets the tone start within 2500 ms; pausing releases the player (state
     * END), and after resume the new test values lead to PASS, so the measurement runs again from
     * the start.
     */
    @Test
    public void e7AmplifierStopsItsToneWhenPausedAndStartsOverOnResume() throws Exception {
        ShadowSystemProperties.override("sys.spcali.pass", "1");
        ShadowSystemProperties.override("sys.spcali.test", "0");
        SmartPaE7Activity amplifier = phone.startScreen(SmartPaE7Activity.class);
        phone.idleFor(2500);
        MediaPlayer tone = ReflectionHelpers.getField(amplifier, "mPlayer");
        assertTrue("calibration passed and the tone plays", tone.isPlaying());
        phone.controllerOf(amplifier).pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
        phone.controllerOf(amplifier).resume();
        ShadowSystemProperties.override("sys.spcali.test", "Re = 7.1, T = 30, F0 = 850, Q = 1.8");
        phone.idleFor(6000);
        assertTrue(record(), record().endsWith("TEST_LOUDSPEAKERPACALIBRATION:PASS\n"));
    }

    /**
     * The sakura product selects SmartPaD1sActivity, which writes FAIL within 1000 ms here.
     */
    @Test
    public void d1sAmplifierFailsWithoutItsNodes() throws Exception {
        ShadowSystemProperties.override("ro.build.product", "sakura");
        assertTrue(startAutoTestItem("TEST_LOUDSPEAKERPACALIBRATION") instanceof SmartPaD1sActivity);
        phone.idleFor(1000);
        assertTrue(record(), record().endsWith("TEST_LOUDSPEAKERPACALIBRATION:FAIL\n"));
    }
}
