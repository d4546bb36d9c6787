// Stand-in for Google Play services' LocationServices: the fused location API is handed on to the
// platform's android.location.LocationManager, so the positions come from the platform providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocationApi();

    /**
     * Requests updates from the platform providers that fit the priority: GPS and network for high
     * accuracy, else network. One listener has at most one request: a new request for it replaces the
     * old one. Updates stop after numUpdates fixes, and are dropped (and the request removed) once the
     * client is disconnected.
     */
    private static final class PlatformFusedLocationApi implements FusedLocationProviderApi {

        private final Map<LocationListener, PlatformListener> active = new WeakHashMap<LocationListener, PlatformListener>();

        /**
         * No connected check here, unlike the library, which throws IllegalStateException when the
         * client has not connected yet.
         */
        @Override
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            PlatformListener old = active.remove(listener);
            if (old != null) {
                old.stop();
            }
            List<String> providers = providersFor(manager, request.priority);
            if (providers.isEmpty()) {
                return;
            }
            PlatformListener platformListener = new PlatformListener(manager, client, request, listener);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            // Each provider feeds the same listener, so with high accuracy GPS and network fixes
            // arrive separately, unlike the library's single fused stream.
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, request.interval, 0f, platformListener, looper);
            }
            active.put(listener, platformListener);
        }

        private synchronized void finished(LocationListener listener, PlatformListener platformListener) {
            if (active.get(listener) == platformListener) {
                active.remove(listener);
            }
        }

        private static List<String> providersFor(LocationManager manager, int priority) {
            List<String> wanted = new ArrayList<String>();
            if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                wanted.add(LocationManager.GPS_PROVIDER);
            }
            wanted.add(LocationManager.NETWORK_PROVIDER);
            wanted.retainAll(manager.getAllProviders());
            return wanted;
        }

        /** Forwards platform fixes to the app's listener while the request lasts. */
        private final class PlatformListener implements android.location.LocationListener {
            private final LocationManager manager;
            private final GoogleApiClient client;
            private final long fastestInterval;
            private final LocationListener target;
            private int remaining;
            private long lastDelivered = -1L;
            private boolean stopped;

            PlatformListener(LocationManager manager, GoogleApiClient client, LocationRequest request, LocationListener target) {
                this.manager = manager;
                this.client = client;
                this.fastestInterval = request.fastestInterval;
                this.remaining = request.numUpdates;
                this.target = target;
            }

            void stop() {
                stopped = true;
                manager.removeUpdates(this);
            }

            @Override
            public void onLocationChanged(Location location) {
                if (stopped) {
                    return;
                }
                // Disconnecting removes nothing at once, unlike the library; the platform request
                // stays registered until its next fix arrives here.
                if (!client.isConnected()) {
                    stop();
                    finished(target, this);
                    return;
                }
                long now = android.os.SystemClock.elapsedRealtime();
                if (lastDelivered >= 0 && now - lastDelivered < fastestInterval) {
                    return;
                }
                lastDelivered = now;
                remaining--;
                if (remaining <= 0) {
                    stop();
                    finished(target, this);
                }
                target.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }
    }
}
