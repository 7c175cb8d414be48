package com.mi.AutoTest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** The PC tool's side of FactoryAutoTest's socket (127.0.0.1:10027). */
public class Pc implements AutoCloseable {
    private final Phone phone;
    private final Socket socket;

    public Pc(Phone phone) throws IOException, InterruptedException {
        this.phone = phone;
        Socket connected = null;
        for (int i = 0; connected == null; i++) {
            try {
                connected = new Socket(InetAddress.getLoopbackAddress(), 10027);
            } catch (ConnectException e) {
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket = connected;
        socket.setSoTimeout(50);
    }

    /** Sends one command and returns all the phone writes back until it falls quiet. */
    public String send(String command) throws IOException {
        socket.getOutputStream().write(command.getBytes("utf-8"));
        return read();
    }

    /** Sends a command that gets no reply at once, and lets the phone act on it. */
    public void tell(String command) throws IOException, InterruptedException {
        socket.getOutputStream().write(command.getBytes("utf-8"));
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        phone.idle();
    }

    /** What the phone has written since the last read, "" when nothing came within 2 s (phone time runs as it waits). */
    public String read() throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int quiet = 0; quiet < (reply.size() == 0 ? 40 : 3); ) {
            phone.idleFor(50);
            try {
                int n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                reply.write(buffer, 0, n);
                quiet = 0;
            } catch (SocketTimeoutException e) {
                quiet++;
            }
        }
        return reply.toString("utf-8");
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
