/*
 * Drives the main screen's tracking switch and the dialogs it opens, and provides static helpers
 * that the other location test reuses. openMainScreen opens the main screen past onboarding, and
 * storeSession writes the preferences a chosen line leaves behind. awaitReport and awaitLines poll
 * the harness in 200 ms steps, at most 50 times. The tests turn the switch on while moving fast
 * (line picker, then name sheet) and while slow (warning with remote texts). They also turn it off
 * during a session (confirmation), and check that reopened screens restore the switch from
 * preferences.
 */
package app.flare.flare.locationutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.data.models.LineCollection;
import app.flare.flare.data.models.LiveLine;
import app.flare.flare.mainactivity.MainActivity;
import app.flare.flare.selectedline.SelectedLineActivity;
import app.flare.flare.ui.SwitchButton;
import app.flare.server.FlareServer;

/** The main screen's GPS switch (sTrackMe) and the tracking sheets it opens. */
@RunWith(RobolectricTestRunner.class)
public class TrackingSwitchTest {

    /**
     * This is the action of the broadcasts that updatesDelivered counts, matched by exact string
     * equality.
     */
    private static final String PROCESS_UPDATES = "com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES";

    private FlareServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen itself (not the first-run onboarding). */
    static MainActivity openMainScreen(Application app) throws Exception {
        // commit writes synchronously, so the flag is in place before the activity reads it.
        // Without it, a fresh start hands over to onboarding, as AppStartTest shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first-start", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 2000 ms of harness time lets the screen's startup requests to the local server complete.
        AppHarness.run(2000);
        return activity;
    }

    /** The preferences a confirmed line leaves behind. */
    static void storeSession(Application app, String lineKey, String busKey) {
        // The line name is the text before the first hyphen of the key, for example "202-east"
        // gives "202".
        app.getSharedPreferences("app.flare.driver", 0).edit().putBoolean("tracking-button-state", true)
                .putString("tracking-line-key", lineKey).putString("tracking-line-name", lineKey.split("-")[0])
                .putString("tracking-bus-key", busKey).commit();
        // The trip id lives in its own "trip-id" preferences file as "trip-" plus the bus key, for
        // example "trip-bus-me", which BackgroundTrackingTest expects in the report.
        app.getSharedPreferences("trip-id", 0).edit().putString("trip-id", "trip-" + busKey).commit();
    }

