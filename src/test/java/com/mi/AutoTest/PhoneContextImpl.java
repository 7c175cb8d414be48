package com.mi.AutoTest;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * ContextImpl as the phone has it: registerReceiver returns the sticky broadcast that matches at
 * once, and the receiver gets it as a message on the main looper, after registerReceiver has
 * returned (Robolectric calls onReceive inside registerReceiver).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneContextImpl extends ShadowContextImpl {
    /** The phone's sticky broadcasts, by action. */
    static final Map<String, Intent> sticky = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void sendStickyBroadcast(Intent intent) {
        sticky.put(intent.getAction(), intent);
        sendBroadcast(intent);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        super.registerReceiver(receiver, filter);
        Intent first = null;
        for (Intent intent : sticky.values()) {
            if (filter.matchAction(intent.getAction())) {
                first = first == null ? intent : first;
                if (receiver != null) {
                    new Handler(Looper.getMainLooper()).post(() -> deliver(receiver, intent));
                }
            }
        }
        return first;
    }

    /** Hands the sticky broadcast to the receiver if it is still registered. */
    private void deliver(BroadcastReceiver receiver, Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver) {
                receiver.onReceive(wrapper.context, intent);
                return;
            }
        }
    }
}
