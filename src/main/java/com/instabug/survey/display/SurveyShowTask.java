package com.instabug.survey.display;

import android.app.Activity;
import android.content.Intent;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.utils.SurveyHelper;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

/**
 * Unlike AnnouncementShowTask, this task never sets the manager's showing flag. It records the
 * show event only when a target activity exists.
 */
class SurveyShowTask implements Runnable {

    final SurveyManager manager;
    final Survey survey;

    SurveyShowTask(SurveyManager surveyManager, Survey survey) {
        this.manager = surveyManager;
        this.survey = survey;
    }


    @Override
    public void run() {
        SurveyHelper.prepareForShowing();
        Activity targetActivity = InstabugInternalTrackingDelegate.getInstance().getTargetActivity();

        // if user is viewing an activity then we present survey dialog
        if (targetActivity != null) {

            // add event to know when it is shown
            if(survey.isOptInSurvey() && survey.getSurveyEvents() != null
                    && survey.getSurveyEvents().size() > 0 && !survey.isLastEventDismiss()){
                // opt-in survey with earlier events that wasn't last dismissed: clear its answers and start over
                survey.clearAnswers();
            }
            // Added after the opt-in check, so that check only sees events from earlier showings.
            survey.addShowEvent();


            Intent surveysIntent = new Intent(targetActivity, SurveyActivity.class);
            surveysIntent.putExtra("survey", survey);
            targetActivity.startActivity((surveysIntent));
        }
    }
}
