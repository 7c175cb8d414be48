package com.mi.AutoTest;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * AudioManager as the phone has it: setParameters takes "key=value" pairs with or without the
 * trailing ';' that Robolectric's shadow demands.
 */
@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
