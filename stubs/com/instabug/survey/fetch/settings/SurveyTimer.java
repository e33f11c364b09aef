// Stand-in for the Instabug SDK's SurveyTimer: remembers when surveys were last fetched.
package com.instabug.survey.fetch.settings;

public class SurveyTimer {
    private static SurveyTimer instance;

    private long lastFetchTime;

    public static synchronized SurveyTimer getInstance() {
        if (instance == null) {
            instance = new SurveyTimer();
        }
        return instance;
    }

    public synchronized void setLastFetchTime(long time) {
        lastFetchTime = time;
    }

    /** The time last set (no src caller; for tests). */
    public synchronized long getLastFetchTime() {
        return lastFetchTime;
    }
}
