// Stand-in for the Instabug SDK's Announcement model: targeting conditions and show events, read from JSON.
package com.instabug.survey.fetch.model;

import com.instabug.library.internal.storage.cache.Cacheable;
import com.instabug.survey.model.SurveyConditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement implements Cacheable, Serializable {
    private SurveyConditions conditions = new SurveyConditions();
    /** Times (ms) at which the announcement was shown. */
    private ArrayList<Long> showEvents = new ArrayList<>();

    /** Reads the "announcements" array of a fetch response. */
    public static List<Announcement> parseAnnouncements(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("announcements");
        List<Announcement> announcements = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Announcement announcement = new Announcement();
            announcement.fromJson(array.getJSONObject(i).toString());
            announcements.add(announcement);
        }
        return announcements;
    }

    public SurveyConditions getConditions() {
        return conditions;
    }

    public void addShowEvent() {
        showEvents.add(System.currentTimeMillis());
    }

    @Override
    public String toJson() throws JSONException {
        return new JSONObject()
                .put("target", SurveyConditions.toJsonObject(conditions))
                .put("show_events", new JSONArray(showEvents))
                .toString();
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        if (json.has("target")) {
            conditions = SurveyConditions.parse(json.getJSONObject("target").toString());
        }
        showEvents = new ArrayList<>();
        JSONArray events = json.optJSONArray("show_events");
        for (int i = 0; events != null && i < events.length(); i++) {
            showEvents.add(events.getLong(i));
        }
    }
}
