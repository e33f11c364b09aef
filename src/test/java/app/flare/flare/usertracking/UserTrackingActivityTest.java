/*
 * Drives the tracking map screen in Robolectric against a local server that is started fresh for
 * each test, with a chosen line passed in the launching intent. The first test follows one session
 * from start to finish. It checks the own-position marker, starting tracking from the line dialog,
 * the session keys stored in preferences, a reported bus appearing on the map, and stopping after
 * confirmation, after which no further location updates are delivered. The second test checks that
 * an inactive driver record, denied and then granted location permission, a stored button state
 * and a cancelled location-settings result each reach the screen. After each step the tests
 * advance the clock with AppHarness.run so that posted work can finish.
 */
package app.flare.flare.usertracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.data.models.LineCollection;
import app.flare.flare.data.models.LiveLine;
import app.flare.flare.locationutils.TrackingSwitchTest;
import app.flare.server.FlareServer;

/** The tracking map screen, started by an intent as the launcher or another app would. */
@RunWith(RobolectricTestRunner.class)
public class UserTrackingActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server; the first test
     * reads bus reports from it.
     */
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

    /**
     * Builds a LineCollection holding one live line, "101-north" under line "101", and passes it
     * under the extra key "selectedLineCollection". It then runs the activity to resumed with
     * setup() and advances 1000 ms so that start-up loading and the arrival dialog can settle.
     */
    private UserTrackingActivity open() throws Exception {
        LineCollection chosen = new LineCollection(new ArrayList<>(Collections.singletonList(new LiveLine("101-north", "101", "Central Station"))), "101", 0, 0, true);
        Intent intent = new Intent(app, UserTrackingActivity.class).putExtra("selectedLineCollection", chosen);
        UserTrackingActivity activity = Robolectric.buildActivity(UserTrackingActivity.class, intent).setup().get();
        AppHarness.run(1000);
        return activity;
    }

    /**
     * Returns the first map marker that matches either the given icon or a tag whose string form
     * starts with tagPrefix; pass null to skip either check. When both are given, either match is
     * enough. It returns null when nothing matches, so a caller that dereferences the result fails
     * at once.
     */
    private static Marker marker(UserTrackingActivity activity, Object icon, String tagPrefix) {
        for (Marker marker : activity.getGoogleMap$flare().getMarkers()) {
            if (icon != null && icon.equals(marker.getIcon())) return marker;
            if (tagPrefix != null && String.valueOf(marker.getTag()).startsWith(tagPrefix)) return marker;
        }
        return null;
    }

    @Test
    public void showsOwnPositionStartsOnChosenLineShowsItsBusAndStopsOnConfirm() throws Exception {
        UserTrackingActivity activity = open();
        // The dialog shown on arrival already holds the line spinner. It is kept so that its start
        // button can be pressed later, while tracking is already on.
        Dialog listedOnArrival = ShadowDialog.getLatestDialog();
        assertNotNull(listedOnArrival.findViewById(R.id.spTrackingDetails));
        // After a move to latitude 30.045 and 500 ms more, the own-position marker, found by its
        // icon, must sit at that latitude within 1e-9.
        AppHarness.moveTo(30.045, 31.23, 9f);
        AppHarness.run(500);
        Marker own = marker(activity, BitmapDescriptorFactory.fromResource(R.drawable.current_location_clone), null);
        assertEquals(30.045, own.getPosition().latitude, 1e-9);

        Button start = activity.findViewById(R.id.start_tracking);
        start.performClick();
        AppHarness.run(300);
        // Pressing start opens a picker whose first spinner item is the chosen line's name, "101".
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner lines = picker.findViewById(R.id.spTrackingDetails);
        assertEquals("101", lines.getAdapter().getItem(0));
        picker.findViewById(R.id.button_start_tracking).performClick();
        AppHarness.run(300);
        // Confirming writes the session to the "app.flare.driver" preferences. It stores the
        // button state true, the line key "101-north" and a bus key that begins with that line key
        // plus a dash.
        SharedPreferences session = app.getSharedPreferences("app.flare.driver", 0);
        assertTrue(session.getBoolean("tracking-button-state", false));
        assertEquals("101-north", session.getString("tracking-line-key", null));
        String busKey = session.getString("tracking-bus-key", "");
        assertTrue(busKey.startsWith("101-north-"));
        assertEquals(activity.getString(R.string.stop), start.getText().toString());
        // Pressing start in the older arrival dialog while tracking runs must leave both the state
        // and the bus key unchanged, so a second start never replaces the running bus.
        listedOnArrival.findViewById(R.id.button_start_tracking).performClick();
        assertTrue(session.getBoolean("tracking-button-state", false));
        assertEquals(busKey, session.getString("tracking-bus-key", ""));

        // A later move must be reported to the server under the stored bus key and line key. About
        // a second later the bus appears on the map as a marker tagged "bus|" followed by that
        // key.
        TrackingSwitchTest.moveLater(30.0475, 31.23, 9f);
        assertEquals("101-north", TrackingSwitchTest.awaitReport(server, busKey).lineKey);
        AppHarness.run(1000);
        assertNotNull(marker(activity, null, "bus|" + busKey));

        // Stopping asks for confirmation first. Choosing "no" keeps tracking on. Choosing "yes"
        // clears the state, removes the bus key and sets the button back to "start".
        start.performClick();
        AppHarness.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(session.getBoolean("tracking-button-state", false));
        start.performClick();
        AppHarness.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppHarness.run(300);
        assertFalse(session.getBoolean("tracking-button-state", false));
        assertFalse(session.contains("tracking-bus-key"));
        assertEquals(activity.getString(R.string.start), start.getText().toString());
        // The delivered-update count is read only after stopping. One more move and a second of
        // clock time must leave it unchanged, which shows that no updates arrive once tracking has
        // stopped.
        int delivered = TrackingSwitchTest.updatesDelivered(app);
        TrackingSwitchTest.moveLater(30.05, 31.23, 9f);
        AppHarness.run(1000);
        assertEquals(delivered, TrackingSwitchTest.updatesDelivered(app));
    }

    @Test
    public void inactiveDriverPermissionSettingsAndStoredStateReachTheScreen() throws Exception {
        // An anonymous sign-in supplies a uid. Writing isActive false under drivers/<uid> before
        // the screen opens makes the screen show the inactive-account toast.
        FirebaseAuth.getInstance().signInAnonymously();
        AppHarness.run(200);
        Map<String, Object> driver = new HashMap<>();
        driver.put("isActive", false);
        FirebaseDatabase.getInstance().getReference("drivers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(driver);
        // With both location permissions denied, the screen asks for fine location, and a move
        // delivers no updates.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UserTrackingActivity activity = open();
        assertEquals("Your driver account is inactive", ShadowToast.getTextOfLatestToast());
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(fine[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AppHarness.moveTo(30.05, 31.23, 9f);
        AppHarness.run(300);
        assertEquals(0, TrackingSwitchTest.updatesDelivered(app));

        // The permission result is delivered by hand with request code 1. A denial shows a toast
        // containing "not granted". A grant, made after the shadow application also grants the
        // permission, lets the next move deliver exactly one update.
        activity.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not granted"));
        shadowOf(app).grantPermissions(fine);
        activity.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        TrackingSwitchTest.moveLater(30.0475, 31.23, 9f);
        AppHarness.run(300);
        assertEquals(1, TrackingSwitchTest.updatesDelivered(app));

        // Writing the button state straight into preferences, with no click, is enough for the
        // button to read "stop", so the label follows the stored value.
        app.getSharedPreferences("app.flare.driver", 0).edit().putBoolean("tracking-button-state", true).apply();
        assertEquals(activity.getString(R.string.stop), ((Button) activity.findViewById(R.id.start_tracking)).getText().toString());

        // A cancelled result for request 1102 shows the toast saying the app cannot proceed
        // without location.
        activity.onActivityResult(1102, Activity.RESULT_CANCELED, null);
        assertEquals("Cannot proceed without location opened", ShadowToast.getTextOfLatestToast());
    }
}
