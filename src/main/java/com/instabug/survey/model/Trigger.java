package com.instabug.survey.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a survey shows: after the named event (null when absent), delayed by a number of seconds
 * (0 when absent).
 */
public class Trigger implements Serializable {
    private String event;
    private long delay;

    public static Trigger parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        Trigger trigger = new Trigger();
        if (json.has("event")) {
            trigger.event = json.getString("event");
        }
        trigger.delay = json.optLong("delay", 0);
        return trigger;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("event", event).put("delay", delay);
    }

    public long getDelay() {
        return delay;
    }
}
