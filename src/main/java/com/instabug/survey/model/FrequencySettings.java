/*
 * Holds a numeric frequency type and a showing interval, reads them from JSON and writes them
 * back. A missing or non-positive interval becomes 30.
 */
package com.instabug.survey.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencySettings implements Serializable {
    private int frequencyType;
    private int showingSurveysInterval;

    public static FrequencySettings parse(String jsonString) throws JSONException {
        FrequencySettings frequencySettings = new FrequencySettings();
        frequencySettings.fromJson(jsonString);
        return frequencySettings;
    }

    public void fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // Without frequency_type the previous type stays, which is 0 on a new object, so neither
        // isFrequencyTypeOne nor isFrequencyTypeTwo holds.
        if (json.has("frequency_type")) {
            setFrequencyType(json.getInt("frequency_type"));
        }
        // The interval is always overwritten. A missing or non-numeric value gives 30. An explicit
        // 0 or negative value is stored as given and replaced by the getter.
        setShowingSurveysInterval(json.optInt("showing_surveys_interval", 30));
    }

    public int getFrequencyType() {
        return frequencyType;
    }

    /**
     * The getter writes the default back into the field, so after one call toJsonObject emits 30
     * instead of a stored 0 or -5.
     */
    public int getShowingSurveysInterval() {
        // Fall back to the default interval when unset or invalid
        if (showingSurveysInterval <= 0) {
            showingSurveysInterval = 30;
        }
        return showingSurveysInterval;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("frequency_type", frequencyType)
                .put("showing_surveys_interval", showingSurveysInterval);
    }

    public boolean isFrequencyTypeTwo() {
        return getFrequencyType() == 2;
    }

    public void setFrequencyType(int frequencyType) {
        this.frequencyType = frequencyType;
    }

    public boolean isFrequencyTypeOne() {
        return getFrequencyType() == 1;
    }

    public void setShowingSurveysInterval(int showingSurveysInterval) {
        this.showingSurveysInterval = showingSurveysInterval;
    }
}
