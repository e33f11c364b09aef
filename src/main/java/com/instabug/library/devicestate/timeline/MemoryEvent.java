/*
 * Records one memory or storage reading as a long value with an optional total, serialized as
 * {"t","v"} plus "total" when one is set.
 */
package com.instabug.library.devicestate.timeline;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryEvent extends TimelineEvent {
    private long value;
    private long total;

    public MemoryEvent(long value) {
        this.value = value;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson(value);
        // A total of zero or less is left out, and fromJson leaves total at 0 when the key is
        // absent, so such events read back unchanged.
        if (total > 0) {
            json.put("total", total);
        }

        return json;
    }

    public MemoryEvent(long value, long total) {
        this.value = value;
        this.total = total;
    }

    private static MemoryEvent fromJson(JSONObject json) throws JSONException {
        // Missing "v" or "t" throws JSONException, which ends the whole array read in
        // fromJsonArray.
        MemoryEvent event = new MemoryEvent(json.getLong("v"));
        if (json.has("total")) {
            event.setTotal(json.getLong("total"));
        }
        event.setTime(json.getDouble("t"));
        return event;
    }

    static LinkedList<TimelineEvent> fromJsonArray(JSONArray json) throws JSONException{
        LinkedList<TimelineEvent> events = new LinkedList<>();
        for (int i = 0; i < json.length(); i++){
            events.add(fromJson(json.getJSONObject(i)));
        }
        return events;
    }
}
