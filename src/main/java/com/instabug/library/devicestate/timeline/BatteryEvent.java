/*
 * Records one battery reading, a float level and whether the device is plugged in, as a timeline
 * entry serialized as {"t","v","plugged"}.
 */
package com.instabug.library.devicestate.timeline;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryEvent extends TimelineEvent {
    private float value;
    private boolean plugged;

    public BatteryEvent(float value, boolean plugged) {
        this.value = value;
        this.plugged = plugged;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson(value);
        json.put("plugged", plugged);

        return json;
    }

    private static BatteryEvent fromJson(JSONObject json) throws JSONException {
        // "v" is stored as a JSON number and read back as a double, then narrowed to float; a
        // missing "v", "plugged" or "t" throws JSONException, which ends the whole array read.
        BatteryEvent event = new BatteryEvent((float) json.getDouble("v"),
                json.getBoolean("plugged"));
        event.setTime(json.getDouble("t"));
        return event;
    }

    static LinkedList<TimelineEvent> fromJsonArray(JSONArray json) throws JSONException {
        LinkedList<TimelineEvent> events = new LinkedList<>();
        for (int i = 0; i < json.length(); i++){
            events.add(fromJson(json.getJSONObject(i)));
        }
        return events;
    }
}
