/*
 * Abstract base of timeline entries holding one time value; each subclass builds its JSON through
 * toJson(value), which writes "t" and "v", and toJsonArray turns a list into a JSON array in list
 * order.
 */
package com.instabug.library.devicestate.timeline;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineEvent implements Serializable {

    private double time;


    public void setTime(double time) {
        this.time = time;
    }

    abstract JSONObject toJson() throws JSONException;

    JSONObject toJson(Object value) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", time);
        json.put("v", value);

        return json;
    }

    public static JSONArray toJsonArray(LinkedList<TimelineEvent> events) throws JSONException {
        JSONArray json = new JSONArray();

        for (int i = 0; i < events.size(); i++) {
            json.put(events.get(i).toJson());
        }

        return json;
    }
}
