package app.flare.flare.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RouteAnimatorSetListener extends AnimatorListenerAdapter {
    final RouteDrawer drawer;

    RouteAnimatorSetListener(RouteDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once the route has grown and been trimmed, the trim repeats in its own set.
        drawer.trimAnimatorSet.start();
    }
}
