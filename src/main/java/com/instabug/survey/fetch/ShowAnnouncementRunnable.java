/*
 * Wraps one announcement as a Runnable, which SurveyFetcher.showAnnouncement posts to the main
 * looper. run passes the announcement to the SurveyManager singleton.
 */
package com.instabug.survey.fetch;

import com.instabug.survey.display.SurveyManager;
import com.instabug.survey.fetch.model.Announcement;

/**
 * Shows the announcement right away through SurveyManager, with no wait.
 */
class ShowAnnouncementRunnable implements Runnable {
    final SurveyFetcher fetcher;
    final Announcement announcement;

    ShowAnnouncementRunnable(SurveyFetcher fetcher, Announcement announcement) {
        this.fetcher = fetcher;
        this.announcement = announcement;
    }

    @Override
    public void run() {
        SurveyManager.getInstance().showAnnouncement(announcement);
    }
}
