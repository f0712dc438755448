/*
 * Builds the Play services geofencing objects: getGeofence makes one circular, never-expiring
 * fence, getGeofencingRequest wraps a single fence, and getPendingIntent gives the broadcast that
 * location services fire on a transition. The PendingIntent is created once per helper and then
 * reused, so every request made through one helper names the same intent. getErrorString turns a
 * failure from those calls into a message.
 */
package com.jaldatia.ndlourdes.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

/**
 * Builds the geofences of the offline zones and the PendingIntent that wakes
 * GeofenceBroadcastReceiver when one is entered.
 */
public class GeofenceHelper extends ContextWrapper {
    private PendingIntent pendingIntent;

    public GeofenceHelper(Context base) {
        super(base);
    }

    public GeofencingRequest getGeofencingRequest(Geofence geofence) {
        // INITIAL_TRIGGER_ENTER makes a fence fire at once if the device is already inside it when
        // the fence is added.
        return new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();
    }

    /**
     * lat and lng are in degrees and radius in metres; with NEVER_EXPIRE the fence stays
     * registered until it is removed.
     */
    public Geofence getGeofence(String ID, double lat, double lng, float radius, int transitionTypes) {
        return new Geofence.Builder()
                .setCircularRegion(lat, lng, radius)
                .setRequestId(ID)
                .setTransitionTypes(transitionTypes)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    public PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        // Location services fill the event into the intent, so it must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // With FLAG_UPDATE_CURRENT, a PendingIntent already matching this request code and intent
        // is reused with its extras replaced.
        pendingIntent = PendingIntent.getBroadcast(this, 2607, intent, flags);
        return pendingIntent;
    }

    public String getErrorString(Exception e) {
        // Play services failures carry a status code, reported with the message; any other
        // exception gives its localized message.
        if (e instanceof ApiException) {
            return "Geofencing error " + ((ApiException) e).getStatusCode() + ": " + e.getMessage();
        }
        return e.getLocalizedMessage();
    }
}
