/*
 * Checks SurveyFetcher through FetchCallback and CachedShowRunnable. A response with one
 * announcement caches it and starts the announcement screen with that same instance, and the
 * cached one can be shown again on demand. Responses without an announcement leave the cache
 * empty, so nothing is shown. A host activity is resumed before each test so that there is a
 * screen to show over.
 */
package com.instabug.survey.fetch;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.instabug.library.tracking.InstabugInternalTrackingDelegate;
import com.instabug.survey.fetch.model.Announcement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyFetcherTest {
    private final SurveyFetcher fetcher = new SurveyFetcher();

    @Before
    public void showHost() {
        InstabugInternalTrackingDelegate.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
    }

    /** Runs main-thread work until a screen is started or the time is up. */
    private static Intent awaitStarted(long millis) throws InterruptedException {
        // The do loop checks the deadline only after its first try, so even a wait of 0 looks
        // once. Between tries it sleeps 20 ms of wall time.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void fetchedAnnouncementIsShownAfterItsDelayAndCachedOneOnDemand() throws Exception {
        // The announcement's trigger delay is 0, but the screen may still start after the callback
        // returns, so the wait allows up to 5 s.
        new FetchCallback(fetcher).onSucceeded(new JSONObject(
                "{\"announcements\":[{\"target\":{\"trigger\":{\"delay\":0}}}]}"));
        Announcement fetched = fetcher.cache.get();
        assertSame(fetched, awaitStarted(5000).getSerializableExtra("announcement"));

        // Showing from the cache must start the screen by the time run returns and main-thread
        // work is idled, because awaitStarted(0) checks only once.
        new CachedShowRunnable(fetcher).run();
        assertSame(fetched, awaitStarted(0).getSerializableExtra("announcement"));
    }

    @Test
    public void badResponseOrEmptyCacheShowsNothing() throws Exception {
        // A response carrying only "surveys" and one with an empty "announcements" array both
        // leave the cache null. Running the cached show afterwards then starts nothing within 200
        // ms.
        new FetchCallback(fetcher).onSucceeded(new JSONObject("{\"surveys\":[]}"));
        new FetchCallback(fetcher).onSucceeded(new JSONObject("{\"announcements\":[]}"));
        new CachedShowRunnable(fetcher).run();
        assertNull(fetcher.cache.get());
        assertNull(awaitStarted(200));
    }
}
