/*
 * Checks that SurveyConditions.parse followed by toJson gives back the same JSON for a fully
 * populated conditions object, and that malformed input makes parse throw JSONException. It also
 * checks that FrequencySettings.parse gives a showing interval of 30 both when the key is absent
 * and when it is 0.
 */
package com.instabug.survey.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyConditionsTest {

    @Test
    public void conditionsWithAttributesEventsTriggerAndFrequencySurviveJson() throws Exception {
        // One attribute array feeds both primitive_types and custom_attributes, so both lists are
        // checked against the same expected entries.
        String attribute = "[{\"key\":\"city\",\"value\":\"Cairo\",\"operator\":\"equal\"}]";
        String json = "{\"primitive_types\":" + attribute + ",\"custom_attributes\":" + attribute
                + ",\"user_events\":[{\"key\":\"rides\",\"value\":\"3\",\"operator\":\"greater_than\"}]"
                + ",\"events\":[{\"key\":\"tracking\",\"value\":\"1\",\"operator\":\"equal\"}]"
                + ",\"trigger\":{\"event\":\"app_launch\",\"delay\":5}"
                + ",\"frequency\":{\"frequency_type\":2,\"showing_surveys_interval\":7},\"operator\":\"or\"}";
        // Every key and value comes back, in the order the JSON was given.
        assertEquals(new JSONObject(json).toString(), SurveyConditions.parse(json).toJson());
    }

    @Test
    public void badJsonThrowsAndUnsetIntervalFallsBackTo30() throws Exception {
        // Each input must throw JSONException: text that is not JSON, a number where an attribute
        // object belongs, a null trigger, and a non-numeric frequency_type. fail(bad) names the
        // input that parsed.
        for (String bad : new String[]{"not json", "{\"primitive_types\":[1]}", "{\"trigger\":null}",
                "{\"frequency\":{\"frequency_type\":\"often\"}}"}) {
            try {
                SurveyConditions.parse(bad);
                fail(bad);
            } catch (JSONException expected) {
            }
        }
        assertEquals(30, FrequencySettings.parse("{}").getShowingSurveysInterval());
        assertEquals(30, FrequencySettings.parse("{\"showing_surveys_interval\":0}").getShowingSurveysInterval());
    }
}
