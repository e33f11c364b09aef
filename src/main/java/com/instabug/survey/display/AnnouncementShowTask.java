package com.instabug.survey.display;

import android.app.Activity;
import android.content.Intent;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.utils.SurveyHelper;
import com.instabug.survey.fetch.model.Announcement;

/**
 * Task to show announcements
 */
class AnnouncementShowTask implements Runnable {

    final SurveyManager manager;
    final Announcement announcement;

    AnnouncementShowTask(SurveyManager surveyManager, Announcement announcement) {
        this.manager = surveyManager;
        this.announcement = announcement;
    }

    @Override
    public void run() {
        SurveyHelper.prepareForShowing();
        Activity targetActivity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();
        // if user is viewing an activity then we present announcements dialog
        if (targetActivity != null) {
            announcement.addShowEvent();
            // mark as showing so that no survey is shown while this announcement is presented
            manager.setSurveyShowing(true);

            // SurveyManager drops the mark once the announcement screen is no longer in front.
            Intent announcementIntent = new Intent(targetActivity, AnnouncementActivity.class);
            announcementIntent.putExtra("announcement", announcement);
            targetActivity.startActivity(announcementIntent);
        }
    }
}
