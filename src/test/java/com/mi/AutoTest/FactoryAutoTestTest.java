package com.mi.AutoTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FactoryAutoTestTest {
    private ActivityController<FactoryAutoTest> controller;
    private Socket pc;

    @Before
    public void startAsThePhoneDoes() throws Exception {
        controller = Robolectric.buildActivity(FactoryAutoTest.class).setup();
        for (int i = 0; pc == null; i++) {
            try {
                pc = new Socket(InetAddress.getLoopbackAddress(), 10027);
            } catch (java.net.ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
        pc.setSoTimeout(100);
    }

    @After
    public void stop() throws Exception {
        pc.close();
        controller.pause().stop().destroy();
    }

    private String send(String command) throws Exception {
        pc.getOutputStream().write(command.getBytes("utf-8"));
        InputStream in = pc.getInputStream();
        byte[] buffer = new byte[1024];
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                int n = in.read(buffer);
                return new String(buffer, 0, n, "utf-8");
            } catch (SocketTimeoutException e) {
                // the reply is not written yet
            }
        }
        return null;
    }

    @Test
    public void unknownCommandIsAnsweredWithError() throws Exception {
        assertEquals("The CMD is Error!", send("HELLO_PHONE"));
    }
}
