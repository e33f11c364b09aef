/*
 * Trims the solid route line on each frame of the trim animation by dropping a leading fraction of
 * the dashed line's points.
 */
package app.flare.flare.utils;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class RouteTrimUpdater implements ValueAnimator.AnimatorUpdateListener {
    final RouteDrawer drawer;

    RouteTrimUpdater(RouteDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (drawer.dashedPolyline != null) {
            List<LatLng> points = drawer.dashedPolyline.getPoints();

            int now = (Integer) animation.getAnimatedValue();

            // For 50 points and an animated value of 150, index is (int)(50 × 0.15) = 7, so the
            // solid line shows points 7 to 49.
            int index = (int) (points.size() * ((now / 1000.0f)));
            points.subList(0, index).clear();

            drawer.solidPolyline.setPoints(points);
        }
    }
}
