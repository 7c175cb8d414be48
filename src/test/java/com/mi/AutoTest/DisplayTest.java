/*
 * Runs the LCD, five-colour, touch-panel, key and LED test screens with simulated touches, key
 * presses and broadcasts, then checks the verdict each one records, sends to the PC or returns as
 * an activity result. Every Phone input idles the main looper afterwards, so an assertion can
 * follow it directly. The touch-panel tests share traceEverything to cover the whole pattern. The
 * LED test calls finishAll before it starts the item again.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemProperties;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

/** The display, touch-pattern, key and LED screens. */
public class DisplayTest extends PhoneTest {

    @Test
    public void lcdPassesUnmarkedAndReportsMarkedDefects() throws Exception {
        startAutoTestItem("TEST_LCD");
        // Three volume-down presses with no touch in between end the item with PASS.
        for (int i = 0; i < 3; i++) {
            phone.key("KEYCODE_VOLUME_DOWN", "down");
        }
        assertEquals("TEST_LCD\nTEST_LCD:PASS\n", record());

        // Broadcasting the item's action starts the LCD item again for the second run.
        phone.broadcast("action.mi.autotest.TEST_LCD");
        LCD lcd = (LCD) phone.top();
        // Each touch marks a point before a volume-down press. The record then lists the marked
        // points as "x,y;" pairs ahead of FAIL, and the result intent's "screen" extra carries the
        // same list.
        phone.touch(100, 200);
        phone.key("KEYCODE_VOLUME_DOWN", "down");
        phone.touch(150, 300);
        phone.key("KEYCODE_VOLUME_DOWN", "down");
        phone.key("KEYCODE_VOLUME_DOWN", "down");
        assertEquals("TEST_LCD\n100.0,200.0;150.0,300.0;\nTEST_LCD:FAIL\n", record());
        assertEquals("100.0,200.0;150.0,300.0;", shadowOf(lcd).getResultIntent().getStringExtra("screen"));
    }

    @Test
    public void fiveColourItemShowsTheColoursThenAsksTheOperator() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_3");
        Activity colours = phone.top();
        // runUntil sleeps 100 ms of real time and idles 100 ms of phone time on each round, for at
        // most 20 s, so the colours play until the OK button exists.
        phone.runUntil(() -> colours.findViewById(R.id.ok_button) != null);
        phone.click("ok_button");
        assertEquals("TEST_ITEM_3:PASS", pc.read());
    }

    @Test
    public void fiveColourScreenEndsAfterTheLastColourTap() {
        Lcd5Color colours = phone.startScreen(Lcd5Color.class);
        // After six taps on the preview the screen is finishing, with result code 0.
        for (int i = 0; i < 6; i++) {
            phone.click("lcd_preview");
        }
        assertTrue(colours.isFinishing());
        assertEquals(0, shadowOf(colours).getResultCode());
    }

    /** Strokes along both diagonals of the pattern, then across all of it every 10 px. */
    private void traceEverything() {
        // The content view's place in the window is the origin, and w and h are offsets to the
        // last pixel.
        View pattern = phone.top().findViewById(android.R.id.content);
        int[] at = new int[2];
        pattern.getLocationInWindow(at);
        int x = at[0];
        int y = at[1];
        int w = pattern.getWidth() - 1;
        int h = pattern.getHeight() - 1;
        phone.swipe(x, y, x + w, y + h);
        phone.swipe(x + w, y, x, y + h);
        // On a height of 800, h is 799, so rows 2, 12 … 792 give 80 strokes. The loop stops once
        // no screen is on top, because swipe dispatches to top() and would fail on null.
        for (int row = 2; row < h && phone.top() != null; row += 10) {
            phone.swipe(x, y + row, x + w, y + row);
        }
    }

    @Test
    public void touchPanelPassesATracedPatternAndFailsAnUnfinishedOne() throws Exception {
        startAutoTestItem("TEST_TOUCHPANEL");
        // After a single short stroke and 30 s of phone time, the record shows FAIL.
        phone.swipe(0, 2, 100, 2);
        phone.idleFor(30 * 1000);
        assertEquals("TEST_TOUCHPANEL\nTEST_TOUCHPANEL:FAIL\n", record());

        phone.broadcast("action.mi.autotest.TEST_TOUCHPANEL");
        traceEverything();
        phone.idleFor(500);
        assertEquals("TEST_TOUCHPANEL\nTEST_TOUCHPANEL:PASS\n", record());
    }

    @Test
    public void sakuraTouchPanelPassesATracedPattern() throws Exception {
        // With the product set to "sakura", the item opens TestTouchPanelSakura.
        ShadowSystemProperties.override("ro.build.product", "sakura");
        assertTrue(startAutoTestItem("TEST_TOUCHPANEL") instanceof TestTouchPanelSakura);
        traceEverything();
        phone.idleFor(500);
        assertEquals("TEST_TOUCHPANEL\nTEST_TOUCHPANEL:PASS\n", record());
    }

    @Test
    public void touchPanelItemAndGridPassATracedPattern() throws Exception {
        startFactoryAutoTest();
        pc.tell("TEST_ITEM_7");
        traceEverything();
        assertEquals("TEST_ITEM_7:PASS", pc.read());

        Touchpanel_grid grid = phone.startScreen(Touchpanel_grid.class);
        traceEverything();
        // A fully traced grid ends with result code 1 after one second.
        phone.idleFor(1000);
        assertEquals(1, shadowOf(grid).getResultCode());
    }

    @Test
    public void keysPassWhenEachIsPressedAndReleased() throws Exception {
        startAutoTestItem("TEST_KEY");
        // Pressing and releasing only volume-up and power, then waiting 1.5 s, fails the item.
        phone.key("KEYCODE_VOLUME_UP", null);
        phone.key("KEYCODE_POWER", null);
        phone.idleFor(1500);
        assertEquals("TEST_KEY\nvolumeDown_down;volumeDown_up;\nTEST_KEY:FAIL\n", record());

        phone.broadcast("action.mi.autotest.TEST_KEY");
        phone.key("KEYCODE_VOLUME_UP", null);
        phone.key("KEYCODE_POWER", null);
        // Once volume-down is added, all three keys have been pressed and released, and the item
        // passes.
        phone.key("KEYCODE_VOLUME_DOWN", null);
        assertEquals("TEST_KEY\nTEST_KEY:PASS\n", record());
    }

    @Test
    public void ledTurnsOnAndTheOperatorJudges() throws Exception {
        startAutoTestItem("TEST_LED");
        assertEquals("0", SystemProperties.get("sys.debug.led_on"));
        phone.idleFor(1000);
        phone.click("error_button");
        assertEquals("TEST_LED\nTEST_LED:FAIL\n", record());

        // finishAll closes every screen without handing results back, so the next start begins
        // with no screen open.
        phone.finishAll();
        // With the product set to "lime", the LED item reports NOTAVAILABLE.
        ShadowSystemProperties.override("ro.build.product", "lime");
        startAutoTestItem("TEST_LED");
        assertEquals("TEST_LED\nTEST_LED:NOTAVAILABLE\n", record());
    }
}
