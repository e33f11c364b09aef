// Stand-in for Google Play services' ActivityTransitionResult: the transition events carried in an intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityTransitionResult implements Serializable {
    // Extra under which the result travels; a test that fakes a report puts the result there.
    public static final String EXTRA_KEY = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final ArrayList<ActivityTransitionEvent> events;

    public ActivityTransitionResult(List<ActivityTransitionEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return Collections.unmodifiableList(events);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityTransitionResult) intent.getSerializableExtra(EXTRA_KEY) : null;
    }
}
