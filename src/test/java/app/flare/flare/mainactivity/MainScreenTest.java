/*
 * Tests MainActivity end to end against a FlareServer started per test by AppHarness, with
 * onboarding switched off in setUp. Each test opens the screen through open(). It then drives it
 * as a user would, through clicks, typed text, map listeners and permission results, or by writing
 * to the Firebase database. Checks cover markers, lists, started intents and stored values.
 * Helpers at the end find markers, collect list titles, drain started intents, seed and count Room
 * history rows on a worker thread, and read database values. Static state such as the
 * MainPresenter companion lists, the TrackingRepository location, ConnectivityReceiver's slots and
 * the FirebaseAuth user lives on across tests in one JVM, so some tests reset it or count relative
 * to it.
 */
package app.flare.flare.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.instabug.library.Instabug;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.flare.flare.AppHarness;
import app.flare.flare.utils.ConnectivityReceiver;
import app.flare.flare.R;
import app.flare.flare.adapter.LineViewPagerAdapter;
import app.flare.flare.callbacks.TrackingRepository;
import app.flare.flare.data.models.HistoryPlace;
import app.flare.flare.data.models.LineChoiceModel;
import app.flare.flare.data.models.LineCollection;
import app.flare.flare.data.models.RouteObject;
import app.flare.flare.lineresults.LinesResultActivity;
import app.flare.flare.lineresults.LinesRoomDatabase;
import app.flare.flare.lineresults.PlacesRoomDatabase;
import app.flare.flare.selectedline.SelectedLineActivity;
import app.flare.server.FlareServer;
import io.intercom.android.sdk.Intercom;

