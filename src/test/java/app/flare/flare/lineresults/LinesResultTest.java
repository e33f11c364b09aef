/*
 * Drives the line-results screen the way a user reaches it. open() types a place on the main
 * screen, taps the first prediction and builds LinesResultActivity from the intent that tap
 * started. Each test then checks what the screen shows or what it starts. State comes from bus
 * reports sent over HTTP and from Firebase writes, made before open() when the search must see
 * them, and after it when the screen's listeners should pick them up. setUp marks the first start
 * as done and grants overlay drawing; tearDown stops the server.
 */
package app.flare.flare.lineresults;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.adapter.LineSearchAdapter;
import app.flare.flare.data.models.HistoryPlace;
import app.flare.flare.mainactivity.LinkWebView;
import app.flare.flare.mainactivity.MainActivity;
import app.flare.flare.selectedline.SelectedLineActivity;
import app.flare.server.FlareServer;

@RunWith(RobolectricTestRunner.class)
public class LinesResultTest {

    private FlareServer server;
    private ActivityController<LinesResultActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first-start", false).commit();
        // With overlays allowed, the main screen does not ask for the permission the way
        // FloatBubbleTest shows, so the next started activity is the results screen.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As on a device: on the main screen, search for the place, tap its prediction, and the screen it starts opens. */
    private LinesResultActivity open(String query) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first wait lets the main screen load, and the one after the text lets the
        // predictions arrive.
        AppHarness.run(1500);
        ((EditText) main.get().findViewById(R.id.etWhereTo)).setText(query);
        AppHarness.run(1500);
        RecyclerView places = main.get().findViewById(R.id.rvPlacesResult);
        // The first prediction is tapped; if none arrived in time, getChildAt returns null and the
        // test fails here.
        places.getChildAt(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped as when the user leaves it, before the results
        // screen is set up from the captured intent.
        main.pause().stop();
        controller = Robolectric.buildActivity(LinesResultActivity.class, intent).setup();
        AppHarness.run(2000);
        return controller.get();
    }

