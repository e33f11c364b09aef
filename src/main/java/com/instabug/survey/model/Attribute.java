/*
 * Holds one condition attribute as key, value and operator strings and converts it to and from
 * JSON. Static helpers apply the same conversion to whole arrays, so SurveyConditions can read and
 * write lists of attributes.
 */
package com.instabug.survey.model;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attribute implements Cacheable, Serializable {
    private String key;
    private String value;
    private String operator;

    public String getValue() {
        return value;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // Each field is set only when its key is present, so a missing key leaves the current
        // value, which is null on a new instance.
        if (json.has("key")) {
            setKey(json.getString("key"));
        }
        if (json.has("value")) {
            setValue(json.getString("value"));
        }
        if (json.has("operator")) {
            setOperator(json.getString("operator"));
        }
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject attributeJson = new JSONObject();
        // JSONObject.put drops a null value, so an attribute without an operator is written with
        // no operator key at all.
        attributeJson
                .put("key", getKey())
                .put("value", value)
                .put("operator", operator);
        return attributeJson.toString();
    }

    public Attribute setValue(String value) {
        this.value = value;
        return this;
    }

    public Attribute setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    /**
     * Every element must be a JSON object or getJSONObject throws. An empty array gives an empty
     * list.
     */
    public static ArrayList<Attribute> fromJsonArray(JSONArray array) throws JSONException {
        ArrayList<Attribute> attributes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Attribute attribute = new Attribute();
            attribute.fromJson(array.getJSONObject(i).toString());
            attributes.add(attribute);
        }
        return attributes;
    }

    public static JSONArray toJsonArray(ArrayList<Attribute> array) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null list is written as an empty JSON array. Each attribute goes through toJson and is
        // parsed back so that it nests as an object rather than a string.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                jsonArray.put(new JSONObject(array.get(i).toJson()));
            }
        }
        return jsonArray;
    }

    public String getKey() {
        return key;
    }

    public Attribute setKey(String key) {
        this.key = key;
        return this;
    }
}
