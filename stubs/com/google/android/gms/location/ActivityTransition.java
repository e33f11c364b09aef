// Stand-in for Google Play services' ActivityTransition: an activity type and whether it is entered or left.
package com.google.android.gms.location;

/**
 * Unlike the Play services ActivityTransition, this stub has no getActivityType, getTransitionType
 * or ACTIVITY_TRANSITION_EXIT.
 */
public final class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;

    private final int activityType;
    private final int transitionType;

    ActivityTransition(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActivityTransition && ((ActivityTransition) o).activityType == activityType
                && ((ActivityTransition) o).transitionType == transitionType;
    }

    @Override
    public int hashCode() {
        return activityType * 31 + transitionType;
    }

    public static final class Builder {
        private int activityType = -1;
        private int transitionType = -1;

        public Builder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        public ActivityTransition build() {
            if (activityType == -1 || transitionType == -1) {
                throw new IllegalStateException("Activity type and transition type must be set.");
            }
            return new ActivityTransition(activityType, transitionType);
        }
    }
}
