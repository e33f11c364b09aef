// Stand-in for the Appsee analytics SDK: keeps the session state, user id and recorded events.
package com.appsee;

import java.util.ArrayList;
import java.util.List;

public final class Appsee {
    private static boolean started;
    private static boolean optOut;
    private static String userId;
    private static final List<String> events = new ArrayList<>();

    private Appsee() {
    }

    public static synchronized void start() {
        started = true;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setOptOutStatus(boolean isOptOut) {
        optOut = isOptOut;
    }

    /** Recorded only inside a started session that the user has not opted out of. */
    public static synchronized void addEvent(String eventName) {
        if (started && !optOut) {
            events.add(eventName);
        }
    }

    /** Not in Appsee's API (events go to its server): the events recorded so far, for tests. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /** Not in Appsee's API: the user id last set, for tests. */
    public static synchronized String getUserId() {
        return userId;
    }
}
