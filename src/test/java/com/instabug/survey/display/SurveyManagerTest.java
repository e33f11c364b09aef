/*
 * Checks when SurveyManager starts the survey and announcement screens. With a screen in front,
 * each is started with its model as an extra. A survey is held back while the announcement screen
 * is in front. Nothing is started or counted when no screen is resumed. An opt-in survey shown
 * again loses its answers unless its last event was a dismiss. Screen tracking is initialised
 * before each test so that the manager can see which activity is in front.
 */
package com.instabug.survey.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;
import com.instabug.survey.fetch.model.Announcement;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyManagerTest {
    private final SurveyManager manager = new SurveyManager();

    @Before
    public void trackScreens() {
        InstabugInternalTrackingDelegate.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs pending main-thread work first, because the starts are posted there, and then returns
     * the next started intent, or null.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showSurveyAndShowAnnouncementStartTheirScreens() {
        Robolectric.buildActivity(Activity.class).setup();
        Survey survey = new Survey();
        manager.showSurvey(survey);
        Intent intent = nextStarted();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must be the very instance that was passed in.
        assertSame(survey, intent.getSerializableExtra("survey"));

        Announcement announcement = new Announcement();
        manager.showAnnouncement(announcement);
        intent = nextStarted();
        assertEquals(AnnouncementActivity.class.getName(), intent.getComponent().getClassName());
        assertSame(announcement, intent.getSerializableExtra("announcement"));
    }

    @Test
    public void surveyWaitsOnlyWhileAnnouncementScreenIsInFront() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        manager.showAnnouncement(new Announcement());
        ActivityController<AnnouncementActivity> shown =
                Robolectric.buildActivity(AnnouncementActivity.class, nextStarted()).setup();
        // While AnnouncementActivity is resumed, showSurvey starts nothing.
        manager.showSurvey(new Survey());
        assertNull(nextStarted());

        // Pausing the announcement screen and pausing then resuming the host puts a plain activity
        // back in front, after which a survey is started.
        shown.pause();
        host.pause().resume();
        manager.showSurvey(new Survey());
        assertEquals(SurveyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void nothingIsShownOrCountedWithNoScreenInFront() throws Exception {
        // With the only activity paused, neither show starts a screen, and the announcement's
        // "show_events" stays empty, so no show is counted.
        Robolectric.buildActivity(Activity.class).setup().pause();
        Announcement announcement = new Announcement();
        manager.showAnnouncement(announcement);
        manager.showSurvey(new Survey());
        assertNull(nextStarted());
        assertEquals(0, new JSONObject(announcement.toJson()).getJSONArray("show_events").length());
    }

    @Test
    public void optInSurveyShownAgainStartsOverUnlessLastDismissed() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        Survey again = new Survey();
        // Both surveys are opt-in with one answer each. One ends with a "submit" event and the
        // other with "dismiss". After both are shown, the submitted one has zero answers and the
        // dismissed one keeps its one answer.
        again.fromJson("{\"opt_in\":true,\"events\":[\"show\",\"submit\"],\"answers\":[\"yes\"]}");
        Survey dismissed = new Survey();
        dismissed.fromJson("{\"opt_in\":true,\"events\":[\"show\",\"dismiss\"],\"answers\":[\"yes\"]}");
        manager.showSurvey(again);
        manager.showSurvey(dismissed);
        // Runs any posted main-thread work so that it has finished before the answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new JSONObject(again.toJson()).getJSONArray("answers").length());
        assertEquals(1, new JSONObject(dismissed.toJson()).getJSONArray("answers").length());
    }
}
