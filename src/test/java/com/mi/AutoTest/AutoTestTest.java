/*
 * Drives AutoTest with action.mi.autotest broadcasts. It checks the record text, the broadcasts
 * AutoTest sends, the files it deletes and the services started on boot.
 */
package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** AutoTest as the PC drives it by broadcasts, and the boot services. */
public class AutoTestTest extends PhoneTest {

    @Test
    public void finishesQuietlyWithoutTheToolsTestmode() {
        // Launched without the tools test mode, AutoTest finishes and no activity stays on top.
        phone.launch(AutoTest.class, new Intent());
        assertNull(phone.top());
    }

    @Test
    public void startsBroadcastItemsAndRunsItsOwnActions() throws Exception {
        assertTrue(startAutoTestItem("TEST_KEY") instanceof Keyboard);
        phone.top().finish();
        phone.idle();

        // TEST_BATCON is handled without a screen and reported NOTAVAILABLE.
        phone.broadcast("action.mi.autotest.TEST_BATCON");
        assertEquals("TEST_BATCON\nTEST_BATCON:NOTAVAILABLE\n", record());
        // Code 6484 passes and is forwarded as an android_secret_code URI broadcast; code 1234
        // fails.
        phone.broadcast("action.mi.autotest.DIAG_TRIGGERLOG", "trigger_log_code=6484");
        assertEquals("DIAG_TRIGGERLOG\nDIAG_TRIGGERLOG:PASS\n", record());
        List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
        assertEquals("android_secret_code://6484", sent.get(sent.size() - 1).getDataString());
        phone.broadcast("action.mi.autotest.DIAG_TRIGGERLOG", "trigger_log_code=1234");
        assertEquals("DIAG_TRIGGERLOG\nDIAG_TRIGGERLOG:FAIL\n", record());

        File maintenanceRecord = new File("/data/local/maintenance_mode/autotestfile");
        maintenanceRecord.getParentFile().mkdirs();
        maintenanceRecord.createNewFile();
        // DELETE_AUTOTESTFILE removes the maintenance-mode record file.
        phone.broadcast("action.mi.autotest.DELETE_AUTOTESTFILE");
        assertFalse(maintenanceRecord.exists());

        phone.broadcast("action.mi.autotest.TEST_QUIT");
        assertNull(phone.top());
    }

    @Test
    public void bootStartsBothRecordServices() {
        phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Order matters here: the reboot service starts first. The getClass check makes the second
        // service exactly AbnormalPowerOffService, not a subclass.
        assertEquals(2, phone.services.size());
        assertTrue(phone.services.get(0) instanceof AbnormalRebootService);
        assertEquals(AbnormalPowerOffService.class, phone.services.get(1).getClass());
    }
}
