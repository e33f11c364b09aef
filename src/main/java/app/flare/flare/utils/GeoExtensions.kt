/*
 * Converts coordinates between the Maps LatLng, Mapbox Point and Android Location types;
 * Point.fromLngLat takes longitude first, so those conversions swap the order of the pair.
 */
package app.flare.flare.utils

import android.location.Location
import com.mapbox.geojson.Point
import com.google.android.gms.maps.model.LatLng

fun Point.toLatLng(): LatLng {
    return LatLng(latitude(), longitude())
}

fun LatLng.toPoint(): Point {
    return Point.fromLngLat(longitude, latitude)
}

fun Location.toLatLng(): LatLng {
    return LatLng(latitude, longitude)
}

fun Location.toPoint(): Point {
    return Point.fromLngLat(longitude, latitude)
}

fun LatLng.toLocation(): Location {
    val start = Location("")
    start.latitude = this.latitude
    start.longitude = this.longitude

    return start
}
