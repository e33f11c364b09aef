/*
 * Waits the fetcher's delay, which Thread.sleep takes as milliseconds, then shows the announcement
 * held in the fetcher's cache through SurveyFetcher.showAnnouncement if the cache holds one.
 */
package com.instabug.survey.fetch;

import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.fetch.model.Announcement;

class CachedShowRunnable implements Runnable {

    final SurveyFetcher fetcher;

    CachedShowRunnable(SurveyFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the sleep skips the show and is only logged.
            Thread.sleep(fetcher.delay);
            Announcement announcement = fetcher.cache.get();
            if (announcement != null) {
                SurveyFetcher.showAnnouncement(fetcher, announcement);
            }
        } catch (InterruptedException e) {
            InstabugSDKLogger.e(fetcher, e.getMessage(), e);
        }
    }
}
