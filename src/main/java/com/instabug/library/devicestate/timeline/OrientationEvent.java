/*
 * Records one orientation value as a string timeline entry; toJson writes {"t","v"} through the
 * base class and fromJson reads both back.
 */
package com.instabug.library.devicestate.timeline;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientationEvent extends TimelineEvent {

    private String value;

    public OrientationEvent(String orientation) {
        this.value = orientation;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson(value);
    }

    private static OrientationEvent fromJson(JSONObject json) throws JSONException {
        OrientationEvent event = new OrientationEvent(json.getString("v"));
        event.setTime(json.getDouble("t"));
        return event;
    }

    static LinkedList<TimelineEvent> fromJsonArray(JSONArray json) throws JSONException {
        // Any entry lacking "v" or "t" throws JSONException, so one bad entry fails the whole
        // array rather than being skipped.
        LinkedList<TimelineEvent> events = new LinkedList<>();
        for (int i = 0; i < json.length(); i++){
            events.add(fromJson(json.getJSONObject(i)));
        }
        return events;
    }
}
