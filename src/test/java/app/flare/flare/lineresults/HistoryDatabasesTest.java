package app.flare.flare.lineresults;

import static org.junit.Assert.assertEquals;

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
        assertEquals(1, places.size());
        assertEquals("place-1", places.get(0).getPlaceId());
        assertEquals(32.08, places.get(0).getLat(), 1e-9);
        assertEquals("Dizengoff Center, Tel Aviv", places.get(0).getAddress());
        assertEquals(Integer.valueOf(1), places.get(0).getPlaceKey());
    }

    @Test
    public void savedLinesAreReadBackFromLinesHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistoryLinesDao dao = LinesRoomDatabase.Companion.getDatabase(context).linesDao();
        List<HistoryLine> lines = offMain(() -> {
            dao.insertHistoryLine(new HistoryLine(null, "line-5", "5", "Central Station"));
            dao.insertHistoryLine(new HistoryLine(null, "line-18", "18", "Port"));
            return dao.getHistoryLines();
        });
        assertEquals(2, lines.size());
        assertEquals("18", lines.get(0).getLineName());
        assertEquals("Port", lines.get(0).getLineDestination());
        assertEquals("line-5", lines.get(1).getLineId());
    }
}
