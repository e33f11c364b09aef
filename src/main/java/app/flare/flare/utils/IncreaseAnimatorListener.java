package app.flare.flare.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class IncreaseAnimatorListener extends AnimatorListenerAdapter {
    final RouteDrawer drawer;

    IncreaseAnimatorListener(RouteDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The full route is drawn: the grey dotted line shows under the solid one from now on.
        if (drawer.dashedPolyline != null) {
            drawer.dashedPolyline.setVisible(true);
        }
    }
}
