package com.instabug.survey.fetch;

import com.instabug.survey.display.SurveyManager;
import com.instabug.survey.fetch.model.Announcement;

/**
 * Shows the survey right away through SurveyManager, with no wait.
 */
class ShowSurveyRunnable implements Runnable {
    final SurveyFetcher fetcher;
    final Announcement survey;

    ShowSurveyRunnable(SurveyFetcher fetcher, Announcement survey) {
        this.fetcher = fetcher;
        this.survey = survey;
    }

    @Override
    public void run() {
        SurveyManager.getInstance().showAnnouncement(survey);
    }
}
