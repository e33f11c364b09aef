/*
 * Checks what the app does with a location fix that arrives while a local FlareServer runs, with a
 * fresh server for each test. With a tracking session stored in preferences, one fix is expected
 * to reach five places: the saved location, TrackingRepository's shared location, the server's bus
 * report, the realtime database's liveBuses node and the server's ETA answer. Without a session,
 * the fix and its speed are still saved, but nothing reaches the server or the database. Sessions
 * and the main screen come from TrackingSwitchTest's static helpers.
 */
package app.flare.flare.locationutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.flare.flare.AppHarness;
import app.flare.flare.callbacks.TrackingRepository;
import app.flare.server.FlareServer;

/** Each background fix while a session is on: stored, then reported so other riders see the bus. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTrackingTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only the reports its own fixes
     * produced.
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
     * Returns the lineKey seen under liveBuses/<busKey> once 200 ms of harness time has run. It
     * returns null if the node has no lineKey or no callback came in that time; the
     * AtomicReference carries the callback's value out of the anonymous listener.
     */
    private static String liveBusLine(String busKey) throws Exception {
        AtomicReference<String> lineKey = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference("liveBuses").child(busKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                lineKey.set(snapshot.child("lineKey").getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHarness.run(200);
        return lineKey.get();
    }

    @Test
    public void eachFixIsStoredAndReportedSoOtherRidersSeeTheBus() throws Exception {
        TrackingSwitchTest.storeSession(app, "202-east", "bus-me");
        TrackingSwitchTest.openMainScreen(app);

        AppHarness.moveTo(30.045, 31.23, 9f);
        FlareServer.ReportedBus report = TrackingSwitchTest.awaitReport(server, "bus-me");

        // The saved location is the text "lat,lng" built from the fix's numbers as given.
        assertEquals("30.045,31.23", LocationStore.Companion.getSavedLocation(app));
        assertEquals(31.23, TrackingRepository.Companion.getLocation().getLongitude(), 1e-9);
        assertEquals("202-east", report.lineKey);
        assertEquals("trip-bus-me", report.tripid);
        // The reported speed is moveTo's third argument, 9.
        assertEquals(9.0, report.speed, 1e-6);
        assertEquals("202-east", liveBusLine("bus-me"));
        String eta;
        // This queries a point just east of the fix on the same direction. The answer must name
        // bus-me, so the report just sent is what the server's ETA draws on.
        try (InputStream in = new URL(server.baseUrl() + "/getETA?lat=30.045&lng=31.2375&directionId=202-east&userid=rider").openStream()) {
            eta = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(eta, eta.contains("\"busKey\":\"bus-me\""));
    }

    @Test
    public void fixesWithoutSessionKeepTheSpeedButAreNotReported() throws Exception {
        // No storeSession call is made here, so the main screen opens with no line, bus or trip
        // chosen.
        TrackingSwitchTest.openMainScreen(app);

        AppHarness.moveTo(30.045, 31.23, 7f);
        // 1500 ms gives any report time to be sent, so the empty report map afterwards shows that
        // none was.
        AppHarness.run(1500);

        // Both values sit in the app.flare.driver preferences as text: the speed 7f as "7.0", and
        // the location in the same "lat,lng" form that LocationStore returned in the first test.
        assertEquals("7.0", app.getSharedPreferences("app.flare.driver", 0).getString("tracking-speed", null));
        assertEquals("30.045,31.23", app.getSharedPreferences("app.flare.driver", 0).getString("user-location", null));
        assertTrue(server.reportedBuses().isEmpty());
        assertNull(liveBusLine("bus-me"));
    }
}
