/*
 * Runs MainActivity and its helpers in Robolectric against a local server that is started fresh
 * for each test, with "first-start" stored as false beforehand. The first test finds the
 * PendingIntent the main screen registered for activity transitions and replays transitions
 * through it. It checks that only entering a vehicle posts a notification, that the notification
 * is titled from remote config and opens MainActivity, and that a second vehicle entry posts
 * nothing. The second test turns GPS off and follows the cancelled settings request into
 * NoInternetActivity. It checks that the retry asks again, then turns GPS on and checks that the
 * screen finishes with RESULT_OK and that MainActivity builds a new GoogleApiClient.
 */
package app.flare.flare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.mainactivity.MainActivity;
import app.flare.server.FlareServer;

@RunWith(RobolectricTestRunner.class)
public class TransitionsAndGpsTest {

    private FlareServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        // commit() writes synchronously, so the value is stored before any activity in the test
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first-start", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Play services reports one transition through the PendingIntent the app registered; Android starts the service. */
    private void report(PendingIntent registered, int activityType, int startId) throws Exception {
        while (shadowOf(app).getNextStartedService() != null) ;
        // Once services left from earlier steps are drained above, the event built here is an
        // ENTER of the given type at time 0. It is wrapped in a result under the key the
        // transitions API reads.
        ActivityTransitionEvent event = new ActivityTransitionEvent(activityType, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0L);
        registered.send(app, 0, new Intent().putExtra(ActivityTransitionResult.EXTRA_KEY,
                new ActivityTransitionResult(Collections.singletonList(event))));
        // The send must start TransitionIntentService. The service is then built from that same
        // intent and given startId, which it uses when it stops itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransitionIntentService.class.getName(), started.getComponent().getClassName());
        TransitionIntentService service = Robolectric.buildService(TransitionIntentService.class, started).create().startCommand(0, startId).get();
        // It handles the intent on its own thread, then stops itself.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) AppHarness.run(100);
        // The loop above polls up to 100 times, 100 ms apart, for the service to stop itself; this
        // extra step lets work posted after that point run.
        AppHarness.run(100);
    }

    @Test
    public void enteringAVehicleShowsTheMovingNotificationOnceOtherTransitionsNone() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PendingIntent registered = null;
        // Keeps the registered request whose saved intent targets TransitionIntentService. If none
        // does, registered stays null and the first report fails.
        for (PendingIntent p : ActivityRecognitionClient.getTransitionRequests().keySet()) {
            if (TransitionIntentService.class.getName().equals(shadowOf(p).getSavedIntent().getComponent().getClassName())) registered = p;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Walking posts nothing. Entering a vehicle posts one notification whose title is the
        // remote config value "trackingNotificationTitle" and whose tap opens MainActivity.
        report(registered, DetectedActivity.WALKING, 1);
        assertEquals(0, shadowOf(manager).size());

        report(registered, DetectedActivity.IN_VEHICLE, 2);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(FirebaseRemoteConfig.getInstance().getString("trackingNotificationTitle"), shadowOf(shown).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the notifications are cleared, a second vehicle entry with a new startId must post
        // nothing, so the notification is sent only once across runs of the service.
        manager.cancelAll();
        report(registered, DetectedActivity.IN_VEHICLE, 3);
        assertEquals("sent once", 0, shadowOf(manager).size());
    }

    @Test
    public void gpsOffCancelOpensNoInternetWhoseRetryRechecksAndGpsOnClosesItSoMainGoesOn() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, starting the main screen must ask to enable it through an
        // intent-sender request with code 1102.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.run(300);
        assertEquals("the system asks to turn GPS on", 1102, shadowOf(main).getLastIntentSenderRequest().requestCode);

        // Cancelling that request opens NoInternetActivity for a result. That screen is then
        // started from the same intent.
        shadowOf(main).callOnActivityResult(1102, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NoInternetActivity.class.getName(), opened.intent.getComponent().getClassName());
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, opened.intent).setup().get();
        View retry = screen.findViewById(R.id.btnEnableGPS);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The retry button asks again with the screen's own request code and leaves the screen
        // open.
        retry.performClick();
        AppHarness.run(300);
        assertEquals("the retry asks again", screen.getLocationRequestCode(), shadowOf(screen).getLastIntentSenderRequest().requestCode);
        assertFalse(screen.isFinishing());

        // Reports NoInternetActivity as the top of the only running task. Turning GPS on and
        // advancing 300 ms must then finish the screen with RESULT_OK.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, NoInternetActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The static client is read before GPS comes back on so that it can be compared by
        // identity after the main screen receives the OK result.
        GoogleApiClient before = MainActivity.Companion.getGoogleApiClient();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHarness.run(300);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Delivering that OK to the main screen must replace the static GoogleApiClient with a new
        // instance.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertNotSame("the main screen builds its location client again", before, MainActivity.Companion.getGoogleApiClient());
    }
}