/** The main screen's jobs, started and used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private FlareServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.start();
        // Committed synchronously so no test's MainActivity starts onboarding instead of the map.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first-start", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityController<MainActivity> open() throws InterruptedException {
        // setup() runs the activity through create, start and resume. The following 2000 ms let
        // the map, sign-in and database listeners settle before a test looks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.run(2000);
        return controller;
    }

    @Test
    public void locationIsAskedForCheckedAndShownAndTheIdleCameraPicksThePoint() throws Exception {
        // With location permissions denied and GPS off before opening, there is no own-position
        // marker, and the screen must both ask for fine location and start the location settings
        // for result.
        shadowOf(app).denyPermissions(FINE, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = open().get();
        GoogleMap map = activity.getGoogleMap$flare();
        assertNull(myMarker(map));

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(FINE), Arrays.asList(asked.requestedPermissions));
        // Searched by request code because the screen may start several activities for result.
        ShadowActivity.IntentForResult gpsDialog = startedForResult(activity, 1102);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gpsDialog.intent.getAction());

        // Refused: a toast, and the app's settings page to grant it there.
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission is required for the app to work!", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(activity, "android.settings.APPLICATION_DETAILS_SETTINGS"));

        // Granted there, GPS switched on in the dialog: the device's position shows, the camera on it.
        shadowOf(app).grantPermissions(FINE);
        AppHarness.moveTo(30.05, 31.24, 0f);
        // Delivering RESULT_OK for the settings intent stands for the user turning GPS on. With
        // permission granted and the fix moved, both the marker and the camera target must sit on
        // it.
        shadowOf(activity).receiveResult(gpsDialog.intent, Activity.RESULT_OK, null);
        AppHarness.run(1000);
        assertEquals(new LatLng(30.05, 31.24), myMarker(map).getPosition());
        assertEquals(new LatLng(30.05, 31.24), map.getCameraPosition().target);

        // The map moved away: its idle centre becomes the picked point and the character shows it.
        ImageView character = activity.findViewById(R.id.ivMapCharacter);
        // A 1 ms animation lets the camera go idle within the run. Its idle centre becomes
        // TrackingRepository's location, and the character shows at alpha 1 while the centre
        // differs from the user's position.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.06, 31.25), 18f), 1, null);
        AppHarness.run(1000);
        assertEquals(30.06, TrackingRepository.Companion.getLocation().getLatitude(), 1e-9);
        assertEquals(1f, character.getAlpha(), 0.01f);
        // Back on the user's own position, the character hides.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.05, 31.24), 18f), 1, null);
        AppHarness.run(1000);
        assertEquals(31.24, TrackingRepository.Companion.getLocation().getLongitude(), 1e-9);
        assertEquals(0f, character.getAlpha(), 0.01f);
    }

    @Test
    public void signedOutUserIsSignedInIdentifiedAndRecorded() throws Exception {
        // With no current user, open() has to sign in anonymously.
        signOut();
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();

        String uid = FirebaseAuth.getInstance().getUid();
        assertNotNull(uid);
        // The signed-in uid must be handed to Intercom as the user id and to Instabug as the user
        // email.
        assertEquals(uid, Intercom.client().getUserId());
        assertEquals(uid, Instabug.getUserEmail());
        // The lines loading card must be hidden once sign-in has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.cvGetLinesLoading).getVisibility());
        // Every resume with a signed-in user records the device under users/<uid>.
        controller.pause().resume();
        AppHarness.run(500);
        // Each device detail is read back under users/<uid>, with Object values compared as
        // strings.
        assertEquals("android", read("users/" + uid + "/os"));
        assertEquals(Build.VERSION.RELEASE, read("users/" + uid + "/os version"));
        assertEquals("2.0.0", read("users/" + uid + "/app version"));
    }

    @Test
    public void catalogueAndLiveLinesReachThePresenterAndTheLinesList() throws Exception {
        // Signed out: the sign-in adds a second live-lines listener beside the first.
        signOut();
        MainActivity activity = open().get();

        // Live lines, marked with *, come first in the catalogue, then the rest.
        assertEquals(Arrays.asList("101-north*", "101-south*", "202-east", "202-west", "303-north", "303-south"), catalogue());
        assertEquals("101-south", liveCollection("101").getLiveLines().get(1).getLineId());
        RecyclerView lines = activity.findViewById(R.id.rvLinesResult);
        // All six lines are listed. Row 0 is 101 with its live tag shown, and row 2 is a line that
        // isn't live, showing the no-GPS icon.
        assertEquals(6, lines.getAdapter().getItemCount());
        assertEquals("101", ((TextView) lines.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, lines.getChildAt(0).findViewById(R.id.tvIsLive).getVisibility());
        assertEquals(View.VISIBLE, lines.getChildAt(2).findViewById(R.id.ivLineNoGPS).getVisibility());

        // A line going live moves up to the live ones, and back down when it stops.
        FirebaseDatabase.getInstance().getReference("liveLines/303/303-south").setValue(map("name", "303", "destination", "New Town"));
        AppHarness.run(1000);
        assertEquals(Arrays.asList("101-north*", "101-south*", "303-south*", "202-east", "202-west", "303-north"), catalogue());
        assertEquals("303-south", liveCollection("303").getLiveLines().get(0).getLineId());
        assertEquals("New Town", ((TextView) lines.getChildAt(2).findViewById(R.id.tvDest)).getText().toString());
        // Clearing liveLines/303 returns 303-south to its old place and removes the 303 collection
        // altogether.
        FirebaseDatabase.getInstance().getReference("liveLines/303").setValue(null);
        AppHarness.run(1000);
        assertEquals(Arrays.asList("101-north*", "101-south*", "202-east", "202-west", "303-north", "303-south"), catalogue());
        assertNull(liveCollection("303"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void busesWhoseRouteNearsTheUserGetMovingMarkersAndLoseThem() throws Exception {
        putBus("bus-near-4", AppHarness.LAT, AppHarness.LNG);
        putBus("bus-gone-4", AppHarness.LAT, AppHarness.LNG);
        // 0.1° of latitude is about 11 km, so the far bus's route never comes within a kilometre
        // and it gets no marker.
        putBus("bus-far-4", AppHarness.LAT + 0.1, AppHarness.LNG);
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        GoogleMap map = activity.getGoogleMap$flare();

        Marker near = marker(map, "bus|bus-near-4");
        assertTrue(near.isVisible());
        assertTrue(marker(map, "bus|bus-gone-4").isVisible());
        assertNull(marker(map, "bus|bus-far-4"));
        LatLng before = near.getPosition();
        AppHarness.run(2500);
        // After 2.5 s the near bus's marker must have moved along its route.
        assertFalse(before.equals(near.getPosition()));

        // Moving the near bus 0.1° north and deleting the other must leave both markers on the map
        // but hidden.
        putBus("bus-near-4", AppHarness.LAT + 0.1, AppHarness.LNG);
        FirebaseDatabase.getInstance().getReference("liveBuses/bus-gone-4").setValue(null);
        AppHarness.run(1500);
        assertFalse(near.isVisible());
        assertFalse(marker(map, "bus|bus-gone-4").isVisible());
        // Back from another screen, buses are still followed.
        controller.pause().resume();
        putBus("bus-late-4", AppHarness.LAT, AppHarness.LNG);
        AppHarness.run(1500);
        assertTrue(marker(map, "bus|bus-late-4").isVisible());
    }

    @Test
    public void searchSheetShowsPredictionsLinesAndHistoryAndPagesMoreLines() throws Exception {
        // The newest three saves are Ramses, Ramses and Tahrir, so after merging equal addresses
        // the expected list is Tahrir, then Ramses.
        savePlaces("Cairo Tower, Cairo", "Ramses Station, Cairo", "Ramses Station, Cairo", "Tahrir Square, Cairo");
        // Adds 14 routes, x-10 to x-23, to the six catalogue lines for 20 in all. Only x-10 is
        // named "Museum Shuttle" and the others are "911" to "923".
        for (int i = 10; i < 24; i++) {
            FirebaseDatabase.getInstance().getReference("routeObjects/x-" + i).setValue(map("name", i == 10 ? "Museum Shuttle" : "9" + i, "destination", "Giza"));
        }
        MainActivity activity = open().get();
        EditText whereTo = activity.findViewById(R.id.etWhereTo);
        RecyclerView places = activity.findViewById(R.id.rvPlacesResult);
        RecyclerView lines = activity.findViewById(R.id.rvLinesResult);

        whereTo.performClick();
        AppHarness.run(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.getBottomSheetBehavior$flare().getState());
        // No text: the three newest places, newest first, each address once.
        assertEquals(Arrays.asList("Tahrir Square", "Ramses Station"), titles(places));
        // Before any scrolling, 15 of the 20 lines are listed.
        assertEquals(15, lines.getAdapter().getItemCount());

        // Typed text: place predictions (the progress bar gone once they are in) and the lines by name.
        whereTo.setText("museum");
        AppHarness.run(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.pbPlacesLoading).getVisibility());
        // The server's prediction for "museum" is a single place, and only the shuttle's name
        // contains the text.
        assertEquals(Arrays.asList("Egyptian Museum"), titles(places));
        assertEquals(Arrays.asList("Museum Shuttle"), titles(lines));

        whereTo.setText("");
        AppHarness.run(500);
        assertEquals(Arrays.asList("Tahrir Square", "Ramses Station"), titles(places));
        // Scrolling down the sheet pages in the remaining lines.
        activity.findViewById(R.id.bsMainRL).scrollTo(0, 300);
        AppHarness.run(500);
        assertEquals(20, lines.getAdapter().getItemCount());
    }

    @Test
    public void choosingAPlaceOpensItsLines() throws Exception {
        savePlaces("Tahrir Square, Cairo");
        MainActivity activity = open().get();
        RecyclerView places = activity.findViewById(R.id.rvPlacesResult);
        // Earlier starts are cleared so started() sees only intents from the taps below.
        shadowOf(activity).clearNextStartedActivities();

        places.getChildAt(0).performClick();
        Intent fromHistory = started(activity, LinesResultActivity.class);
        // The history row passes its stored address and id. savePlaces made "cairo-tahrir-square"
        // from "Tahrir Square, Cairo".
        assertEquals("Tahrir Square, Cairo", fromHistory.getStringExtra("placeAddress"));
        assertEquals("cairo-tahrir-square", fromHistory.getStringExtra("placeId"));

        // Counted before the pick, because history rows may remain from earlier tests. The check
        // below is relative to this count.
        int towers = saved("placeId=cairo-tower");
        ((EditText) activity.findViewById(R.id.etWhereTo)).setText("tower");
        AppHarness.run(1000);
        places.getChildAt(0).performClick();
        Intent picked = started(activity, LinesResultActivity.class);
        assertEquals("cairo-tower", picked.getStringExtra("placeId"));
        // A picked prediction passes the server's full address rather than the typed text,
        // together with the presenter's sorted route list.
        assertEquals("Cairo Tower, Hadayek El Zohreya Street, Cairo, Egypt", picked.getStringExtra("placeAddress"));
        ArrayList<RouteObject> routes = picked.getParcelableArrayListExtra("route-objects-list");
        assertEquals(MainPresenter.Companion.getSortedRouteObjects(), routes);
        // The lines screen, once it has found the place, keeps it in the history.
        Robolectric.buildActivity(LinesResultActivity.class, picked).setup();
        AppHarness.run(2000);
        assertEquals(towers + 1, saved("placeId=cairo-tower"));
    }

    @Test
    public void choosingALineOpensItWithItsOppositeDirectionAndSavesIt() throws Exception {
        MainActivity activity = open().get();
        shadowOf(activity).clearNextStartedActivities();

        // Counted first for the same reason as the place history above.
        int oldBridges = saved("lineId=202-west, lineName=202, lineDestination=Old Bridge");
        ((EditText) activity.findViewById(R.id.etWhereTo)).setText("202");
        AppHarness.run(1000);
        ((RecyclerView) activity.findViewById(R.id.rvLinesResult)).getChildAt(1).performClick();
        Intent line = started(activity, SelectedLineActivity.class);
        assertEquals("202-west", line.getStringExtra("selectedLineCollection"));
        assertEquals("202", line.getStringExtra(SelectedLineActivity.Companion.getSelectedNameExtra()));
        assertEquals("Old Bridge", line.getStringExtra(SelectedLineActivity.Companion.getSelectedDestinationExtra()));
        assertEquals("202-east", line.getStringExtra(SelectedLineActivity.Companion.getOppositeKeyExtra()));
        assertEquals("Stadium", line.getStringExtra(SelectedLineActivity.Companion.getOppositeDestinationExtra()));
        AppHarness.run(2000);
        assertEquals(oldBridges + 1, saved("lineId=202-west, lineName=202, lineDestination=Old Bridge"));

        // The line drawer elsewhere posts its choice on the EventBus.
        LineCollection collection = liveCollection("101");
        // Posting a LineChoiceModel with index 1 must open SelectedLineActivity with the whole
        // collection and that index.
        EventBus.getDefault().post(new LineChoiceModel(collection, 1, collection.getLiveLines().get(1)));
        AppHarness.run(100);
        Intent chosen = started(activity, SelectedLineActivity.class);
        assertEquals(collection, chosen.getSerializableExtra("selectedLineCollection"));
        assertEquals(1, chosen.getSerializableExtra(LineViewPagerAdapter.Companion.getSelectedLineKey()));
    }

    @Test
    public void mapTapsDrawABusRouteOpenItsLineAndClearTheSelection() throws Exception {
        putBus("bus-tap-8", AppHarness.LAT, AppHarness.LNG);
        MainActivity activity = open().get();
        GoogleMap map = activity.getGoogleMap$flare();
        shadowOf(activity).clearNextStartedActivities();
        // The own-position marker has no tag: the tap is taken and nothing opens.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(myMarker(map)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        map.getOnMarkerClickListener().onMarkerClick(marker(map, "bus|bus-tap-8"));
        Polyline route = null;
        // The last visible polyline is taken as the drawn route.
        for (Polyline p : map.getPolylines()) if (p.isVisible()) route = p;
        // putBus encodes three points, so the route has three, the last 0.004° north of the bus's
        // position.
        assertEquals(3, route.getPoints().size());
        assertEquals(AppHarness.LAT + 0.004, route.getPoints().get(2).latitude, 1e-5);
        Marker label = marker(map, "label|bus-tap-8");
        assertTrue(label.isVisible());

        map.getOnMarkerClickListener().onMarkerClick(label);
        Intent line = started(activity, SelectedLineActivity.class);
        assertEquals("101", ((LineCollection) line.getSerializableExtra("selectedLineCollection")).getLineId());

        // A tap on the map must hide both the route and the label.
        map.getOnMapClickListener().onMapClick(new LatLng(AppHarness.LAT, AppHarness.LNG));
        assertFalse(route.isVisible());
        assertFalse(label.isVisible());
    }

    @Test
    public void profileCardShowsTrackersInfoAndTheAvatarSheetSavesNameAndAvatar() throws Exception {
        // Signs in only if no user is left from an earlier test, so the profile is written under
        // the current uid before the screen opens.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getUid();
        FirebaseDatabase.getInstance().getReference("users/" + uid)
                .setValue(map("usersHelped", 7, "helpedYou", Arrays.asList("a", "b"), "username", "Mona", "avatarName", "Avatar5"));
        MainActivity activity = open().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clProfile).getVisibility());
        // The first count is usersHelped, 7, and the second is the size of the helpedYou list, 2.
        assertEquals("You helped 7 people & 2 people helped You", text(activity, R.id.tvNumberOfPeopleHelpedUser));
        assertEquals("Mona!", text(activity, R.id.tvTrackerName));
        ImageView avatar = activity.findViewById(R.id.ivProfileAvatar);
        // avatarName "Avatar5" must select the avatar5 drawable.
        assertEquals(R.drawable.avatar5, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        avatar.performClick();
        // The avatar tap opens a dialog. The root view of its submit button gives the whole sheet.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.btnTrackingSubmit).getRootView();
        ((EditText) sheet.findViewById(R.id.etTrackingName)).setText("Sami");
        AppHarness.run(100);
        ((RecyclerView) sheet.findViewById(R.id.rvAvatars)).getChildAt(8).performClick();
        sheet.findViewById(R.id.btnTrackingSubmit).performClick();
        AppHarness.run(500);
        assertEquals("Sami", read("users/" + uid + "/username"));
        assertEquals("Avatar8", read("users/" + uid + "/avatarName"));
        assertEquals("Sami!", text(activity, R.id.tvTrackerName));
        assertEquals(R.drawable.avatar8, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noConnectionShowsAnIndefiniteSnackbarUntilItReturns() throws Exception {
        // Screens of earlier tests in this JVM stay in the shared receiver's other slots.
        for (String slot : new String[] {"secondaryListener", "tertiaryListener"}) {
            Field field = ConnectivityReceiver.class.getDeclaredField(slot);
            field.setAccessible(true);
            field.set(ConnectivityReceiver.INSTANCE, null);
        }
        MainActivity activity = open().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String message = app.getString(R.string.noInternetConnection);

        // With no active network, a connectivity broadcast must put the no-internet text somewhere
        // visible in the window.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.run(3000);
        assertTrue(shows(activity.getWindow().getDecorView(), message));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.run(1000);
        assertFalse(shows(activity.getWindow().getDecorView(), message));

        // A place's lines screen that was opened and closed leaves the warning to the main screen.
        Intent place = new Intent(app, LinesResultActivity.class).putExtra("placeId", "cairo-tower").putExtra("placeAddress", "Cairo Tower, Cairo")
                .putParcelableArrayListExtra(LinesResultActivity.RouteObjectList, new ArrayList<RouteObject>());
        // A lines screen is opened and fully closed, then the network is lost again. The main
        // screen must still show the warning, so closing the other screen must not take the shared
        // receiver's main slot away.
        Robolectric.buildActivity(LinesResultActivity.class, place).setup().pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.run(3000);
        assertTrue(shows(activity.getWindow().getDecorView(), message));
    }

    // ---- helpers ----

    /** A bus on line 101-north whose route runs north through (lat, lng), as the tracking server writes it. */
    private static void putBus(String id, double lat, double lng) {
        // Three points 0.004° apart, about 445 m each, run north through (lat, lng). The bus
        // starts at the southern point, with the current time as its timestamp.
        String route = PolyUtil.encode(Arrays.asList(new LatLng(lat - 0.004, lng), new LatLng(lat, lng), new LatLng(lat + 0.004, lng)));
        FirebaseDatabase.getInstance().getReference("liveBuses/" + id).setValue(map("lineKey", "101-north", "name", "101", "markerRoute", route,
                "location", map("lat", lat - 0.004, "lng", lng), "timestamp", System.currentTimeMillis(), "durationToEnd", 20000.0));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate, so an even count of arguments with String keys is expected.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private void savePlaces(String... addresses) throws Exception {
        onWorker(() -> {
            for (String address : addresses) {
                // The id is "cairo-" plus the text before the first comma, lower-cased, with
                // spaces as hyphens: "Ramses Station, Cairo" gives "cairo-ramses-station". Every
                // address needs a comma.
                String id = "cairo-" + address.substring(0, address.indexOf(',')).toLowerCase().replace(' ', '-');
                // A null first argument is passed, and the remaining values are the id, zero
                // coordinates and the full address.
                PlacesRoomDatabase.Companion.getDatabase(app).placesDao().addHistoryPlace(new HistoryPlace(null, id, 0, 0, address));
            }
            return null;
        });
    }

    /** How many history rows (places, or lines) read with that text, e.g. "placeId=cairo-tower". */
    private int saved(String text) throws Exception {
        int n = 0;
        // Text starting with "place" selects the places table, and any other text the lines table.
        // A row counts when its toString contains the text, so the count depends on the models'
        // toString format.
        for (Object row : onWorker(() -> text.startsWith("place") ? PlacesRoomDatabase.Companion.getDatabase(app).placesDao().getHistoryPlaces()
                : LinesRoomDatabase.Companion.getDatabase(app).linesDao().getHistoryLines())) {
            if (row.toString().contains(text)) n++;
        }
        return n;
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T onWorker(java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        new Thread(task).start();
        // Blocks until the worker finishes. Its exceptions come back wrapped in
        // ExecutionException.
        return task.get();
    }

    private static List<String> catalogue() {
        List<String> keys = new ArrayList<>();
        // Gives each line key, with * when the line is live, in the presenter's sorted order.
        for (RouteObject r : MainPresenter.Companion.getSortedRouteObjects()) keys.add(r.getLineKey() + (r.isLive() ? "*" : ""));
        return keys;
    }

    private static void signOut() throws Exception {
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        // Clears FirebaseAuth's private currentUser field so the next MainActivity finds nobody
        // signed in.
        user.set(FirebaseAuth.getInstance(), null);
    }

    private static LineCollection liveCollection(String id) {
        for (LineCollection c : MainPresenter.Companion.getLiveLineCollections()) if (c.getLineId().equals(id)) return c;
        return null;
    }

    private static Marker myMarker(GoogleMap map) {
        for (Marker m : map.getMarkers()) {
            // The own-position marker has no tag, so it is found by its icon, which depends on
            // descriptors made from one resource comparing equal.
            if (BitmapDescriptorFactory.fromResource(R.drawable.current_location_clone).equals(m.getIcon())) return m;
        }
        return null;
    }

    private static Marker marker(GoogleMap map, String tag) {
        for (Marker m : map.getMarkers()) if (tag.equals(m.getTag())) return m;
        return null;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A hidden list reads as empty, and only child rows laid out at this moment are counted.
        if (list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search that stops at any view not VISIBLE, so text under a hidden parent
        // counts as not shown.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static Intent started(Activity activity, Class<?> screen) {
        return started(activity, screen.getName());
    }

    /** The next started screen of that class or action. */
    private static Intent started(Activity activity, String screen) {
        // Consumes started intents until one matches by action or by class name. Intents before
        // the match are used up, and null means none matched.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (screen.equals(next.getAction()) || next.getComponent() != null && next.getComponent().getClassName().equals(screen)) return next;
        }
        return null;
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity activity, int requestCode) {
        for (ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult(); next != null;
             next = shadowOf(activity).getNextStartedActivityForResult()) {
            if (next.requestCode == requestCode) return next;
        }
        return null;
    }

    private static Object read(String path) throws InterruptedException {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Reads as Object, so strings and numbers both come back as stored.
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(listener);
        AppHarness.run(100);
        FirebaseDatabase.getInstance().getReference(path).removeEventListener(listener);
        return value[0];
    }
}
