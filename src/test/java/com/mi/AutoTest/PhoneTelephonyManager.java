package com.mi.AutoTest;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** TelephonyManager as the phone has it: a slot has a card when its SIM state says so. */
@Implements(TelephonyManager.class)
public class PhoneTelephonyManager extends ShadowTelephonyManager {

    @Implementation
    protected boolean hasIccCard(int slotIndex) {
        int state = getSimState(slotIndex);
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
