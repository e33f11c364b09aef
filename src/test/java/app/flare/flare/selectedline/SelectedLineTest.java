/*
 * Robolectric tests drive the line screen against a local FlareServer started by AppHarness for
 * each test. Each test reports bus positions to the server over HTTP, opens SelectedLineActivity
 * with an intent or through the main screen, then pumps the paused main looper until ETA rows, map
 * markers, polylines or server records reach the expected state. setUp marks the intro flows as
 * already seen, pauses the Choreographer and brings MainActivity up; tearDown pauses a line screen
 * that is still resumed, stops the server and clears the static activity reference. The
 * minute-refresh test sleeps in real time, so it runs for over two minutes.
 */
package app.flare.flare.selectedline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.flare.flare.AppHarness;
import app.flare.flare.R;
import app.flare.flare.adapter.EtaPagerAdapter;
import app.flare.flare.data.models.LineChoiceModel;
import app.flare.flare.data.models.LineCollection;
import app.flare.flare.mainactivity.MainActivity;
import app.flare.flare.mainactivity.MainPresenter;
import app.flare.flare.usertracking.UserTrackingActivity;
import app.flare.server.FlareServer;

@RunWith(RobolectricTestRunner.class)
public class SelectedLineTest {

    /**
     * Started fresh in setUp and stopped in tearDown; tests read its recorded subscriptions and
     * phone registrations to check what the screen sent.
     */
    private FlareServer server;
    /**
     * Built through resume in setUp; helpers pause and stop it before the line screen opens, so
     * only one activity is in the foreground.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by open, or directly by the intro test; tearDown pauses it only when it is still
     * resumed.
     */
    private ActivityController<SelectedLineActivity> controller;
    /**
     * Static so the static until helper can list this activity's markers in its timeout message;
     * it stays null until open runs and is reset after each test.
     */
    private static SelectedLineActivity current;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server; reportBus builds its URLs from this server's baseUrl.
        server = AppHarness.start();
        Context app = RuntimeEnvironment.getApplication();
        // Marks the app's first start as done, so the main screen does not run its first-start
        // flow during these tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first-start", false).commit();
        // With this flag false, the line screen opens directly; the intro test clears this file so
        // that the screen hands off to SelectedLineOnboarding instead.
        app.getSharedPreferences("step-3-first-time", Context.MODE_PRIVATE).edit().putBoolean("first-time", false).commit();
        // Reports overlay permission as granted to any code that checks it.
        ShadowSettings.setCanDrawOverlays(true);
        // The line's route animation repeats until cleared; with frames only on the clock, an idle() still ends.
        ShadowChoreographer.setPaused(true);
        // setup() drives create, start and resume, so the main screen is live before the test body
        // runs.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the main screen 1.5 s of looper time before tests read its state, such as
        // MainPresenter's live line collections.
        AppHarness.run(1500);
    }

    @After
    public void tearDown() {
        // A test may already have paused or destroyed this activity; the state check keeps
        // tearDown from driving the lifecycle a second time.
        if (controller != null && controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        server.stop();
        // The Choreographer setting is global, so it is restored to keep it from carrying into
        // other test classes.
        ShadowChoreographer.setPaused(false);
        current = null;
    }

    /** Lets the main looper run like AppHarness.run, at most 50 due tasks per 100 ms (the bus projection posts often). */
    private static void pump(long millis) throws InterruptedException {
        // The cast only holds when Robolectric runs the main looper in paused mode, which the
        // step-by-step task loop below relies on.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The loop works in 100 ms steps, so the duration rounds up: pump(250) runs steps at 0,
        // 100 and 200, advancing the clock 300 ms.
        for (long waited = 0; waited < millis; waited += 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int n = 0; n < 50; n++) {
                Duration next = looper.getNextScheduledTaskTime();
                // A zero time means nothing is queued, and a time past the fake clock is not due
                // yet; both end this step early, and the cap of 50 stops a task that reposts
                // itself at once from spinning forever.
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) break;
                looper.runOneTask();
            }
            // A real pause lets other threads, such as HTTP clients, finish work and post results
            // that the next step can run.
            Thread.sleep(20);
        }
    }

    /** Pumps until the condition holds (server answers take real time; views come with layout), failing after 20 s. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because pump moves the fake clock on every step and
        // would make a fake-time limit arrive too soon.
        long end = System.currentTimeMillis() + 20_000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                // On timeout, the message lists each marker as tag/title, so a failure shows what
                // the map held at the time.
                StringBuilder tags = new StringBuilder("timed out; markers:");
                GoogleMap map = current == null ? null : current.getGoogleMap();
                if (map != null) for (Marker m : map.getMarkers()) tags.append(' ').append(m.getTag()).append('/').append(m.getTitle());
                fail(tags.toString());
            }
            pump(100);
        }
        // Extra looper time after success lets work posted just after the condition turned true,
        // such as layout, run before the test asserts.
        pump(300);
    }

    /**
     * A NullPointerException means a view, adapter or map is not created yet, so it counts as
     * false; any other exception still propagates.
     */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException notYet) {
            return false;
        }
    }

    /**
     * Sends a GET to /trackUser with a fixed speed of 8 and isRealTime=true; the parameters are
     * concatenated without encoding, so keys must already be URL-safe.
     */
    private void reportBus(String busKey, String lineKey, double lat, double lng) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/trackUser?busKey=" + busKey + "&lineKey=" + lineKey
                + "&lat=" + lat + "&lng=" + lng + "&speed=8&isRealTime=true").openConnection();
        assertEquals(200, c.getResponseCode());
    }

    /** The extras the line lists give (LinesAdapter, LineResultClickListener): key, name, destination, opposite direction. */
    private static Intent lineIntent(String key, String name, String destination, String oppositeKey, String oppositeDestination) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedLineActivity.class);
        // Here the extra holds a line key string; the tracking-screen test reads the same extra
        // name as a serialized LineCollection.
        intent.putExtra("selectedLineCollection", key);
        intent.putExtra(SelectedLineActivity.Companion.getSelectedNameExtra(), name);
        intent.putExtra(SelectedLineActivity.Companion.getSelectedDestinationExtra(), destination);
        intent.putExtra(SelectedLineActivity.Companion.getOppositeKeyExtra(), oppositeKey);
        // The opposite direction shares the line's name; only its key and destination differ.
        intent.putExtra(SelectedLineActivity.Companion.getOppositeNameExtra(), name);
        intent.putExtra(SelectedLineActivity.Companion.getOppositeDestinationExtra(), oppositeDestination);
        return intent;
    }

    /** The main screen goes to the background, as when it starts the line screen, which then opens. */
    private SelectedLineActivity open(Intent intent) {
        // Pausing and stopping the main screen before building the line screen mirrors the order
        // Android uses when one activity starts another.
        main.pause().stop();
        // setup() runs the line screen through resume, so its loading work starts straight away.
        controller = Robolectric.buildActivity(SelectedLineActivity.class, intent).setup();
        current = controller.get();
        return controller.get();
    }

    private static RecyclerView etas(SelectedLineActivity a) {
        // Always the first page's list; tests on the second page go through the pager adapter
        // directly.
        return a.getPagerAdapter().getFirstEtaList();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Tags read like "bus|bus-1"; String.valueOf turns a missing tag into "null", so untagged stop
     * labels never match such a prefix. Returns the first match, or null when nothing matches.
     */
    private static Marker marker(GoogleMap map, String tagStart) {
        for (Marker m : map.getMarkers()) if (String.valueOf(m.getTag()).startsWith(tagStart)) return m;
        return null;
    }

    /**
     * Calling equals on the given title keeps markers whose title is null from throwing.
     */
    private static boolean titled(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return true;
        return false;
    }

    /** The westmost longitude of the lines shown: a bus's line runs from the bus (moving east) to the user. */
    private static double westmost(GoogleMap map) {
        // Starts at 180, the largest longitude, so a map with no visible polyline returns 180 and
        // fails any "< x" check.
        double west = 180;
        // Hidden polylines are skipped, so only the route currently drawn counts.
        for (Polyline p : map.getPolylines()) if (p.isVisible()) for (LatLng point : p.getPoints()) west = Math.min(west, point.longitude);
        return west;
    }

    @Test
    public void etaPageFillsListStopsAndMapAndRefreshesEveryMinuteOnlyWhileShown() throws Exception {
        // Reported before the screen opens, so the first fetch already includes this bus.
        reportBus("bus-1", "202-east", 30.045, 31.226);
        SelectedLineActivity a = open(lineIntent("202-east", "202", "Stadium", "202-west", "Old Bridge"));
        // Waits for one row and for a drawn route that reaches west of 31.2275, i.e. out to the
        // bus at 31.226.
        until(() -> etas(a).getChildCount() == 1 && westmost(a.getGoogleMap()) < 31.2275);

        // Titles take the form "name → destination".
        assertEquals("202 → Stadium", a.getPagerAdapter().getFirstTitleView().getText().toString());
        assertEquals("2 min", text(etas(a).getChildAt(0), R.id.tvEtaH));
        RecyclerView stops = a.findViewById(R.id.rvStops);
        // The stop list holds five stops, running from the opposite direction's destination to
        // this line's destination.
        assertEquals(5, stops.getChildCount());
        assertEquals("Old Bridge", text(stops.getChildAt(0), R.id.tvStopName));
        assertEquals("Stadium", text(stops.getChildAt(4), R.id.tvStopName));
        GoogleMap map = a.getGoogleMap();
        assertTrue(titled(map, "Museum"));
        // Each bus gets a bus marker and a flag marker, both tagged with its bus key.
        until(() -> marker(map, "bus|bus-1") != null && marker(map, "flag|bus-1") != null);

        // A second bus appears only after the next refresh, so the test waits just over a minute
        // in real time for the timer to fire.
        reportBus("bus-2", "202-east", 30.045, 31.2275);
        Thread.sleep(61_000);
        until(() -> etas(a).getChildCount() == 2);

        // Once the screen is paused, a third bus and another minute must not trigger a refresh.
        controller.pause();
        reportBus("bus-3", "202-east", 30.045, 31.229);
        Thread.sleep(61_000);
        pump(2000);
        // The adapter count is checked rather than child views, because no layout pass runs while
        // the screen is paused.
        assertEquals(2, etas(a).getAdapter().getItemCount());
    }

    @Test
    public void swipingLoadsTheOtherLiveLineOfTheCollectionChosenOnTheEventBus() throws Exception {
        reportBus("bus-s", "101-south", 30.05, 31.2425);
        // Index 1 picks the collection's second live line; posting the choice makes the main
        // screen start the line screen, whose intent is read from the main screen's shadow.
        LineCollection collection = MainPresenter.Companion.getLiveLineCollections().get(0);
        EventBus.getDefault().post(new LineChoiceModel(collection, 1, collection.getLiveLines().get(1)));
        SelectedLineActivity a = open(shadowOf(main.get()).getNextStartedActivity());
        EtaPagerAdapter pager = a.getPagerAdapter();
        ViewPager pages = a.findViewById(R.id.vpSelectedLine);
        until(() -> pager.getSecondEtaList().getChildCount() == 1);

        // Each of the collection's two live lines gets its own page, and the chosen index sets the
        // current page.
        assertEquals(2, pager.getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("101 → University Gate", pager.getSecondTitleView().getText().toString());

        // The northbound bus is reported just before the swipe, so it can only show up through the
        // first page's own load.
        reportBus("bus-n", "101-north", 30.042, 31.23);
        pages.setCurrentItem(0, false);
        until(() -> pager.getFirstEtaList().getChildCount() == 1);
        assertEquals("101 → Central Station", pager.getFirstTitleView().getText().toString());
        // After the swipe, the page that is no longer shown holds no rows.
        assertEquals(0, pager.getSecondEtaList().getAdapter().getItemCount());
    }

    @Test
    public void choosingABusRowHighlightsItDrawsItsRouteStopsAndBoundsAndMovesItsMarker() throws Exception {
        // The far bus is at 31.226 and the near bus at 31.232; both move east toward the user.
        reportBus("bus-far", "202-east", 30.045, 31.226);
        reportBus("bus-near", "202-east", 30.045, 31.232);
        SelectedLineActivity a = open(lineIntent("202-east", "202", "Stadium", "202-west", "Old Bridge"));
        until(() -> etas(a).getChildCount() == 2 && westmost(a.getGoogleMap()) < 31.2325);
        GoogleMap map = a.getGoogleMap();

        // Row 0 holds the near bus and row 1 the far one, as the highlight checks below show.
        TextView nearRow = etas(a).getChildAt(0).findViewById(R.id.tvEtaH), farRow = etas(a).getChildAt(1).findViewById(R.id.tvEtaH);
        // The chosen row is shown in larger text, and the near bus is chosen when the screen
        // opens.
        assertTrue(nearRow.getTextSize() > farRow.getTextSize());
        // Only the near bus's route is drawn: nothing reaches west of 31.2315, so the far bus at
        // 31.226 has no line yet.
        assertTrue(westmost(map) > 31.2315);
        // The camera is fitted to the chosen route; its target longitude is checked to within
        // 0.001.
        assertEquals(31.2339, map.getCameraPosition().target.longitude, 1e-3);

        // Tapping the far row moves the highlight to it, draws its longer route including the
        // Museum stop label, and moves the camera west.
        etas(a).getChildAt(1).performClick();
        until(() -> marker(map, "bus|bus-far") != null);
        assertTrue(farRow.getTextSize() > nearRow.getTextSize());
        assertTrue(westmost(map) < 31.2275);
        assertTrue(titled(map, "Museum"));
        assertEquals(31.2309, map.getCameraPosition().target.longitude, 1e-3);

        // The marker starts east of the reported 31.226; after 3 s of real time and 11 s of looper
        // time, its longitude must have grown, i.e. it moved east.
        double before = marker(map, "bus|bus-far").getPosition().longitude;
        assertTrue(before > 31.226);
        Thread.sleep(3000);
        pump(11_000);
        assertTrue(marker(map, "bus|bus-far").getPosition().longitude > before);
    }

    @Test
    public void notifyMeSubscribesWhenCheckedAndCancelsWhenUnchecked() throws Exception {
        SelectedLineActivity a = open(lineIntent("101-north", "101", "Central Station", "101-south", "University Gate"));
        until(() -> a.getPagerAdapter().getFirstNotifyCheckBox().getVisibility() == View.VISIBLE);
        View notifyMe = a.getPagerAdapter().getFirstNotifyCheckBox();
        // The harness has already signed a user in; the server records subscriptions under this
        // uid.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Opening the screen alone must not subscribe.
        pump(1000);
        assertTrue(server.subscriptions().isEmpty());
        notifyMe.performClick();
        until(() -> !server.subscriptions().isEmpty());
        // Subscriptions map a line key to the set of subscribed uids.
        assertEquals(Collections.singleton(uid), server.subscriptions().get("101-north"));
        notifyMe.performClick();
        // Unchecking removes the line's entry, so the whole map is empty again.
        until(() -> server.subscriptions().isEmpty());
    }

    @Test
    public void lineNotLaunchedRegistersAValidPhoneNumberAndRefusesAShortOne() throws Exception {
        // 303 has no live service, so the screen shows the phone-number card instead of the ETA
        // list.
        SelectedLineActivity a = open(lineIntent("303-south", "303", "New Town", "303-north", "Market Square"));
        View card = a.findViewById(R.id.cvLineNotLaunched);
        until(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, etas(a).getVisibility());

        TextView phone = a.findViewById(R.id.etPhoneLineNotLaunched);
        // A seven-digit number is refused with the invalid-number toast, and nothing reaches the
        // server.
        phone.setText("0100123");
        a.findViewById(R.id.btnPhoneNumberDone).performClick();
        pump(1000);
        assertEquals("ادخل رقم صحيح", ShadowToast.getTextOfLatestToast());
        assertTrue(server.phoneRegistrations().isEmpty());

        // A full number with its 0020 prefix is accepted and stored under the line key as number
        // to uid.
        phone.setText("00201001234567");
        a.findViewById(R.id.btnPhoneNumberDone).performClick();
        until(() -> !server.phoneRegistrations().isEmpty());
        assertEquals(Collections.singletonMap("00201001234567", FirebaseAuth.getInstance().getCurrentUser().getUid()),
                server.phoneRegistrations().get("303-south"));
    }

    @Test
    public void serverAlertOpensTheSheetOncePerMessageAndItsButtonClosesIt() throws Exception {
        SelectedLineActivity a = open(lineIntent("202-east", "202", "Stadium", "202-west", "Old Bridge"));
        // The server has an alert for 202-east, so a bottom sheet opens on its own once the line
        // loads.
        until(() -> a.getBottomSheet$flare() != null && a.getBottomSheet$flare().isShowing());
        assertEquals("Road works near Hospital: buses on this line may be delayed",
                ((TextView) a.getBottomSheet$flare().findViewById(R.id.tvAlertText)).getText().toString());

        a.getBottomSheet$flare().findViewById(R.id.bDismiss).performClick();
        pump(500);
        assertFalse(a.getBottomSheet$flare().isShowing());
        ViewPager pages = a.findViewById(R.id.vpSelectedLine);
        // Swiping to the other page and back reloads the first page; the wait on the loading card
        // makes sure that reload has finished.
        pages.setCurrentItem(1, false);
        until(() -> a.getPagerAdapter().getSecondTitleView().getText().toString().endsWith("Old Bridge"));
        pages.setCurrentItem(0, false);
        until(() -> a.findViewById(R.id.cvStep2Loading).getVisibility() != View.VISIBLE);
        // The same alert message is not shown again after a reload.
        assertFalse(a.getBottomSheet$flare().isShowing());
    }

    @Test
    public void markerTapsAreConsumedAndTrackingSwitchShowsTheRemoteConfigTooltip() throws Exception {
        reportBus("bus-tap", "202-east", 30.045, 31.226);
        SelectedLineActivity a = open(lineIntent("202-east", "202", "Stadium", "202-west", "Old Bridge"));
        until(() -> marker(a.getGoogleMap(), "bus|bus-tap") != null && marker(a.getGoogleMap(), "flag|bus-tap") != null
                && marker(a.getGoogleMap(), "label at user point|bus-tap") != null);
        GoogleMap map = a.getGoogleMap();

        // Each tap is consumed: no info window, the camera stays (Appsee events are off by the remote-config default).
        LatLng camera = map.getCameraPosition().target;
        for (String kind : new String[]{"bus|", "flag|", "label at user point|"}) {
            // In the Maps API, returning true consumes a tap, so neither the default info window
            // nor camera move happens.
            assertTrue(map.getOnMarkerClickListener().onMarkerClick(marker(map, kind)));
        }
        // A stop label has no tag: its tap is consumed too and nothing opens.
        int stops = 0;
        for (Marker m : map.getMarkers()) {
            // Markers without a title are skipped; only titled markers count as stop labels.
            if (m.getTitle() == null) continue;
            stops++;
            assertTrue(map.getOnMarkerClickListener().onMarkerClick(m));
        }
        assertTrue(stops > 0);
        // No marker tap starts another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        pump(500);
        assertEquals(camera, map.getCameraPosition().target);

        a.findViewById(R.id.trackingSwitch).performClick();
        // The switch shows a tooltip popup whose text comes from remote config.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals(FirebaseRemoteConfig.getInstance().getString("tooltipText"), ((TextView) tooltip.getContentView()).getText().toString());
    }

    @Test
    public void backRemovesTheMarkersStopsTimersAndLeavesWithItsAnimation() throws Exception {
        reportBus("bus-back", "202-east", 30.045, 31.226);
        SelectedLineActivity a = open(lineIntent("202-east", "202", "Stadium", "202-west", "Old Bridge"));
        until(() -> marker(a.getGoogleMap(), "bus|bus-back") != null && marker(a.getGoogleMap(), "flag|bus-back") != null);
        GoogleMap map = a.getGoogleMap();

        a.onBackPressed();
        // Back finishes the screen with the push-down animations and removes every map marker at
        // once.
        assertTrue(a.isFinishing());
        assertEquals(R.anim.push_down_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_down_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        assertTrue(map.getMarkers().isEmpty());
        // After destroy and more looper time, the map must still be empty, so no timer left
        // running adds markers back.
        controller.pause().stop().destroy(); // what Android does with a finishing activity
        Thread.sleep(1000);
        pump(2000);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void headerCollapsesOverTheParallaxMapAndLoadingCardShowsUntilTheFirstEta() throws Exception {
        // MainActivity's own caller: a line collection, no index.
        reportBus("bus-n", "101-north", 30.042, 31.23);
        LineCollection collection = MainPresenter.Companion.getLiveLineCollections().get(0);
        // The main screen starts the line screen with only a collection and no index, so the first
        // page is shown.
        main.get().showLineCollection(collection);
        SelectedLineActivity a = open(shadowOf(main.get()).getNextStartedActivity());
        View loading = a.findViewById(R.id.cvStep2Loading);
        // The loading card shows on open and becomes INVISIBLE, not GONE, once the first ETA
        // arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        until(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals("101 → Central Station", a.getPagerAdapter().getFirstTitleView().getText().toString());

        AppBarLayout header = a.findViewById(R.id.apSelectedLine);
        // The header collapses with no animation, so one short pump is enough for its offset to
        // apply.
        header.setExpanded(false, false);
        pump(500);
        assertTrue(header.getTotalScrollRange() > 0);
        // The map scrolls at half the header's speed: with a scroll range of 400 px, the expected
        // translation is -200 px, allowing 1 px of error.
        assertEquals(-header.getTotalScrollRange() * 0.5f, a.getMapFragment$flare().getView().getTranslationY(), 1f);
    }

    @Test
    public void liveLineCarouselOnTheTrackingScreenShowsOnePagerPerCollectionAndATapOpensThatLine() throws Exception {
        // The main screen steps back here as well, because this test opens the tracking screen
        // instead of the line screen.
        main.pause().stop();
        LineCollection chosen = MainPresenter.Companion.getLiveLineCollections().get(0);
        ActivityController<UserTrackingActivity> tracking = Robolectric.buildActivity(UserTrackingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserTrackingActivity.class).putExtra("selectedLineCollection", chosen)).setup();
        AppHarness.run(1500);

        RecyclerView carousel = tracking.get().findViewById(R.id.rvLiveLines);
        // One collection gives one carousel item, whose pager and indicator each hold one entry
        // per live line.
        assertEquals(1, carousel.getChildCount());
        ViewPager pages = carousel.getChildAt(0).findViewById(R.id.vpBusTrackingItem);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) carousel.getChildAt(0).findViewById(R.id.indicator)).getChildCount());
        pages.setCurrentItem(1, false);
        AppHarness.run(500);
        View page = null;
        // A ViewPager's child order need not match page order, so the page is found by its
        // destination text.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (text(pages.getChildAt(i), R.id.tvDestination).equals("University Gate")) page = pages.getChildAt(i);
        }
        assertEquals("101", text(page, R.id.item_txt_title));
        page.performClick();

        Intent opened = shadowOf(tracking.get()).getNextStartedActivity();
        assertEquals(SelectedLineActivity.class.getName(), opened.getComponent().getClassName());
        // The tap passes the page index as selectedLineKey, together with the whole collection.
        assertEquals(1, opened.getIntExtra("selectedLineKey", -1));
        assertEquals("101-south", ((LineCollection) opened.getSerializableExtra("selectedLineCollection")).getLiveLines().get(1).getLineId());
        // tearDown only handles the line screen's controller, so this test pauses and stops its
        // own tracking screen.
        tracking.pause().stop();
    }

    @Test
    public void firstOpenShowsTheTwoSlideIntroWhichHandsTheLineBack() throws Exception {
        // Clearing the first-time file makes the next open behave like the user's first.
        RuntimeEnvironment.getApplication().getSharedPreferences("step-3-first-time", Context.MODE_PRIVATE).edit().clear().commit();
        reportBus("bus-n", "101-north", 30.042, 31.23);
        SelectedLineActivity first = open(lineIntent("101-north", "101", "Central Station", "101-south", "University Gate"));
        // On a first open, the line screen finishes at once and starts the intro.
        assertTrue(first.isFinishing());
        Intent introIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(SelectedLineOnboarding.class.getName(), introIntent.getComponent().getClassName());

        SelectedLineOnboarding intro = Robolectric.buildActivity(SelectedLineOnboarding.class, introIntent).setup().get();
        assertEquals(2, intro.getSlides().size());
        intro.getPager().setCurrentItem(1, false);
        pump(300);
        // The done button is looked up by its resource name rather than through R.
        intro.findViewById(intro.getResources().getIdentifier("done", "id", intro.getPackageName())).performClick();
        assertTrue(intro.isFinishing());
        Intent back = shadowOf(intro).getNextStartedActivity();
        assertEquals(SelectedLineActivity.class.getName(), back.getComponent().getClassName());
        // The intro passes the line's extras back to the line screen it starts.
        assertEquals("101-north", back.getStringExtra("selectedLineCollection"));
        assertEquals("101-south", back.getStringExtra(SelectedLineActivity.Companion.getOppositeKeyExtra()));

        // Set directly so tearDown pauses this screen; current stays null here, so a timeout
        // message would list no markers.
        controller = Robolectric.buildActivity(SelectedLineActivity.class, back).setup();
        SelectedLineActivity second = controller.get();
        // The second launch stays open instead of going to the intro again.
        assertFalse(second.isFinishing());
        until(() -> second.getPagerAdapter().getFirstEtaList().getChildCount() == 1);
        assertEquals("101 → Central Station", second.getPagerAdapter().getFirstTitleView().getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void onADenseScreenThePagerFitsTheOtherLinesPageWithItsCardMarginsInPixels() throws Exception {
        reportBus("bus-s", "101-south", 30.05, 31.2425);
        LineCollection collection = MainPresenter.Companion.getLiveLineCollections().get(0);
        EventBus.getDefault().post(new LineChoiceModel(collection, 1, collection.getLiveLines().get(1)));
        SelectedLineActivity a = open(shadowOf(main.get()).getNextStartedActivity());
        EtaPagerAdapter pager = a.getPagerAdapter();
        until(() -> pager.getSecondEtaList().getChildCount() == 1);

        ViewGroup.MarginLayoutParams card = (ViewGroup.MarginLayoutParams) pager.getSecondBusesCard().getLayoutParams();
        // At xhdpi, one dp is two pixels, so margins set in pixels must be scaled by the density.
        assertEquals(16, card.topMargin); // 8dp at density 2
        int rows = pager.getSecondEtaList().getChildAt(0).getHeight() + pager.getSecondTitleView().getHeight() + pager.getSecondNotifyCheckBox().getHeight();
        // The pager's height must equal the second page's first row, title and checkbox heights,
        // plus the card's top and bottom margins and a fixed 20 pixels.
        assertEquals(rows + card.topMargin + card.bottomMargin + 20, a.findViewById(R.id.vpSelectedLine).getLayoutParams().height);
    }
}
