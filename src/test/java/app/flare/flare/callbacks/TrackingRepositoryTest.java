/*
 * Drives TrackingRepository, as RepositoryProvider gives it, against the server from AppHarness
 * and the Firebase classes. Every test hands in dynamic-proxy listeners that record their calls.
 * Answers are waited for by running AppHarness in 100 ms steps, then read from the received map,
 * which holds the latest arguments for each tag.method, or from the events log. setUp signs in
 * anonymously, keeps the uid for checks against the server's registrations, and places the user at
 * AppHarness.LAT/LNG, which the search, around and ETA answers depend on. Some tests point the
 * repository at a failing URL or stop the server to reach the error callbacks.
 */
package app.flare.flare.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.RoomDatabase;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.flare.flare.AppHarness;
import app.flare.flare.data.models.Bus;
import app.flare.flare.data.models.ETAResponse;
import app.flare.flare.data.models.HistoryLine;
import app.flare.flare.data.models.HistoryPlace;
import app.flare.flare.data.models.LineAroundUser;
import app.flare.flare.data.models.Link;
import app.flare.flare.data.models.LiveLine;
import app.flare.flare.data.models.RoutesItem;
import app.flare.flare.data.models.SearchForLines;
import app.flare.flare.data.models.User;
import app.flare.flare.lineresults.LinesRoomDatabase;
import app.flare.flare.lineresults.PlacesRoomDatabase;
import app.flare.flare.mainactivity.MainPresenter;
import app.flare.flare.mainactivity.MainScreen;
import app.flare.flare.network.source.ApiFactory;
import app.flare.flare.utils.ApiRequestParams;
import app.flare.flare.utils.RepositoryProvider;
import app.flare.server.FlareServer;

