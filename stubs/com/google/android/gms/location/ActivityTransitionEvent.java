// Stand-in for Google Play services' ActivityTransitionEvent: one reported transition.
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Serializable in this stub; the library's event is Parcelable instead.
 */
public final class ActivityTransitionEvent implements Serializable {
    private final int activityType;
    private final int transitionType;
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