    /**
     * A later fix, stamped as a device's provider stamps it, once the 30 s the background request asks
     * between fixes have passed (AppHarness.moveTo's fixes carry no elapsed-time stamp, so a listener
     * only ever gets the first of them).
     */
    public static void moveLater(double lat, double lng, float speed) {
        // 31 s is one second past the 30 s interval, so the new fix counts as due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp is read after the clock was advanced, so it is 31 s later
        // than the previous fix's time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The bus's report once the server has it (the app sends it from a background thread). */
    public static FlareServer.ReportedBus awaitReport(FlareServer server, String busKey) throws InterruptedException {
        // This waits at most 50 passes of 200 ms, that is 10 s of harness time, and stops as soon
        // as a report exists. It returns null if none came.
        for (int i = 0; i < 50 && server.reportedBuses().get(busKey) == null; i++) AppHarness.run(200);
        return server.reportedBuses().get(busKey);
    }

    public static int updatesDelivered(Application app) {
        int count = 0;
        // This counts every broadcast so far with that action, so callers compare a count before
        // and after a step rather than the absolute number.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (PROCESS_UPDATES.equals(intent.getAction())) count++;
        return count;
    }

    /** The picker's line list once the server's lines around the user have arrived. */
    private static Spinner awaitLines(Dialog picker) throws InterruptedException {
        Spinner lines = picker.findViewById(R.id.spTrackingDetails);
        // The adapter is set only once the line list arrives, under the same 50 × 200 ms bound. If
        // the list never comes, the caller gets a spinner whose adapter is still null.
        for (int i = 0; i < 50 && lines.getAdapter() == null; i++) AppHarness.run(200);
        return lines;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Each item is compared in its String.valueOf form, such as "202 -> Stadium".
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return items;
    }

    @Test
    public void switchOnWhileFastPicksNearbyLineAndStartsTracking() throws Exception {
        MainActivity activity = openMainScreen(app);
        // A fix at 10 m/s before the tap leads to the line picker. The slow test gives no fix and
        // gets the warning instead.
        AppHarness.moveTo(AppHarness.LAT, AppHarness.LNG, 10f);
        AppHarness.run(500);
        SwitchButton trackMe = activity.findViewById(R.id.sTrackMe);

        trackMe.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner lines = awaitLines(picker);
        assertEquals(Arrays.asList("202 -> Stadium", "202 -> Old Bridge"), items(lines));
        // Index 1 is "202 -> Old Bridge", which the session then stores as line key 202-west.
        lines.setSelection(1);
        AppHarness.run(200);
        picker.findViewById(R.id.button_start_tracking).performClick();
        AppHarness.run(500);

        SharedPreferences session = app.getSharedPreferences("app.flare.driver", 0);
        assertTrue(session.getBoolean("tracking-button-state", false));
        assertEquals("202-west", session.getString("tracking-line-key", null));
        // The bus key and trip id are created when tracking starts, so only their presence is
        // checked, not their values.
        assertFalse(session.getString("tracking-bus-key", "").isEmpty());
        assertFalse(app.getSharedPreferences("trip-id", 0).getString("trip-id", "").isEmpty());
        assertFalse(picker.isShowing());
        // This flag lives in the default preferences, apart from the session's app.flare.driver
        // file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("location-updates-requested", false));
        // Starting opens a second dialog, the name sheet, after the picker closes; its name field
        // is prefilled with "Flarer".
        Dialog nameSheet = ShadowDialog.getLatestDialog();
        assertTrue(nameSheet.isShowing());
        assertEquals("Flarer", ((EditText) nameSheet.findViewById(R.id.etTrackingName)).getText().toString());
    }

    @Test
    public void switchOnWhileSlowWarnsWithRemoteTexts() throws Exception {
        MainActivity activity = openMainScreen(app);
        SwitchButton trackMe = activity.findViewById(R.id.sTrackMe);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // No fix has reached this screen, so the tap opens the slow-speed warning instead of the
        // picker.
        trackMe.performClick();
        AppHarness.run(300);
        Dialog slow = ShadowDialog.getLatestDialog();
        assertEquals(config.getString("notAutomotiveTitle"), ((TextView) slow.findViewById(R.id.tvSlowSpeed)).getText().toString());
        assertEquals(config.getString("notAutomotiveButtonGoOnText"), ((TextView) slow.findViewById(R.id.btnGoOn)).getText().toString());
        // Without this check, both texts being empty would also pass the equality checks above.
        assertFalse(config.getString("notAutomotiveTitle").isEmpty());
        // "Got it" leaves the switch off. On the second tap, "Go on" turns it on and continues to
        // the picker with the two lines.
        slow.findViewById(R.id.btnGotIt).performClick();
        assertFalse(trackMe.isChecked());
        assertFalse(slow.isShowing());

        trackMe.performClick();
        AppHarness.run(300);
        slow = ShadowDialog.getLatestDialog();
        slow.findViewById(R.id.btnGoOn).performClick();
        assertTrue(trackMe.isChecked());
        assertFalse(slow.isShowing());
        Spinner lines = awaitLines(ShadowDialog.getLatestDialog());
        assertEquals(2, lines.getAdapter().getCount());
    }

    @Test
    public void switchOffWhileTrackingAsksThenKeepsOrStops() throws Exception {
        // The session is stored first, so the switch starts on and the tap asks whether to stop.
        storeSession(app, "202-east", "bus-me");
        MainActivity activity = openMainScreen(app);
        SwitchButton trackMe = activity.findViewById(R.id.sTrackMe);

        trackMe.performClick();
        AppHarness.run(300);
        Dialog stop = ShadowDialog.getLatestDialog();
        // "No" keeps the session: the switch and the stored state stay on.
        stop.findViewById(R.id.btnNo).performClick();
        AppHarness.run(300);
        assertTrue(trackMe.isChecked());
        assertFalse(stop.isShowing());
        SharedPreferences session = app.getSharedPreferences("app.flare.driver", 0);
        assertTrue(session.getBoolean("tracking-button-state", false));

        trackMe.performClick();
        AppHarness.run(300);
        stop = ShadowDialog.getLatestDialog();
        // "Yes" ends the session, and the checks below follow from it.
        stop.findViewById(R.id.btnYes).performClick();
        AppHarness.run(300);
        assertFalse(trackMe.isChecked());
        assertFalse(session.getBoolean("tracking-button-state", false));
        assertNull(session.getString("tracking-line-key", null));
        // The read defaults to true, so a removed key fails the check just like a stored true
        // would.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("location-updates-requested", true));
        for (com.google.android.gms.maps.model.Marker marker : activity.getGoogleMap$flare().getMarkers()) {
            // Only markers whose tag starts with "bus|" are checked, and each must be hidden.
            if (String.valueOf(marker.getTag()).startsWith("bus|")) assertFalse(marker.isVisible());
        }
        // The broadcast count and the report object are taken before a new fix. After 1500 ms, the
        // same count and the identical report object (assertSame) show that the fix caused no
        // update and no report.
        int delivered = updatesDelivered(app);
        Object lastReport = server.reportedBuses().get("bus-me");
        AppHarness.moveTo(AppHarness.LAT, AppHarness.LNG, 10f);
        AppHarness.run(1500);
        assertEquals(delivered, updatesDelivered(app));
        assertSame(lastReport, server.reportedBuses().get("bus-me"));
    }

    @Test
    public void reopenedScreensRestoreSwitchAndUpdatesFromPreferences() throws Exception {
        // The line screen's ETA placeholders pulse without end; frames that move the clock themselves
        // would keep the looper busy for good.
        ShadowChoreographer.setPaused(true);
        storeSession(app, "202-east", "bus-me");
        // This is written before the line screen is built, so that screen reads first-time as
        // false.
        app.getSharedPreferences("step-3-first-time", 0).edit().putBoolean("first-time", false).commit();
        LiveLine north = new LiveLine("101-north", "101", "Central Station");
        LineCollection line = new LineCollection(new ArrayList<>(Arrays.asList(north)), "101", 0, 0, true);
        Intent open = new Intent(app, SelectedLineActivity.class).putExtra("selectedLineCollection", line);
        ActivityController<SelectedLineActivity> selected = Robolectric.buildActivity(SelectedLineActivity.class, open).setup();
        AppHarness.run(1000);
        // The line screen's own switch comes up on from the stored session, even though the line
        // shown is a different one.
        assertTrue(((SwitchButton) selected.get().findViewById(R.id.trackingSwitch)).isChecked());
        AppHarness.moveTo(30.045, 31.23, 9f);
        // The report carries the session's line key, not the displayed 101 line.
        assertEquals("202-east", awaitReport(server, "bus-me").lineKey);
        // The line screen is taken through pause, stop and destroy before a new main screen is
        // built, so the last check is on a freshly created main screen.
        selected.pause().stop().destroy();

        MainActivity main = openMainScreen(app);
        assertTrue(((SwitchButton) main.findViewById(R.id.sTrackMe)).isChecked());
    }
}