/** The data layer against the server replacement and the Firebase stand-in, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRepositoryTest {

    /** Near the Stadium end of line 202-east; AppHarness.LAT/LNG lies 67 m off 202-east/-west, 549 m off 101. */
    private static final double STADIUM_LAT = 30.0525, STADIUM_LNG = 31.245;

    private FlareServer server;
    private TrackingRepository repo;
    /**
     * The anonymous user's id from setUp; the server's subscriptions and phone registrations are
     * checked for it.
     */
    private String uid;
    /** "tag.method arg..." per listener call (snapshot keys, strings, numbers), and each call's arguments. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Concurrent collections, since callbacks may arrive on threads other than the test's. A later
     * call under the same tag.method replaces the earlier arguments, so a tag is reused only where
     * any one call will do.
     */
    private final Map<String, Object[]> received = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        FirebaseAuth.getInstance().signInAnonymously();
        uid = FirebaseAuth.getInstance().getUid();
        repo = RepositoryProvider.INSTANCE.provideRepository();
        Location here = new Location("gps");
        here.setLatitude(AppHarness.LAT);
        here.setLongitude(AppHarness.LNG);
        // Every request that needs the user's point reads this location, so it must be set before
        // the first test call.
        repo.setLocation(here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A listener of the given FlareCallbacks type that records its calls. */
    private <T> T recorder(Class<T> type, String tag) {
        // The proxy implements only the one given interface. Every listener call adds a line to
        // events and stores its arguments, and it returns null, which suits the void callbacks
        // used here.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered without recording, so the proxy can be compared,
                // hashed and printed: equality is identity, and toString gives the tag.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : tag;
            }
            StringBuilder event = new StringBuilder(tag + "." + method.getName());
            // Only snapshot keys, strings and numbers go into the event text; models, lists and
            // booleans are left out. A list-only call such as around.onLinesAroundUserReceived
            // therefore logs as its bare name, while received still keeps the full arguments.
            for (Object a : args == null ? new Object[0] : args) {
                if (a instanceof DataSnapshot) event.append(' ').append(((DataSnapshot) a).getKey());
                else if (a instanceof String || a instanceof Number) event.append(' ').append(a);
            }
            received.put(tag + "." + method.getName(), args == null ? new Object[0] : args);
            events.add(event.toString());
            return null;
        }));
    }

    /**
     * Checks up to 50 times with 100 ms of AppHarness.run between checks, about 5 s in all, and
     * checks once more after the last run, so an answer from that last step still counts.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) AppHarness.run(100);
        assertTrue("no answer within 5 s", done.getAsBoolean());
    }

    /**
     * Returns the first argument of the latest call only, after waiting for it to be recorded.
     */
    private Object arg(String call) throws InterruptedException {
        await(() -> received.containsKey(call));
        return received.get(call)[0];
    }

    @Test
    public void searchFindsOnlyLinesPassingFromTheUserToTheDestinationInThatOrder() throws Exception {
        // The Stadium point is the destination; the start is the location set in setUp.
        repo.searchLines(STADIUM_LAT, STADIUM_LNG, "en", recorder(FlareCallbacks.OnSearchForLines.class, "search"));

        SearchForLines result = (SearchForLines) arg("search.onSearchResults");
        // 202-west passes near both points but runs the other way, and 101 is well off the user,
        // so only 202-east remains.
        assertEquals(1, result.getRoutes().size());
        RoutesItem route = result.getRoutes().get(0);
        assertEquals(Arrays.asList("202-east", "202", "Stadium", false), Arrays.asList(route.getKey(), route.getName(), route.getDestination(), route.isLive()));
        List<String> icons = new ArrayList<>();
        // Everything up to the last slash is stripped, so only the icon names are compared,
        // whatever base URL the server puts in front.
        for (RoutesItem.Step step : route.getSteps()) icons.add(step.getImg().replaceAll(".*/", ""));
        assertEquals(Arrays.asList("ic_location_on_black_24dp", "ic_directions_bus_black_24dp", "ic_location_on_black_24dp"), icons);
        assertEquals("", result.getMessage());
    }

    @Test
    public void linesAroundAPointAreTheLinesWithin500Metres() throws Exception {
        repo.fetchLinesAroundUser(AppHarness.LAT, AppHarness.LNG, recorder(FlareCallbacks.OnGetLinesAroundUser.class, "around"));

        List<String> lines = new ArrayList<>();
        for (Object line : (List<?>) arg("around.onLinesAroundUserReceived")) {
            lines.add(((LineAroundUser) line).getKey() + " " + ((LineAroundUser) line).getName() + " " + ((LineAroundUser) line).getDestination());
        }
        // The order of the answer is not checked. By the distances noted above, the 202 lines at
        // 67 m fall inside 500 m, and 101 at 549 m falls outside.
        Collections.sort(lines);
        assertEquals(Arrays.asList("202-east 202 Stadium", "202-west 202 Old Bridge"), lines);
    }

    @Test
    public void etaByLineIdAndByLiveLineAnswerForTheAskedLineAtTheUsersPoint() throws Exception {
        repo.requestEta("202-east", "202", recorder(FlareCallbacks.OnETA.class, "byId"), "en");
        repo.requestLiveEta(new LiveLine("202-west", "202", "Old Bridge"), recorder(FlareCallbacks.OnETA.class, "live"), "en");

        ETAResponse byId = (ETAResponse) arg("byId.onEtaReceived");
        ETAResponse live = (ETAResponse) arg("live.onEtaReceived");
        for (ETAResponse eta : Arrays.asList(byId, live)) {
            assertEquals(30.045, eta.getUserPoint().getLat(), 1e-6);
            assertEquals(AppHarness.LNG, eta.getUserPoint().getLng(), 1e-6);
            assertTrue(eta.getBuses().isEmpty());
            assertTrue(eta.getShowNotificationButton());
            assertTrue(eta.getLaunched());
            // Both directions give five stops. The first stop shows the direction: 202-east starts
            // at Old Bridge with 0 percent, and 202-west starts at Stadium.
            assertEquals(5, eta.getBusStops().size());
        }
        assertEquals(Arrays.asList("Old Bridge", 0.0), Arrays.asList(byId.getBusStops().get(0).getName(), byId.getBusStops().get(0).getPercent()));
        assertEquals("Stadium", live.getBusStops().get(0).getName());
        // The second callback argument is the raw JSON body. A delta of 0 means the parsed percent
        // of the fifth stop must equal the server's value exactly.
        JsonObject body = new JsonParser().parse((String) received.get("byId.onEtaReceived")[1]).getAsJsonObject();
        assertEquals(body.getAsJsonArray("busStops").get(4).getAsJsonObject().get("percent").getAsDouble(), byId.getBusStops().get(4).getPercent(), 0);
    }

    @Test
    public void trackedBusReachesTheNextEtaAndTheLiveBusesNode() throws Exception {
        repo.trackLiveBuses(recorder(FlareCallbacks.OnLiveBusesTracking.class, "buses"));
        // As UserTrackingBroadcastReceiver reports a fix: a bus of 202-east at Old Bridge doing 10 m/s.
        ApiFactory.INSTANCE.create().updateLocation("202-east", "202", 30.045, 31.225, 10f, true, 0.0, "", 1546300800000L,
                "bus-202-7", 90f, uid, 0, 0, "trip-1", recorder(ApiRequests.RequestCallback.class, "report"));

        assertEquals("ok", arg("report.onSuccess"));
        // The bus reaches the listener through the liveBuses node, not through the HTTP answer, so
        // the test waits separately on its event.
        await(() -> events.contains("buses.onBusAdded bus-202-7"));
        Bus live = ((DataSnapshot) received.get("buses.onBusAdded")[0]).getValue(Bus.class);
        assertEquals(Arrays.asList("bus-202-7", "202-east", "Stadium", true), Arrays.asList(live.getBusKey(), live.getLineKey(), live.getDestination(), live.isRealTime()));
        assertEquals(31.225, live.getLocation().getLng(), 1e-9);
        assertFalse(live.getRoute().isEmpty());

        repo.requestEta("202-east", "202", recorder(FlareCallbacks.OnETA.class, "eta"), "en");
        ETAResponse eta = (ETAResponse) arg("eta.onEtaReceived");
        // The bus is 1030 m away at 10 m/s, which is 103 s; the answer gives that as "2 min", with
        // a range of "2-3 min".
        assertEquals(1, eta.getBuses().size());
        Bus bus = eta.getBuses().get(0);
        // 1030 m along the route from Old Bridge to the user's point at 10 m/s.
        assertEquals(Arrays.asList("bus-202-7", 1030.0, "2 min", "2-3 min", "Left Old Bridge"),
                Arrays.asList(bus.getBusKey(), bus.getDistance(), bus.getMessageETA(), bus.getMessageETARange(), bus.getLeftStationText()));
        // The first stop still ahead of a bus that has left Old Bridge is Museum.
        assertEquals("Museum", bus.getStops().get(0).getMessage());
        // With a bus on the way, the notification button is off; in the ETA test above, with no
        // buses, it is on.
        assertFalse(eta.getShowNotificationButton());
    }

    @Test
    public void busLeavesNoticeIsSubscribedAndCancelled() throws Exception {
        repo.setUserLine(uid, "202-east");
        // setUserLine returns before the server has the subscription, hence the wait;
        // subscriptions map a line key to the set of subscribed uids.
        await(() -> server.subscriptions().containsKey("202-east"));
        assertEquals(Collections.singleton(uid), server.subscriptions().get("202-east"));

        repo.unsubscribeFromLine("202-east");
        // Once its only subscriber leaves, the line key itself must go.
        await(() -> !server.subscriptions().containsKey("202-east"));
    }

    @Test
    public void phoneIsRegisteredForTheLaunchOfALine() throws Exception {
        repo.registerPhone("+201001234567", "303-south");

        // Registrations map a line key to phone number and then to uid.
        await(() -> server.phoneRegistrations().containsKey("303-south"));
        assertEquals(Collections.singletonMap("+201001234567", uid), server.phoneRegistrations().get("303-south"));
    }

    @Test
    public void facebookConnectAnswersConnectedForAKnownTokenElseNotConnected() throws Exception {
        // The two tokens get different tags, so the known token's and the unknown token's
        // callbacks stay apart.
        repo.connectFacebook("EAAFlareTestTokenNour0001", "EG", recorder(FlareCallbacks.onFacebookConnectCallback.class, "nour"));
        repo.connectFacebook("EAAUnknownToken", "EG", recorder(FlareCallbacks.onFacebookConnectCallback.class, "stranger"));

        User user = (User) arg("nour.onConnected");
        assertEquals(Arrays.asList("user-nour", "Nour", "+20"), Arrays.asList(user.getUserid(), user.getFirstName(), user.getMobileExtension()));
        assertTrue(user.getToken().startsWith("eyJ"));
        // onNotConnected carries nothing to store, so the test waits on the event text instead.
        await(() -> events.contains("stranger.onNotConnected"));
    }

    @Test
    public void failingServerReachesTheErrorCallbacks() throws Exception {
        // Two ways to fail: a base URL under /gone, which the server answers with 404, then a
        // stopped server. The 404 round comes first because after stop() nothing answers at all.
        for (String failure : Arrays.asList("404", "stopped")) {
            if (failure.equals("404")) ApiRequestParams.INSTANCE.setServerUrl(server.baseUrl() + "/gone");
            else server.stop();
            // Clearing events here makes the count of three below belong to this round only.
            events.clear();
            repo.searchLines(STADIUM_LAT, STADIUM_LNG, "en", recorder(FlareCallbacks.OnSearchForLines.class, "search"));
            repo.fetchLinesAroundUser(AppHarness.LAT, AppHarness.LNG, recorder(FlareCallbacks.OnGetLinesAroundUser.class, "around"));
            repo.connectFacebook("EAAFlareTestTokenNour0001", "EG", recorder(FlareCallbacks.onFacebookConnectCallback.class, "connect"));

            await(() -> events.size() == 3);
            // The three callbacks come back in any order, so they are sorted; the failure name is
            // the assertion message, so a failure shows which round broke.
            Collections.sort(events);
            // Each path has a fixed result: search reports "ERROR", connect reports "Connecting
            // Error", and around reports no text.
            assertEquals(failure, Arrays.asList("around.onLinesAroundUserFailed", "connect.onError Connecting Error", "search.onSearchFailed ERROR"), events);
        }
    }

    @Test
    public void liveLinesBusesAndRouteObjectsFollowTheirNodes() throws Exception {
        repo.trackLiveLines(recorder(FlareCallbacks.OnLiveLinesTracking.class, "lines"));
        repo.trackLiveBuses(recorder(FlareCallbacks.OnLiveBusesTracking.class, "buses"));
        repo.trackRouteObjects(recorder(FlareCallbacks.OnRouteObjects.class, "routes"));
        // The initial contents of the three nodes give eleven callbacks in all, including a reset
        // from each tracker. Only some are named, and the rest depend on the server's seed data.
        await(() -> events.size() == 11);
        assertTrue(events.containsAll(Arrays.asList("lines.onLineAdded 101", "lines.onTrackingReset", "buses.onBusAdded bus-101-1",
                "buses.onTrackingReset", "routes.onRouteObjectAdded 101-north", "routes.onRouteReset")));

        // Three writes follow: a line added under liveLines/202, one bus's latitude changed, and a
        // route object removed. Each gives one item callback and then its tracker's reset, in
        // exactly the listed order.
        events.clear();
        Map<String, Object> line = new HashMap<>();
        line.put("name", "202");
        line.put("destination", "Stadium");
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("liveLines/202/202-east").setValue(line);
        // A change to a nested field is reported as a change of the whole bus node, under its key
        // bus-101-1.
        db.getReference("liveBuses/bus-101-1/location/lat").setValue(30.0475);
        // Writing null deletes the node, which must show up as a removal.
        db.getReference("routeObjects/303-north").setValue(null);
        await(() -> events.size() == 6);
        assertEquals(Arrays.asList("lines.onLineAdded 202", "lines.onTrackingReset", "buses.onBusChanged bus-101-1",
                "buses.onTrackingReset", "routes.onRouteObjectRemoved 303-north", "routes.onRouteReset"), events);
    }

    @Test
    public void userLinksAndTrackersInfoFollowTheUsersNode() throws Exception {
        repo.fetchTrackersInfo(recorder(FlareCallbacks.OnGetTrackersInfo.class, "info"));
        repo.fetchUserLinks(recorder(FlareCallbacks.UserLinksCallback.class, "links"));
        // Before the user node exists, the info callback reports zeros with the default name and
        // avatar.
        await(() -> events.contains("info.onTrackersInfo 0 0 Flarer avatar3"));

        Map<String, Object> link = new HashMap<>();
        link.put("link", "https://www.busapp.example/help");
        link.put("name", "Help");
        Map<String, Object> user = new HashMap<>();
        user.put("usersHelped", 3);
        user.put("username", "Nour");
        user.put("avatarName", "avatar1");
        user.put("helpedYou", Collections.singletonMap("user-karim", true));
        user.put("links", Collections.singletonMap("help", link));
        // One write of users/<uid> feeds both listeners. The link comes up as an added child, and
        // the info is worked out again: usersHelped 3 and one entry in helpedYou give "3 1".
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(user);

        // assertEquals goes through Link.equals, so the link must match on value, not identity.
        assertEquals(new Link("https://www.busapp.example/help", "Help"), arg("links.onLinkAdded"));
        await(() -> events.contains("info.onTrackersInfo 3 1 Nour avatar1"));
    }

    @Test
    public void savedPlacesAndLinesComeBackThroughTheMainScreensLoaders() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A unique stamp lets the wait below find this test's rows among any others.
        String stamp = "t" + System.nanoTime(); // other tests' rows may be in the databases too
        repo.savePlace(activity, new HistoryPlace(null, stamp, STADIUM_LAT, STADIUM_LNG, "Stadium " + stamp));
        repo.saveLine(activity, new HistoryLine(null, "202-east", "202 " + stamp, "Stadium"));
        MainPresenter presenter = new MainPresenter(repo, recorder(MainScreen.class, "screen"));

        // As MainActivity.initViews loads them; the saves run on worker threads, so load again until they landed.
        BooleanSupplier loaded = () -> presenter.getRecentHistoryPlaces().stream().anyMatch(p -> p.getAddress().equals("Stadium " + stamp))
                && received.containsKey("screen.showHistoryLines")
                && ((List<?>) received.get("screen.showHistoryLines")[0]).stream().anyMatch(l -> ((HistoryLine) l).getLineName().equals("202 " + stamp));
        // Up to ten rounds. Places are read through the presenter's recent list, and lines arrive
        // through the showHistoryLines screen callback.
        for (int i = 0; i < 10 && !loaded.getAsBoolean(); i++) {
            // The inner wait ends as soon as any new screen callback arrives, which need not be
            // the lines; the outer loop then checks and loads again.
            int shown = events.size();
            presenter.loadPlaces(activity);
            presenter.loadRoutes(activity);
            // The first query opens SQLite, which takes seconds here.
            for (int j = 0; j < 300 && events.size() <= shown; j++) AppHarness.run(100);
        }
        assertTrue(loaded.getAsBoolean());

        // The Room databases outlive a test in this JVM: take this test's rows out again.
        for (RoomDatabase db : Arrays.asList(PlacesRoomDatabase.Companion.getDatabase(activity), LinesRoomDatabase.Companion.getDatabase(activity))) {
            // Room refuses queries on the main thread, so the clear runs on an executor, and get()
            // waits for it. clearAllTables empties every table of both databases, not only this
            // test's rows.
            Executors.newSingleThreadExecutor().submit(db::clearAllTables).get();
        }
    }

    @Test
    public void answersCutOffMidwayReachTheErrorCallbacks() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
        // default.
        com.sun.net.httpserver.HttpServer cut = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            // 100 bytes announced, 10 sent, then the connection drops.
            exchange.sendResponseHeaders(200, 100);
            // Ten bytes of the announced hundred are written before close(), so the client sees
            // the body end early.
            exchange.getResponseBody().write("{\"status\":".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            exchange.close();
        });
        cut.start();
        try {
            ApiRequestParams.INSTANCE.setServerUrl("http://127.0.0.1:" + cut.getAddress().getPort());
            ApiFactory.INSTANCE.create().updateLocation("202-east", "202", 30.045, 31.225, 10f, true, 0.0, "", 1546300800000L,
                    "bus-202-7", 90f, uid, 0, 0, "trip-1", recorder(ApiRequests.RequestCallback.class, "report"));
            repo.connectFacebook("EAAFlareTestTokenNour0001", "EG", recorder(FlareCallbacks.onFacebookConnectCallback.class, "connect"));

            await(() -> events.size() == 2);
            Collections.sort(events);
            // The cut-off report ends in onFailure with the connectivity text, and the connect
            // call ends in its usual error text; both are sorted because they arrive in any order.
            assertEquals(Arrays.asList("connect.onError Connecting Error", "report.onFailure Internet connectivity error"), events);
        } finally {
            cut.stop(0);
        }
    }
}
