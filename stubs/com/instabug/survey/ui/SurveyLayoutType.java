// Stand-in for the Instabug SDK's SurveyLayoutType: which survey sheet layout is shown.
package com.instabug.survey.ui;

public enum SurveyLayoutType {
    PRIMARY,
    SECONDARY
}
