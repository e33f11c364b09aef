// Stand-in for Google Play services' FusedLocationProviderClient: reads GPS fixes from Android's LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    // Keyed by the LocationCallback or PendingIntent, process-wide like the real service, so that any
    // client can remove what another one requested.
    private static final Map<Object, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
            }
            // Only the GPS provider's last fix is returned, or null when it has none, while Play
            // services' fused provider draws on every location source.
            return Tasks.forResult(manager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        return request(request, callback,
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))),
                looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent intent) {
        return request(request, intent, location -> {
            Intent fill = new Intent();
            fill.putExtra(LocationResult.EXTRA_LOCATION_RESULT, LocationResult.create(Collections.singletonList(location)));
            try {
                intent.send(context, 0, fill);
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(intent);
            }
        }, Looper.getMainLooper());
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return remove(callback);
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        return remove(intent);
    }

    private Task<Void> request(LocationRequest request, Object key, LocationListener listener, Looper looper) {
        try {
            // Play services refuses apps without a location permission.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
            }
            remove(key);
            // Only GPS is asked, at the fastest interval and with no distance threshold; priority,
            // interval and max wait time are ignored here, unlike Play services, which uses them
            // to choose sources and batch fixes.
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, listener, looper);
            synchronized (LISTENERS) {
                LISTENERS.put(key, listener);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private Task<Void> remove(Object key) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(key);
        }
        if (listener != null) {
            manager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
