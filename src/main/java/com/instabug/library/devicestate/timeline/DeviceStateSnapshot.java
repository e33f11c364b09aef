/*
 * Collects five device-state timelines plus the device's total storage and converts them to and
 * from one JSON report. Callers append events through the add methods; copy() keeps the newest 30
 * battery, connectivity and orientation events and the newest 120 memory and storage events.
 * toJson() overwrites each event's time from its list position, then writes every list under
 * "timeline", with the storage section also getting "total".
 */
package com.instabug.library.devicestate.timeline;

import android.support.annotation.VisibleForTesting;

import com.instabug.library.util.DeviceStateProvider;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateSnapshot implements Serializable {

    private LinkedList<TimelineEvent> batteryEvents = new LinkedList<>();
    private LinkedList<TimelineEvent> connectivityEvents = new LinkedList<>();
    private LinkedList<TimelineEvent> memoryEvents = new LinkedList<>();
    private LinkedList<TimelineEvent> storageEvents = new LinkedList<>();
    private LinkedList<TimelineEvent> orientationEvents = new LinkedList<>();

    private long getTotalStorage() {
        return totalStorage;
    }

    private long totalStorage;

    public DeviceStateSnapshot() {
        totalStorage = DeviceStateProvider.getTotalStorage();
    }

    public void addBatteryEvent(float level, boolean plugged) {
        batteryEvents.add(new BatteryEvent(level, plugged));
    }

    public void addStorageEvent(MemoryEvent event) {
        storageEvents.add(event);
    }

    public void addConnectivityEvent(ConnectivityEvent event) {
        connectivityEvents.add(event);
    }

    public JSONObject toJson() {
        // Times are rewritten on each call, discarding those read by fromJson; 30 and 120 match
        // the trim limits in copy().
        assignTimes(batteryEvents, 30);
        assignTimes(connectivityEvents, 30);
        assignTimes(orientationEvents, 30);

        assignTimes(memoryEvents, 120);
        assignTimes(storageEvents, 120);

        JSONObject json = new JSONObject();
        try {
            json.put("version", 1)
                    .put("platform", "Android")
                    .put("battery", toTimelineJson(batteryEvents))
                    .put("orientation", toTimelineJson(orientationEvents))
                    .put("battery", toTimelineJson(batteryEvents))
                    .put("connectivity", toTimelineJson(connectivityEvents))
                    .put("memory", toTimelineJson(memoryEvents))
                    .put("storage", toTimelineJson(storageEvents).put("total", getTotalStorage()));
        } catch (JSONException e) {
            // Errors are only printed, so a failure returns the fields added before it.
            e.printStackTrace();
        }

        return json;
    }

    public void addMemoryEvent(MemoryEvent event) {
        memoryEvents.add(event);
    }

    public void addOrientationEvent(OrientationEvent event) {
        orientationEvents.add(event);
    }

    public DeviceStateSnapshot copy() {
        DeviceStateSnapshot copy = new DeviceStateSnapshot();
        // The lists are new but the events are shared with this snapshot, so toJson() on either
        // rewrites times on both.
        copy.batteryEvents = trimTimeline(batteryEvents, 30);
        copy.connectivityEvents = trimTimeline(connectivityEvents, 30);
        copy.orientationEvents = trimTimeline(orientationEvents, 30);
        copy.memoryEvents = trimTimeline(memoryEvents, 120);
        copy.storageEvents = trimTimeline(storageEvents, 120);

        copy.totalStorage = totalStorage;

        return copy;
    }


    @VisibleForTesting
    public static void assignTimes(LinkedList<TimelineEvent> events, float durationInSeconds) {
        for (int i = 0; i < events.size(); i++) {
            // Index i gets i * 60 / durationInSeconds seconds, cut to whole milliseconds, then
            // rounded to hundredths: with 30, index 3 gives 6000 ms, 600, then 6.0, so 30 events
            // span 0 to 58 s and 120 events span 0 to 59.5 s in 0.5 s steps.
            long time = (long) (((float) i / durationInSeconds) * (float) (TimeUnit.SECONDS.toMillis(60)));
            time = Math.round((double) time / 10d);
            events.get(i).setTime(((double) time) / 100d);
        }
    }


    @VisibleForTesting
    public static LinkedList<TimelineEvent> trimTimeline(LinkedList<TimelineEvent> events, int limit) {
        LinkedList<TimelineEvent> trimmed = new LinkedList<>();
        LinkedList<TimelineEvent> copy = (LinkedList) events.clone();

        // Shorter lists are copied whole; otherwise events are taken from the end and pushed to
        // the front, keeping their order, so 35 events with limit 30 yield events 5 through 34;
        // the clone leaves the caller's list unchanged.
        if (copy.size() < limit) {
            trimmed.addAll(copy);
        } else {
            for (int i = 0; i < limit; i++) {
                TimelineEvent e = copy.pollLast();
                if (e == null) {
                    break;
                } else {
                    trimmed.addFirst(e);
                }
            }
            copy.clear();
            copy.addAll(trimmed);
        }

        return trimmed;
    }

    private JSONObject toTimelineJson(LinkedList<TimelineEvent> events) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timeline", TimelineEvent.toJsonArray(events));
        return json;
    }

    public static DeviceStateSnapshot fromJson(JSONObject json) {
        // A missing section or bad entry is printed, leaving that list and the later ones empty;
        // total storage is the constructor's reading of this device.
        DeviceStateSnapshot snapshot = new DeviceStateSnapshot();

        try {
            snapshot.batteryEvents = BatteryEvent.fromJsonArray(
                    json.getJSONObject("battery").getJSONArray("timeline"));

            snapshot.connectivityEvents = ConnectivityEvent.fromJsonArray(
                    json.getJSONObject("connectivity").getJSONArray("timeline"));

            snapshot.orientationEvents = OrientationEvent.fromJsonArray(
                    json.getJSONObject("orientation").getJSONArray("timeline"));

            snapshot.memoryEvents = MemoryEvent.fromJsonArray(
                    json.getJSONObject("memory").getJSONArray("timeline"));

            snapshot.storageEvents = MemoryEvent.fromJsonArray(
                    json.getJSONObject("storage").getJSONArray("timeline"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return snapshot;
    }
}
