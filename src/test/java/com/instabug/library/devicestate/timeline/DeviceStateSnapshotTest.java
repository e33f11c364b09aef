/*
 * Checks that a DeviceStateSnapshot written to JSON and read back writes the same JSON text again.
 * This covers battery, connectivity, memory and orientation events, including a network whose type
 * name is not one of the usual kinds. A third test checks that starting DeviceStateSyncTask fills
 * the core singleton's lastSnapshot field within 5 s.
 */
package com.instabug.library.devicestate.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.instabug.library.InstabugCore;
import com.instabug.library.network.task.DeviceStateSyncTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateSnapshotTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the shadow ConnectivityManager's active network to the given info and then creates the
     * event from the context, so the event reflects exactly that network.
     */
    private ConnectivityEvent connectedTo(NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(network);
        return ConnectivityEvent.create(context);
    }

    /**
     * Compares JSON text rather than objects. Every field written, and its order, must come back
     * the same after fromJson, so a field dropped while reading shows up as a mismatch.
     */
    private static void roundTrip(DeviceStateSnapshot snapshot) {
        JSONObject json = snapshot.toJson();
        assertEquals(json.toString(), DeviceStateSnapshot.fromJson(json).toJson().toString());
    }

    @Test
    public void snapshotTimelinesSurviveJson() {
        DeviceStateSnapshot snapshot = new DeviceStateSnapshot();
        snapshot.addBatteryEvent(0.5f, true);
        snapshot.addConnectivityEvent(connectedTo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        snapshot.addMemoryEvent(new MemoryEvent(512, 2048));
        // Two orientation events check that a timeline keeps more than one entry, in order.
        snapshot.addOrientationEvent(new OrientationEvent("portrait"));
        snapshot.addOrientationEvent(new OrientationEvent("landscape"));
        roundTrip(snapshot);
    }

    @Test
    public void otherNetworkKindKeepsConnectivityAndLaterTimelines() {
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true);
        // The type name is set by reflection because newInstance takes none. The orientation event
        // added after it checks that later timelines survive alongside this connectivity entry.
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET"); // as a device names it
        DeviceStateSnapshot snapshot = new DeviceStateSnapshot();
        snapshot.addConnectivityEvent(connectedTo(ethernet));
        snapshot.addOrientationEvent(new OrientationEvent("portrait"));
        roundTrip(snapshot);
    }

    @Test
    public void startedSyncTaskRunsInstabugSync() throws Exception {
        // lastSnapshot is cleared by reflection first, so a non-null value afterwards can only
        // come from the started task. The loop then polls every 20 ms for up to 5 s of wall time.
        Field kept = InstabugCore.class.getDeclaredField("lastSnapshot");
        kept.setAccessible(true);
        kept.set(InstabugCore.getInstance(), null);
        DeviceStateSyncTask.start(context);
        long end = System.currentTimeMillis() + 5000;
        while (kept.get(InstabugCore.getInstance()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(kept.get(InstabugCore.getInstance()));
    }
}
