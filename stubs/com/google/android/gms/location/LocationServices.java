/*
 * Stand-in for Google Play services' location API (see LocationRequest).
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return GeofencingClient.get(context);
    }
}
