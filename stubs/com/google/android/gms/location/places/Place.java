// Stand-in for Google Play services' Place: one entry of the place list shipped in stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    // Filled by Gson from stubs/places.json.
    String id;
    String name;
    String address;
    String country;
    double lat;
    double lng;

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
