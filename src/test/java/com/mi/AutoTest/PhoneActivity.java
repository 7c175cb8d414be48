package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Activity as the phone has it: its result is the one it holds when it first calls finish(); a
 * later setResult changes nothing.
 */
@Implements(Activity.class)
public class PhoneActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void setResult(int resultCode, Intent data) {
        if (!isFinishing()) {
            super.setResult(resultCode, data);
        }
    }

    @Implementation
    @Override
    protected void setResult(int resultCode) {
        if (!isFinishing()) {
            super.setResult(resultCode);
        }
    }
}
