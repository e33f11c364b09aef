/*
 * Checks the two Room history stores directly. A saved place comes back with its fields and a
 * generated key, and saved lines come back newest first, at most fifteen. All database work runs
 * on a worker thread, and the test waits for it with get.
 */
package app.flare.flare.lineresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.flare.flare.data.models.HistoryLine;
import app.flare.flare.data.models.HistoryPlace;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabasesTest {

    // Room refuses queries on the main thread, which is the test's thread under Robolectric.
    private static <T> T offMain(Callable<T> work) throws Exception {
        // get() blocks until the work is done and rethrows any failure wrapped in
        // ExecutionException, so an error inside the work fails the test.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void savedPlaceIsReadBackFromPlacesHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistoryPlaceStore dao = PlacesRoomDatabase.Companion.getDatabase(context).placesDao();
        List<HistoryPlace> places = offMain(() -> {
            dao.addHistoryPlace(new HistoryPlace(null, "place-1", 32.08, 34.78, "Dizengoff Center, Tel Aviv"));
            return dao.getHistoryPlaces();
        });
        // Other tests in this JVM may have saved places too: find this one by its id.
        HistoryPlace saved = places.stream().filter(p -> p.getPlaceId().equals("place-1")).findFirst().get();
        assertEquals(32.08, saved.getLat(), 1e-9);
        assertEquals("Dizengoff Center, Tel Aviv", saved.getAddress());
        // The key was given as null, so the database assigns one, and it must be positive.
        assertTrue(saved.getPlaceKey() > 0);
    }

    @Test
    public void savedLinesAreReadBackNewestFirstFifteenAtMost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistoryLinesDao dao = LinesRoomDatabase.Companion.getDatabase(context).linesDao();
        List<HistoryLine> lines = offMain(() -> {
            for (int i = 1; i <= 16; i++) dao.insertHistoryLine(new HistoryLine(null, "line-" + i, "L" + i, "Stop " + i));
            return dao.getHistoryLines();
        });
        // Sixteen lines were inserted, and the newest fifteen are L16 down to line-2, so line-1 is
        // dropped and index 14 holds line-2.
        assertEquals(15, lines.size());
        assertEquals("L16", lines.get(0).getLineName());
        assertEquals("Stop 16", lines.get(0).getLineDestination());
        assertEquals("line-2", lines.get(14).getLineId());
    }
}
