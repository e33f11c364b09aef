// Stand-in for the Instabug SDK's SurveyActivity: the screen a survey is shown on (extra "survey").
package com.instabug.survey.ui;

import android.app.Activity;
import android.os.Bundle;

import com.instabug.survey.models.Survey;

public class SurveyActivity extends Activity {
    private Survey survey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) getIntent().getSerializableExtra("survey");
    }
}
