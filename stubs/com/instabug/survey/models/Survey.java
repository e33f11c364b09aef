// Stand-in for the Instabug SDK's Survey model: opt-in flag, shown/dismissed events and answers, read from JSON.
package com.instabug.survey.models;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey implements Cacheable, Serializable {
    private boolean optIn;
    /** Event types in the order they happened: "show", "dismiss", "submit". */
    private ArrayList<String> surveyEvents = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();

    public boolean isOptInSurvey() {
        return optIn;
    }

    public ArrayList<String> getSurveyEvents() {
        return surveyEvents;
    }

    public boolean isLastEventDismiss() {
        return !surveyEvents.isEmpty() && "dismiss".equals(surveyEvents.get(surveyEvents.size() - 1));
    }

    public void clearAnswers() {
        answers.clear();
    }

    public void addShowEvent() {
        surveyEvents.add("show");
    }

    @Override
    public String toJson() throws JSONException {
        return new JSONObject()
                .put("opt_in", optIn)
                .put("events", new JSONArray(surveyEvents))
                .put("answers", new JSONArray(answers))
                .toString();
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        optIn = json.optBoolean("opt_in");
        surveyEvents = strings(json.optJSONArray("events"));
        answers = strings(json.optJSONArray("answers"));
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
