/*
 * Opens the main screen on a fresh install, with no preferences written, and checks four things
 * after 2000 ms of harness time. The app's MainApplication instance must be Robolectric's
 * application, Firebase must have a current user, the map must be ready, and the next activity
 * started must be OnboardingActivity. This is the first-start path that
 * TrackingSwitchTest.openMainScreen skips by setting first-start to false.
 */
package app.flare.flare.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.flare.flare.AppHarness;
import app.flare.flare.MainApplication;
import app.flare.server.FlareServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private FlareServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void freshInstallOpensSignedInWithMapAndHandsOverToOnboarding() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 2000 ms gives the anonymous startup work, such as signing in and preparing the map, time
        // to finish before the checks.
        AppHarness.run(2000);

        assertSame(RuntimeEnvironment.getApplication(), MainApplication.Companion.getInstance());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The map is checked through the activity's internal Kotlin getter, reached by its JVM
        // name.
        assertNotNull(activity.getGoogleMap$flare());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }
}
