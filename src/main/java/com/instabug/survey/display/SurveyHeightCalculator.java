package com.instabug.survey.display;

import android.app.Activity;

import com.instabug.library.internal.device.InstabugDeviceProperties;
import com.instabug.library.util.DisplayUtils;
import com.instabug.library.util.OrientationUtils;
import com.instabug.survey.ui.SurveyLayoutType;

/**
 * This class is responsible for calculating the height for the
 * {@link com.instabug.survey.ui.SurveyActivity} layout given the height of the display
 */
public class SurveyHeightCalculator {

    /**
     * <p>
     * Method is responsible for the calculation of the height of the survey layout
     * depending on the height of the display and the {@link SurveyLayoutType} that represents
     * the type of the layout that should be shown
     * </p>
     * <p>
     * Primary layout height
     * <ol>
     * <li>Phones: The view's height is 52% of the display's height in portrait and 75% in landscape.</li>
     * <li>Tablets:The view's height is 45% of the display's height in portrait and 60% in landscape.</li>
     * </ol>
     * </p>
     * <p>
     * Secondary layout height
     * <ol>
     * <li>Phones: The view's height is 88% of the display's height in portrait and 95% in landscape.</li>
     * <li>Tablets:The view's height is 80% of the display's height.</li>
     * </ol>
     * </p>
     * <p>
     * Other layouts height
     * <ol>
     * <li>Phones: The view's height is 38% of the display's height in portrait and 45% in landscape.</li>
     * <li>Tablets:The view's height is 25% of the display's height in portrait and 40% in landscape.</li>
     * </ol>
     * </p>
     *
     * @param activity         Activity
     * @param surveyLayoutType Type of the survey's layout
     * @return The height of the survey's layout
     */
    public static int calculateHeight(Activity activity, SurveyLayoutType surveyLayoutType) {
        // The result is in pixels, because the display height is.
        int displayHeight = DisplayUtils.getDisplayHeightInPx(activity);
        // Every case below assigns a percentage, so this initial 0 never reaches the result.
        int percentage = 0;
        // A null layout type throws NullPointerException here.
        switch (surveyLayoutType) {
            case PRIMARY:
                if (InstabugDeviceProperties.isTablet(activity)) {
                    if (OrientationUtils.isInLandscape(activity)) {
                        percentage = 60;

                    } else {
                        percentage = 45;

                    }

                } else {

                    if (OrientationUtils.isInLandscape(activity)) {
                        percentage = 75;

                    } else {
                        percentage = 52;


                    }

                }

                break;

            case SECONDARY:
                // Tablets use 80% in both orientations for the secondary layout.
                if (InstabugDeviceProperties.isTablet(activity)) {
                    percentage = 80;
                } else {
                    if (OrientationUtils.isInLandscape(activity)) {
                        percentage = 95;

                    } else {
                        percentage = 88;


                    }
                }

                break;

            // Any other layout type uses the smallest shares. This branch checks orientation
            // before device type, but the values match the table above.
            default:
                if (OrientationUtils.isInLandscape(activity)) {

                    if (InstabugDeviceProperties.isTablet(activity)) {
                        percentage = 40;

                    } else {
                        percentage = 45;
                    }
                } else {

                    if (InstabugDeviceProperties.isTablet(activity)) {
                        percentage = 25;


                    } else {
                        percentage = 38;


                    }

                }

                break;
        }
        // Multiplying before dividing keeps the integer result meaningful. For example, 1920 px at
        // 52% gives 99840 / 100 = 998, with the fraction truncated. Dividing first would give 0.
        return displayHeight * percentage / 100;
    }

}
