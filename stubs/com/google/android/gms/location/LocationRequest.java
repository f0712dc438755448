/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), which needs the
 * Play services app on a device. Only the members the app calls; updates come from Android's
 * LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long fastestInterval = 600000;

    /** The GPS provider is the only one here, so every request is of high accuracy. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** Fixes are passed on as often as the fastest interval allows. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }
}
