/*
 * Stand-in for Google Play services' location API (see LocationRequest): a circular geofence.
 */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Geofences here last until removed. */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        /**
         * Builds even when the request id, region, transition types or expiration were never set,
         * leaving nulls and zeros, where Play services throws IllegalArgumentException;
         * GeofencingEvent builds id-only geofences this way.
         */
        public Geofence build() {
            return new Circle(requestId, latitude, longitude, radius, transitionTypes);
        }
    }

    /** The geofence that the builder makes and the geofencing client watches. */
    final class Circle implements Geofence {
        final String requestId;
        final double latitude;
        final double longitude;
        final float radius;
        final int transitionTypes;

        Circle(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
