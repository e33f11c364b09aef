/*
 * Checks the sheet height that SurveyHeightCalculator returns for both layout types, on a normal
 * and a large screen, upright and turned on its side. Each case builds a fresh activity under the
 * given resource qualifiers.
 */
package com.instabug.survey.display;

import static com.instabug.survey.ui.SurveyLayoutType.PRIMARY;
import static com.instabug.survey.ui.SurveyLayoutType.SECONDARY;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.instabug.survey.ui.SurveyLayoutType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyHeightCalculatorTest {

    /**
     * The qualifiers are set before the activity is built, so its display takes that size, density
     * and orientation.
     */
    private static int height(String qualifiers, SurveyLayoutType type) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return SurveyHeightCalculator.calculateHeight(Robolectric.setupActivity(Activity.class), type);
    }

    @Test
    public void sheetHeightFollowsLayoutTypeDeviceAndOrientation() {
        // Display heights in px (mdpi): 1000 upright, 400 on its side.
        String phone = "w400dp-h1000dp-normal-port-mdpi", phoneLand = "w1000dp-h400dp-normal-land-mdpi";
        String tablet = "w400dp-h1000dp-large-port-mdpi", tabletLand = "w1000dp-h400dp-large-land-mdpi";
        // As fractions of display height: PRIMARY on a phone is 520/1000 = 0.52 upright and
        // 300/400 = 0.75 on its side, and on a tablet 0.45 and 0.6. SECONDARY on a phone is 0.88
        // and 0.95, and on a tablet 0.8 both ways.
        assertEquals(520, height(phone, PRIMARY));
        assertEquals(300, height(phoneLand, PRIMARY));
        assertEquals(450, height(tablet, PRIMARY));
        assertEquals(240, height(tabletLand, PRIMARY));
        assertEquals(880, height(phone, SECONDARY));
        assertEquals(380, height(phoneLand, SECONDARY));
        assertEquals(800, height(tablet, SECONDARY));
        assertEquals(320, height(tabletLand, SECONDARY));
    }
}
