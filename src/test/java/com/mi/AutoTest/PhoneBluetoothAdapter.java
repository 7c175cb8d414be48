package com.mi.AutoTest;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * BluetoothAdapter as the phone has it: the adapter takes 100 ms to turn on or off, and then the
 * phone's Bluetooth service reports it with ACTION_STATE_CHANGED.
 */
@Implements(BluetoothAdapter.class)
public class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean enable() {
        return stateChanged(super.enable());
    }

    @Implementation
    @Override
    protected boolean disable() {
        return stateChanged(super.disable());
    }

    private boolean stateChanged(boolean done) {
        Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, getState());
        new Handler(Looper.getMainLooper()).postDelayed(() -> RuntimeEnvironment.getApplication().sendBroadcast(changed), 100);
        return done;
    }
}
