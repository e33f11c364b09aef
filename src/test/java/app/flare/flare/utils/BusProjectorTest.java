/*
 * Checks the threading of BusProjector. A projection stopped and restarted while its callback is
 * still running must not run the old pass again. Stopping must leave no extra
 * "projectBusesHandlerThread" alive. A round of BusEtaUpdater that throws must not prevent the
 * next round. The tests wait on latches, polling them while the harness clock advances.
 */
package app.flare.flare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.flare.flare.AppHarness;
import app.flare.flare.data.models.Bus;
import app.flare.flare.data.models.ETAResponse;
import kotlin.Unit;

/** The projection's passes run on their own threads, on the clock AppHarness.run advances. */
@RunWith(RobolectricTestRunner.class)
public class BusProjectorTest {

    /**
     * Builds a bus whose route is the encoded polyline of the given points and whose location is
     * the first point. LocationDouble takes longitude first, then latitude. At least one point is
     * needed, or route[0] throws.
     */
    private static Bus bus(LatLng... route) {
        Bus bus = new Bus();
        bus.setRoute(PolyUtil.encode(Arrays.asList(route)));
        bus.setLocation(new Bus.LocationDouble(route[0].longitude, route[0].latitude));
        return bus;
    }

    /**
     * Counts live threads with exactly this name. The test compares the count before and after,
     * because threads from other work may share the name.
     */
    private static long aliveThreads(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && name.equals(t.getName())).count();
    }

    /**
     * Advances the clock in 100 ms steps, at most 50 times (about 5 s), and stops early once the
     * latch reaches zero.
     */
    private static boolean reached(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 50 && latch.getCount() > 0; i++) AppHarness.run(100);
        return latch.getCount() == 0;
    }

    @Test
    public void aProjectionRestartedDuringAPassLeavesNoOldPassRunningAndStopEndsEveryThread() throws Exception {
        Bus bus = bus(new LatLng(30.0, 31.0), new LatLng(30.0, 31.1));
        BusProjector projector = new BusProjector();
        CountDownLatch inPass = new CountDownLatch(1), restarted = new CountDownLatch(1);
        AtomicInteger oldPasses = new AtomicInteger();
        // The first callback blocks until restarted is counted down, for at most 5 s, so the stop
        // and restart below happen while this pass is still inside the callback.
        projector.startBusProjection(bus, null, (pair, line, distance, error) -> {
            oldPasses.incrementAndGet();
            inPass.countDown();
            try {
                restarted.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return Unit.INSTANCE;
        });
        assertTrue(reached(inPass));
        // The line's bus is chosen again while a pass runs, as the line screen does.
        projector.stopProjection();
        projector.startBusProjection(bus, null, (pair, line, distance, error) -> Unit.INSTANCE);
        restarted.countDown();
        AppHarness.run(1000);
        projector.stopProjection();
        // Exactly one old pass is counted: after the restart, the first callback is never called
        // again, even with 1000 ms more of clock time.
        assertEquals(1, oldPasses.get());

        long before = aliveThreads("projectBusesHandlerThread");
        // Two projectBuses calls in a row followed by one stop must bring the named-thread count
        // back to its earlier value within 500 ms of wall time.
        projector.projectBuses(Collections.singletonList(bus), null, (pair, line, distance, error) -> Unit.INSTANCE);
        projector.projectBuses(Collections.singletonList(bus), null, (pair, line, distance, error) -> Unit.INSTANCE);
        projector.stopProjection();
        Thread.sleep(500);
        assertEquals(before, aliveThreads("projectBusesHandlerThread"));
    }

    @Test
    public void aRoundThatFailsIsFollowedByTheNextRound() throws Exception {
        BusProjector projector = new BusProjector();
        projector.projectBuses(Collections.emptyList(), null, (pair, line, distance, error) -> Unit.INSTANCE);
        // A route of one point cannot be cut, so this round throws.
        Bus bus = bus(new LatLng(30.0, 31.0));
        // The bus sits at longitude 31.05, latitude 30.0, away from its single-point route.
        bus.setLocation(new Bus.LocationDouble(31.05, 30.0));
        CountDownLatch projected = new CountDownLatch(1);
        BusEtaUpdater updater = new BusEtaUpdater(projector, Collections.singletonList(bus), new ETAResponse.UserPoint(31.0, 30.0), b -> {
            projected.countDown();
            return Unit.INSTANCE;
        });
        // The test calls run only once. The route then gains a second point, so a projection
        // reaching the callback shows that a further round ran after the failing one.
        updater.run();
        bus.setRoute(PolyUtil.encode(Arrays.asList(new LatLng(30.0, 31.0), new LatLng(30.0, 31.1))));
        assertTrue(reached(projected));
        projector.stopProjection();
    }
}
