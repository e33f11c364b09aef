/*
 * Converts a survey event rule between JSON text and fields, either one object or a whole array at
 * a time. fromJsonArray builds each Event by turning each array element back into text and passing
 * it to fromJson. toJsonArray goes the other way through toJson, so both array forms follow the
 * single-object methods.
 */
package com.instabug.survey.model;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Survey targeting rule on a user event: the event key, a value and an operator; any field absent
 * from the JSON stays null.
 */
public class Event implements Cacheable, Serializable {
    private String key;
    private String value;
    private String operator;

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // A field is read only when its name is present; otherwise it keeps its previous value,
        // which is null on a new Event.
        if (json.has("key")) {
            key = json.getString("key");
        }
        if (json.has("value")) {
            value = json.getString("value");
        }
        if (json.has("operator")) {
            operator = json.getString("operator");
        }
    }

    @Override
    public String toJson() throws JSONException {
        // JSONObject.put with a null value drops the name, so unset fields are left out; an Event
        // with only key set gives an object holding just "key".
        return new JSONObject().put("key", key).put("value", value).put("operator", operator).toString();
    }

    public static ArrayList<Event> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<Event> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Event event = new Event();
            // Each element is turned into text and parsed again. An element that is not an object
            // makes getJSONObject throw JSONException, and no list is returned.
            event.fromJson(array.getJSONObject(i).toString());
            events.add(event);
        }
        return events;
    }

    public static JSONArray toJsonArray(ArrayList<Event> events) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null list gives an empty array rather than an error.
        if (events != null) {
            for (Event event : events) {
                jsonArray.put(new JSONObject(event.toJson()));
            }
        }
        return jsonArray;
    }
}
