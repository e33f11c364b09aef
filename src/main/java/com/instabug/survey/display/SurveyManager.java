package com.instabug.survey.display;

import com.instabug.library.PresentationManager;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.fetch.model.Announcement;
import com.instabug.survey.models.Survey;

/**
 * Shows surveys and announcements on top of the current activity through the
 * {@link PresentationManager}.
 */
public class SurveyManager {

    /**
     * Created lazily on the first getInstance call. The public constructor still allows other
     * instances, each with its own showing flag.
     */
    private static SurveyManager instance = null;

    private boolean surveyShowing;

    public SurveyManager() {
    }

    /**
     * Singleton getInstance method
     *
     * @return SurveyManager instance
     */
    public static SurveyManager getInstance() {
        if (instance == null) {
            instance = new SurveyManager();
        }
        return instance;
    }

    /**
     * Returns whether a survey or an announcement is marked as showing
     *
     * @return the surveyShowing
     */
    boolean getSurveyShowing() {
        // An announcement's mark lapses once its screen is no longer the one in front.
        if (!(InstabugInternalTrackingDelegate.getInstance().getTargetActivity() instanceof AnnouncementActivity)) {
            surveyShowing = false;
        }
        return surveyShowing;
    }

    /**
     * Shows the given {@link Announcement}.
     *
     * @param announcement the announcement to show
     */
    public void showAnnouncement(Announcement announcement) {
        // Announcements skip the showing check that surveys get, so one can be queued while a
        // survey is marked as showing.
        PresentationManager.getInstance().show(new AnnouncementShowTask(this, announcement));
    }

    /**
     * Shows the given {@link Survey} unless one is already marked as showing.
     *
     * @param survey Survey object which should be shown
     */
    public void showSurvey(Survey survey) {
        // Checked only when the survey is queued. SurveyShowTask never sets the flag, and it
        // lapses unless an announcement screen is in front.
        if (getSurveyShowing()) {
            return;
        }

        PresentationManager.getInstance().show(new SurveyShowTask(this, survey));
    }

    /**
     * Setter for whether a survey or an announcement is marked as showing
     *
     * @param surveyShowing survey/announcement showing or not
     */
    public void setSurveyShowing(boolean surveyShowing) {
        this.surveyShowing = surveyShowing;
    }

}
