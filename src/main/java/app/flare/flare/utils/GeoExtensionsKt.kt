package app.flare.flare.utils

import android.location.Location
import b.b.a.m
import com.google.android.gms.maps.model.LatLng

fun m.toLatLng(): LatLng {
    return LatLng(c(), d())
}

fun LatLng.toPoint(): m {
    return m.a(b, a)
}

fun Location.toLatLng(): LatLng {
    return LatLng(latitude, longitude)
}

fun Location.toPoint(): m {
    // Longitude is passed before latitude, the reverse of LatLng's order.
    return m.a(longitude, latitude)
}

fun LatLng.toLocation(): Location {
    // The provider name is empty; only the coordinates are set.
    val start = Location("")
    start.latitude = this.a
    start.longitude = this.b

    return start
}
