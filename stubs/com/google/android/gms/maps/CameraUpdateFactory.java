// Stand-in for Google Play services maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height) -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    // Centres the bounds and, once the map view has a size, zooms so they fit inside it less the padding;
    // a map view without a size keeps the zoom.
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Unlike this, the real update throws IllegalStateException when the map view has not been
        // laid out yet.
        return new CameraUpdate((current, width, height) -> {
            float zoom = current.zoom;
            if (width > 2 * padding && height > 2 * padding) {
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double lngFraction = (lngSpan < 0 ? lngSpan + 360 : lngSpan) / 360;
                double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                double zoomX = lngFraction == 0 ? 21 : log2((width - 2 * padding) / 256.0 / lngFraction);
                double zoomY = latFraction == 0 ? 21 : log2((height - 2 * padding) / 256.0 / latFraction);
                zoom = (float) Math.min(21, Math.min(zoomX, zoomY));
            }
            return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
        });
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
