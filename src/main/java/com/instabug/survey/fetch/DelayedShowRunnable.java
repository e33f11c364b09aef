/*
 * Waits the delay given in one announcement's trigger conditions on whatever thread runs it, then
 * shows that announcement through SurveyFetcher.showAnnouncement.
 */
package com.instabug.survey.fetch;

import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.survey.fetch.model.Announcement;

class DelayedShowRunnable implements Runnable {

    final SurveyFetcher fetcher;
    final Announcement announcement;

    DelayedShowRunnable(SurveyFetcher fetcher, Announcement announcement) {
        this.fetcher = fetcher;
        this.announcement = announcement;
    }

    @Override
    public void run() {
        try {
            // The trigger delay is scaled by 1000 for Thread.sleep, so a delay of 5 sleeps 5000
            // ms. An interrupt skips the show and is only logged.
            Thread.sleep(announcement.getConditions().getTrigger().getDelay() * 1000);
            SurveyFetcher.showAnnouncement(fetcher, announcement);
        } catch (InterruptedException e) {
            InstabugSDKLogger.e(fetcher, e.getMessage(), e);
        }
    }
}