    /** A bus reported by a rider's tracking, as the app's /trackUser report does. */
    private void reportBus(String busKey, String lineKey, double lat, double lng) throws Exception {
        // The values go into the query string as they are, with no encoding, and each bus is
        // reported at speed 8 and as real-time.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/trackUser?busKey=" + busKey + "&lineKey=" + lineKey
                + "&lat=" + lat + "&lng=" + lng + "&speed=8&isRealTime=true").openConnection();
        // getResponseCode sends the request and waits for the answer.
        assertEquals(200, c.getResponseCode());
    }

    /** The signed-in user's links as they arrive in the Firebase data under users/<uid>/links. */
    private void addLinks(int count) throws Exception {
        // getCurrentUser() is used directly, so a user must already be signed in; the tests call
        // this after open().
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        for (int i = 0; i < count; i++) {
            Map<String, Object> link = new HashMap<>();
            link.put("name", "Help " + i);
            link.put("link", "https://help.example/" + i);
            // Each link is written as its own child, l0, l1 and so on, so the screen gets one
            // addition per link.
            FirebaseDatabase.getInstance().getReference("users/" + uid + "/links").child("l" + i).setValue(link);
        }
        AppHarness.run(500);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void placeHeaderLiveLinesFirstRowsAndHistory() throws Exception {
        // The user is placed before open(), since the search is made from the current location.
        AppHarness.moveTo(30.045, 31.23, 0f);
        // The bus is reported before the search, so 202-east counts as live when the results load.
        reportBus("bus-202-1", "202-east", 30.045, 31.226);
        LinesResultActivity activity = open("Egyptian Museum");

        assertEquals("To Egyptian Museum", ((TextView) activity.findViewById(R.id.tvWhereTo)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoadingSearch).getVisibility());
        RecyclerView results = activity.findViewById(R.id.rvLineResults);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Two rows: the live 202 comes first with its GPS mark, then 101 dimmed with the no-GPS
        // icon.
        assertEquals(2, results.getAdapter().getItemCount());
        View live = results.getChildAt(0), notLive = results.getChildAt(1);
        assertEquals("202", text(live, R.id.tvSearchLineName));
        assertEquals("Stadium", text(live, R.id.tvSearchLineDestination));
        assertEquals(View.VISIBLE, live.findViewById(R.id.tvGPS).getVisibility());
        // Three steps, like the 202-east route in TrackingRepositoryTest: a place, the bus, and a
        // place.
        assertEquals(3, ((RecyclerView) live.findViewById(R.id.rvSearchLineSteps)).getAdapter().getItemCount());
        assertEquals("101", text(notLive, R.id.tvSearchLineName));
        assertEquals("Central Station", text(notLive, R.id.tvSearchLineDestination));
        assertEquals(View.VISIBLE, notLive.findViewById(R.id.ivSearchLineNoGPS).getVisibility());
        assertEquals(0.25f, notLive.findViewById(R.id.tvSearchLineName).getAlpha(), 0.001f);

        // The place, with the coordinates the places lookup gave, is in the search history.
        List<HistoryPlace> history = Executors.newSingleThreadExecutor().submit(() ->
                PlacesRoomDatabase.Companion.getDatabase(activity).placesDao().getHistoryPlaces()).get();
        // The row is found by place id, because other tests may have saved places in the same
        // database.
        HistoryPlace saved = history.stream().filter(p -> p.getPlaceId().equals("cairo-egyptian-museum")).findFirst().get();
        assertEquals("Egyptian Museum, Meret Basha Street, Cairo, Egypt", saved.getAddress());
        assertEquals(30.0478, saved.getLat(), 1e-6);
        assertEquals(31.2336, saved.getLng(), 1e-6);

        // The shared Google API client is let go while the screen is paused and taken up again on resume.
        controller.pause();
        assertFalse(MainActivity.Companion.getGoogleApiClient().isConnected());
        controller.resume();
        assertTrue(MainActivity.Companion.getGoogleApiClient().isConnected());
    }

    @Test
    public void noLineShowsEmptyStateWhoseButtonOpensNoLinePage() throws Exception {
        // The Citadel search finds no line, so the list is hidden and the empty state takes its
        // place.
        LinesResultActivity activity = open("Citadel");

        assertEquals("To Citadel of Saladin", ((TextView) activity.findViewById(R.id.tvWhereTo)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rvLineResults).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoLinesMessage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivNoResults).getVisibility());
        View button = activity.findViewById(R.id.btnOpenNoResultsLink);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.busapp.example/lines/noline", next.getStringExtra("linkURL"));
    }

    @Test
    public void rowOpensSelectedLineWithOppositeDirection() throws Exception {
        AppHarness.moveTo(30.045, 31.23, 0f);
        LinesResultActivity activity = open("Egyptian Museum");

        RecyclerView results = activity.findViewById(R.id.rvLineResults);
        // With no bus reported, 202 is not live and is the second row, unlike in the first test,
        // where its bus put it first.
        results.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202-east", next.getStringExtra("selectedLineCollection"));
        assertEquals("202", next.getStringExtra("SELECTED-LINE-NAME"));
        assertEquals("Stadium", next.getStringExtra("SELECTED-LINE-DESTINATION"));
        // The opposite direction is the other route of the same line name, here 202-west to Old
        // Bridge.
        assertEquals("202-west", next.getStringExtra("OPPOSITE-LINE-KEY"));
        assertEquals("202", next.getStringExtra("OPPOSITE-LINE-NAME"));
        assertEquals("Old Bridge", next.getStringExtra("OPPOSITE-LINE-DESTINATION"));
        // Exactly one screen is started by the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userLinksFillListAndTapOpensLink() throws Exception {
        AppHarness.moveTo(30.045, 31.23, 0f);
        LinesResultActivity activity = open("Egyptian Museum");
        // The links are written after open(), so they reach the list through the screen's live
        // listener.
        addLinks(2);

        RecyclerView links = activity.findViewById(R.id.rvLinks);
        assertEquals(2, links.getAdapter().getItemCount());
        // Row 1 shows "Help 1", so the links are listed in the order they were added.
        assertEquals("Help 1", text(links.getChildAt(1), R.id.tvLink));
        links.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("https://help.example/1", next.getStringExtra("linkURL"));
    }

    @Test
    public void scrollingFadesHeaderAndSetsSlideDirection() throws Exception {
        AppHarness.moveTo(30.045, 31.23, 0f);
        LinesResultActivity activity = open("Egyptian Museum");
        // Twenty links make the content tall enough to scroll to 200.
        addLinks(20);

        NestedScrollView scroll = activity.findViewById(R.id.nsvLineResult);
        LineSearchAdapter adapter = (LineSearchAdapter) ((RecyclerView) activity.findViewById(R.id.rvLineResults)).getAdapter();
        View header = activity.findViewById(R.id.tvWhereTo);
        scroll.scrollTo(0, 100);
        scroll.scrollTo(0, 200);
        // The header's alpha follows the scroll position: 0.8 at 200, and 0.9 back at 50. The
        // direction is BELOW after scrolling down from 100 to 200, and ABOVE after going back up
        // to 50.
        assertEquals(0.8f, header.getAlpha(), 0.001f);
        assertEquals(LineSearchAdapter.ScrollDirection.BELOW, adapter.getScrollDirection());
        scroll.scrollTo(0, 50);
        assertEquals(0.9f, header.getAlpha(), 0.001f);
        assertEquals(LineSearchAdapter.ScrollDirection.ABOVE, adapter.getScrollDirection());
    }

    @Test
    public void rowWhoseLineRunsToTwoOtherDestinationsOpensOneScreen() throws Exception {
        AppHarness.moveTo(30.045, 31.23, 0f);
        Map<String, Object> airport = new HashMap<>();
        airport.put("name", "202");
        airport.put("destination", "Airport");
        FirebaseDatabase.getInstance().getReference("routeObjects").child("202-north").setValue(airport);
        LinesResultActivity activity = open("Egyptian Museum");

        ((RecyclerView) activity.findViewById(R.id.rvLineResults)).getChildAt(1).performClick();
        assertEquals(SelectedLineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Even with two other directions for 202, the tap starts only one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
