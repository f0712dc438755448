/*
 * Stand-in for Google Play services' location API (see LocationRequest): receives the fused updates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
