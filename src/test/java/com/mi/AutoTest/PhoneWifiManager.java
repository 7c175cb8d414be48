package com.mi.AutoTest;

import android.content.Intent;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** WifiManager as the phone has it: turning Wi-Fi on or off sends the sticky WIFI_STATE_CHANGED with the new state. */
@Implements(WifiManager.class)
public class PhoneWifiManager extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        boolean changed = enabled != isWifiEnabled();
        boolean done = super.setWifiEnabled(enabled);
        if (changed) {
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState()));
        }
        return done;
    }
}
