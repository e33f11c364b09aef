// Stand-in for Google Play services' ActivityTransitionRequest: the transitions to be told about.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class ActivityTransitionRequest {
    private final List<ActivityTransition> transitions;

    /**
     * Empty or duplicated lists pass here; the library's constructor throws.
     */
    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = new ArrayList<>(transitions);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActivityTransitionRequest && ((ActivityTransitionRequest) o).transitions.equals(transitions);
    }

    @Override
    public int hashCode() {
        return transitions.hashCode();
    }
}
