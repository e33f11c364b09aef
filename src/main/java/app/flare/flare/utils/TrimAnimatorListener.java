package app.flare.flare.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TrimAnimatorListener extends AnimatorListenerAdapter {
    final RouteDrawer drawer;

    TrimAnimatorListener(RouteDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Each trim pass ends with the solid line back on the whole route.
        if (drawer.dashedPolyline != null) {
            drawer.solidPolyline.setPoints(drawer.dashedPolyline.getPoints());
        }
    }
}
