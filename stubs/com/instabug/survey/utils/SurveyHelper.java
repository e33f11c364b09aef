// Stand-in for the Instabug SDK's SurveyHelper: readies the app before a survey or announcement shows.
package com.instabug.survey.utils;

public class SurveyHelper {
    public static void prepareForShowing() {
        // The SDK puts its own floating invocation UI away here; none of it exists in this build.
    }
}
