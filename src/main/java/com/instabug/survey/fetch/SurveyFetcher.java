package com.instabug.survey.fetch;

import android.os.Handler;
import android.os.Looper;

import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.fetch.model.Announcement;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the last fetched announcement and shows announcements on the main thread.
 */
public class SurveyFetcher {
    /**
     * Wait in milliseconds before CachedShowRunnable shows the cached announcement.
     */
    long delay;
    final AtomicReference<Announcement> cache = new AtomicReference<>();

    static void showAnnouncement(SurveyFetcher fetcher, Announcement announcement) {
        new Handler(Looper.getMainLooper()).post(new ShowAnnouncementRunnable(fetcher, announcement));
    }

    /**
     * Caches the first announcement of a response and shows it after its trigger delay, off the
     * main thread because DelayedShowRunnable sleeps.
     */
    static void handleResponse(SurveyFetcher fetcher, List<Announcement> announcements) {
        if (announcements.isEmpty()) {
            return;
        }
        fetcher.cache.set(announcements.get(0));
        new Thread(new DelayedShowRunnable(fetcher, announcements.get(0))).start();
    }

    static void handleError(SurveyFetcher fetcher, Throwable error) {
        InstabugSDKLogger.e(fetcher, error.getMessage(), error);
    }
}
