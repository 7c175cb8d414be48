package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test on the phone: the app started as the PC tool starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    static final File RECORD = new File("/sdcard/autotestfile");
    protected Phone phone;
    protected Pc pc;

    @Before
    public void startPhone() {
        phone = new Phone();
        RECORD.delete();
    }

    @After
    public void stopPhone() throws Exception {
        if (pc != null) {
            pc.close();
        }
        phone.finishAll();
    }

    /** FactoryAutoTest with the PC connected to it. */
    protected void startFactoryAutoTest() throws Exception {
        phone.launch(FactoryAutoTest.class, new Intent());
        pc = new Pc(phone);
    }

    /** AutoTest in the tools' mode, then the broadcast of the item; returns the item's screen. */
    protected Activity startAutoTestItem(String item) {
        phone.startAutoTest();
        phone.broadcast("action.mi.autotest." + item);
        return phone.top();
    }

    /** The record the last screen saved with Util.saveTestResult. */
    protected static String record() throws Exception {
        return new String(Files.readAllBytes(RECORD.toPath()));
    }
}
