package app.flare.flare.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class TrimAnimatorSetListener extends AnimatorListenerAdapter {
    final RouteDrawer drawer;

    TrimAnimatorSetListener(RouteDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Loops until clearRoute or the next showRoute removes this listener.
        drawer.trimAnimatorSet.start();
    }
}
