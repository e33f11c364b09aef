// Stand-in for Google Play services' LocationServices: settings checks read the device's GPS provider; locations come from Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api();

    // A high-accuracy request needs the device's GPS provider on. While it is off, the status carries the
    // resolution: the device's location settings screen, where the user can turn it on.
    public static final SettingsApi SettingsApi = (client, request) -> {
        boolean needsGps = false;
        for (LocationRequest r : request.requests) needsGps |= r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!needsGps || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
        }
        PendingIntent settings = PendingIntent.getActivity(client.getContext(), 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, settings)));
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
