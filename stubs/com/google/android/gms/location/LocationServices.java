// Stand-in for Google Play services' LocationServices: settings checks succeed; locations come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api();

    // Nothing here can be switched on by the user, so every settings check passes.
    public static final SettingsApi SettingsApi = (client, request) ->
            new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
