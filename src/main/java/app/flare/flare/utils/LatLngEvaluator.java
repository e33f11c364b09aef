/*
 * Interpolates between two map coordinates for animators, treating latitude and longitude
 * separately and linearly.
 */
package app.flare.flare.utils;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class LatLngEvaluator implements TypeEvaluator<LatLng> {
    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        // For example, (0, 0) to (10, 20) at fraction 0.25 gives (2.5, 5).
        double lat = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction;
        double lng = startValue.longitude + (endValue.longitude - startValue.longitude) * fraction;
        return new LatLng(lat, lng);
    }
}
