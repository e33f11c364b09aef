/*
 * Tests the rules MainActivity's helpers rest on, each in isolation: the route filter, the
 * ordering and trimming of history, and the bus-proximity check. A MainPresenter is built on the
 * provided repository and on a MainScreen made with java.lang.reflect.Proxy, which records each
 * call in told, so tests assert on what the presenter asked its screen to do. A bare
 * FragmentActivity provides the Context for views, adapters and handlers.
 */
package app.flare.flare.mainactivity;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.flare.flare.callbacks.TrackingRepository;
import app.flare.flare.data.models.Bus;
import app.flare.flare.data.models.HistoryLine;
import app.flare.flare.data.models.HistoryPlace;
import app.flare.flare.data.models.RouteObject;
import app.flare.flare.utils.RepositoryProvider;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;

/** The rules the main screen's jobs rest on, each able to fail on its own. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /** What the presenter told its screen: method name and first argument. */
    private final List<Object> told = new ArrayList<>();
    private final MainPresenter presenter = new MainPresenter(RepositoryProvider.INSTANCE.provideRepository(),
            (MainScreen) Proxy.newProxyInstance(MainScreen.class.getClassLoader(), new Class<?>[]{MainScreen.class}, (proxy, method, args) -> {
                // Each call is kept as [method name, first argument], and setPresenter is left out
                // so told holds only screen updates. The proxy returns null for every call.
                if (!method.getName().equals("setPresenter")) told.add(Arrays.asList(method.getName(), args[0]));
                return null;
            }));

    @Test
    public void routeFilterMatchesNamesOnceIgnoringCaseAndHidesTheListWhenNothingMatches() {
        RecyclerView list = new RecyclerView(activity);
        View separator = new View(activity);
        // The adapter starts empty with a no-op SearchCallback. It gets the list and separator
        // views so the filter can hide or show them.
        LinesAdapter adapter = new LinesAdapter(activity, 0, new ArrayList<>(), new ArrayList<>(), new SearchCallback() {
        }, list, separator);
        RouteObject museum = new RouteObject("m-1", "Giza", "Museum Shuttle", false);
        // Two routes share the name "101", and the same museum object is listed twice.
        adapter.setReorderedRouteObjects(Arrays.asList(new RouteObject("101-n", "Central", "101", true),
                new RouteObject("101-s", "University", "101", true), museum, museum));
        RouteFilter filter = new RouteFilter(adapter);

        // "MUSEUM" matches "Museum Shuttle" despite its case, and the duplicate entry must appear
        // only once.
        filter.filter("MUSEUM");
        assertEquals(Arrays.asList(museum), adapter.getFilteredLines());
        filter.filter("xyz");
        assertEquals(0, adapter.getFilteredLines().size());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, separator.getVisibility());
        // "1" matches both "101" routes but not the museum, and the list and separator become
        // visible again.
        filter.filter("1");
        assertEquals(2, adapter.getFilteredLines().size());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, separator.getVisibility());
    }

    @Test
    public void historyIsOrderedByKeyAndPlacesAreCutToTheThreeNewest() {
        // Keys 4, 1, 5, 2, 3 must leave 3, 4, 5, the three highest in ascending order. Given two
        // places, both stay, as 1 then 2.
        new HistoryPlacesHandler(presenter, new Ref.IntRef(), activity).processHistoryPlaces(Arrays.asList(place(4), place(1), place(5), place(2), place(3)));
        assertEquals(Arrays.asList(3, 4, 5), placeKeys(presenter.getRecentHistoryPlaces()));
        new HistoryPlacesHandler(presenter, new Ref.IntRef(), activity).processHistoryPlaces(Arrays.asList(place(2), place(1)));
        assertEquals(Arrays.asList(1, 2), placeKeys(presenter.getRecentHistoryPlaces()));

        new HistoryLinesHandler(presenter, activity).processHistoryLines(Arrays.asList(line(3), line(1), line(2)));
        // The lines handler sorts 3, 1, 2 into 1, 2, 3 and passes the whole list to
        // showHistoryLines. Index 0 holds because the place handlers made no screen call.
        assertEquals(Arrays.asList("showHistoryLines", Arrays.asList(line(1), line(2), line(3))), told.get(0));
    }

    @Test
    public void aBusIsDrawnOnlyWhileItsRoutePassesWithinAKilometreOfTheUser() {
        Bus bus = new Bus();
        bus.setBusId("b-1");
        // The route runs north from 30.04 to 30.05 along longitude 31.23, and the bus is projected
        // to its midpoint.
        bus.setRoute(PolyUtil.encode(Arrays.asList(new LatLng(30.04, 31.23), new LatLng(30.05, 31.23))));
        Pair<Bus, LatLng> projected = new Pair<>(bus, new LatLng(30.045, 31.23));
        BusProximityCallback proximity = new BusProximityCallback(presenter);

        // With no user location, nothing is recorded.
        TrackingRepository.Companion.setLocation(null);
        proximity.checkBusProximity(projected, null, null, null);
        // 0.005° of longitude east at latitude 30 is about 0.48 km, within a kilometre, so
        // drawBusRoute is told with the pair.
        TrackingRepository.Companion.setLocation(at(30.046, 31.235));
        proximity.checkBusProximity(projected, null, null, null);
        // A call with only an error must tell the screen nothing.
        proximity.checkBusProximity(null, null, null, new IllegalStateException("no position"));
        // 0.02° east is about 1.9 km, beyond a kilometre, so removeBusMarker is told with the bus
        // id "b-1".
        TrackingRepository.Companion.setLocation(at(30.046, 31.25));
        proximity.checkBusProximity(projected, null, null, null);
        assertEquals(Arrays.asList(Arrays.asList("drawBusRoute", projected), Arrays.asList("removeBusMarker", "b-1")), told);
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static HistoryPlace place(int key) {
        // Places built here differ only by key; coordinates are zero and the id and name derive
        // from the key.
        return new HistoryPlace(key, "p" + key, 0, 0, "Place " + key);
    }

    private static HistoryLine line(int key) {
        return new HistoryLine(key, "l" + key, "Line " + key, "Dest");
    }

    private static List<Integer> placeKeys(List<HistoryPlace> places) {
        List<Integer> keys = new ArrayList<>();
        for (HistoryPlace p : places) keys.add(p.getPlaceKey());
        return keys;
    }
}
