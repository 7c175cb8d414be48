package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        factoryAutoTest.finish();
        phone.idle();
    }

    @Test
    public void unknownCommandIsAnsweredWithError() throws Exception {
        assertEquals("The CMD is Error!", pc.send("HELLO_PHONE"));
    }
}
