package com.mi.AutoTest;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * LocationManager as the phone has it up to API 30: the satellites of a simulated GNSS status
 * also reach the GpsStatus listeners and getGpsStatus, which Robolectric's shadow leaves empty.
 */
@Implements(LocationManager.class)
public class PhoneLocationManager extends ShadowLocationManager {
    private GnssStatus lastStatus;

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        lastStatus = status;
        super.simulateGnssStatus(status);
        for (GpsStatus.Listener listener : getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (lastStatus == null) {
            return ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
        }
        return ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
                ClassParameter.from(GnssStatus.class, lastStatus), ClassParameter.from(int.class, 0));
    }
}
