// Stand-in for Google Play services' ActivityRecognitionClient: keeps the transition requests (no sensor reports here).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    private static final Map<PendingIntent, ActivityTransitionRequest> REQUESTS = new HashMap<>();

    ActivityRecognitionClient() {
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent intent) {
        synchronized (REQUESTS) {
            REQUESTS.put(intent, request);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent intent) {
        synchronized (REQUESTS) {
            REQUESTS.remove(intent);
        }
        return Tasks.forResult(null);
    }

    /** Test accessor (not in the real API): the kept requests by the PendingIntent they report to. */
    public static Map<PendingIntent, ActivityTransitionRequest> getTransitionRequests() {
        synchronized (REQUESTS) {
            return Collections.unmodifiableMap(new HashMap<>(REQUESTS));
        }
    }
}
