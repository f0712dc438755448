/*
 * Stand-in for Google Play services' location API (see LocationRequest): watches the GPS provider's
 * updates and, when a location falls inside a registered circle that it was outside of, sends that
 * geofence's PendingIntent with an enter event (read by GeofencingEvent.fromIntent).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Geofences are checked here against GPS fixes alone, on the main looper, and only entering is
 * reported, once per stay inside a circle; Play services uses its own mixed location sources and
 * can also report exit and dwell transitions.
 */
public class GeofencingClient {
    private static GeofencingClient instance;

    private final Context context;
    private final Map<String, Geofence.Circle> circles = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<>();
    private final Set<String> inside = new HashSet<>();
    private final LocationListener listener = this::onLocation;
    private boolean watching;

    private GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized GeofencingClient get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new GeofencingClient(context);
        return instance;
    }

    @SuppressLint("MissingPermission")
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.geofences) {
            Geofence.Circle circle = (Geofence.Circle) geofence;
            circles.put(circle.requestId, circle);
            intents.put(circle.requestId, pendingIntent);
            inside.remove(circle.requestId);
        }
        if (!watching) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            watching = true;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            circles.remove(id);
            intents.remove(id);
            inside.remove(id);
        }
        return Tasks.forResult(null);
    }

    private void onLocation(Location location) {
        Map<PendingIntent, List<String>> entered = new LinkedHashMap<>();
        for (Geofence.Circle circle : circles.values()) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), circle.latitude, circle.longitude, distance);
            if (distance[0] > circle.radius) {
                inside.remove(circle.requestId);
            } else if (inside.add(circle.requestId) && (circle.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                PendingIntent pendingIntent = intents.get(circle.requestId);
                if (!entered.containsKey(pendingIntent)) entered.put(pendingIntent, new ArrayList<>());
                entered.get(pendingIntent).add(circle.requestId);
            }
        }
        for (Map.Entry<PendingIntent, List<String>> event : entered.entrySet()) {
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, event.getValue().toArray(new String[0]));
            try {
                event.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException ignored) {
                // the app cancelled its intent: nobody to tell
            }
        }
    }
}
