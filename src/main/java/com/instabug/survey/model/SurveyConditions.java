/*
 * Groups the targeting rules for a survey: lists of primitive-type, custom-attribute and
 * user-event attributes, a list of events, a trigger, frequency settings and an operator string
 * that starts as "and". fromJson fills only the parts whose keys appear in the JSON and keeps the
 * defaults for the rest. toJson always writes every part, handing the lists to the Attribute and
 * Event array helpers and the trigger and frequency to their own toJsonObject. parse and the
 * static toJsonObject are shortcuts for that round trip.
 */
package com.instabug.survey.model;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyConditions implements Cacheable, Serializable {
    /**
     * Every field starts non-null, so a new or partly parsed instance returns empty lists and
     * default objects rather than null.
     */
    private ArrayList<Attribute> primitiveTypes = new ArrayList<>();
    private ArrayList<Attribute> customAttributes = new ArrayList<>();
    private ArrayList<Event> events = new ArrayList<>();
    private ArrayList<Attribute> userEvents = new ArrayList<>();

    private Trigger trigger = new Trigger();
    private FrequencySettings frequency = new FrequencySettings();
    private String operator = "and";

    /**
     * Serializes to a string and parses that string again, so a null argument throws
     * NullPointerException.
     */
    public static JSONObject toJsonObject(SurveyConditions conditions) throws JSONException{
        return new JSONObject(conditions.toJson());
    }

    /**
     * Getters return the stored lists themselves, so changes a caller makes to them alter this
     * object.
     */
    public ArrayList<Attribute> getCustomAttributes() {
        return customAttributes;
    }

    public ArrayList<Attribute> getUserEvents() {
        return userEvents;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }


    public String getOperator() {
        return operator;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // A key that is present with a value of the wrong kind makes getJSONArray, getJSONObject
        // or getString throw JSONException.
        if(jsonObject.has("primitive_types")){
            setPrimitiveTypes(Attribute.fromJsonArray(jsonObject.getJSONArray("primitive_types")));
        }

        if(jsonObject.has("custom_attributes")){
            setCustomAttributes(Attribute.fromJsonArray(jsonObject.getJSONArray("custom_attributes")));
        }
        if(jsonObject.has("user_events")){
            setUserEvents(Attribute.fromJsonArray(jsonObject.getJSONArray("user_events")));
        }

        if(jsonObject.has("events")){
            setEvents(Event.fromJsonArray(jsonObject.getJSONArray("events")));
        }

        if(jsonObject.has("operator")){
            setOperator(jsonObject.getString("operator"));
        }

        // The nested trigger and frequency objects are turned back into text because Trigger.parse
        // and FrequencySettings.parse take JSON strings.
        if(jsonObject.has("trigger")){
            setTrigger(Trigger.parse(jsonObject.getJSONObject("trigger").toString()));
        }

        if(jsonObject.has("frequency")){
            setFrequency(FrequencySettings.parse(jsonObject.getJSONObject("frequency").toString()));
        }
    }

    public FrequencySettings getFrequency() {
        return frequency;
    }

    @Override
    public String toJson() throws JSONException {
        // An attribute list set to null through a setter is written as an empty array by
        // Attribute.toJsonArray.
        JSONObject conditionsJson = new JSONObject();
        conditionsJson
                .put("primitive_types", Attribute.toJsonArray(primitiveTypes))
                .put("custom_attributes", Attribute.toJsonArray(customAttributes))
                .put("user_events", Attribute.toJsonArray(userEvents))
                .put("events", Event.toJsonArray(events))
                .put("trigger", trigger.toJsonObject())
                .put("frequency", frequency.toJsonObject())
                .put("operator", getOperator());
        return conditionsJson.toString();
    }

    public static SurveyConditions parse(String jsonString) throws JSONException {
        SurveyConditions conditions = new SurveyConditions();
        conditions.fromJson(jsonString);
        return conditions;
    }

    /**
     * Setters keep the list reference they are given without copying it.
     */
    public void setCustomAttributes(ArrayList<Attribute> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public void setUserEvents(ArrayList<Attribute> userEvents) {
        this.userEvents = userEvents;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public ArrayList<Attribute> getPrimitiveTypes() {
        return primitiveTypes;
    }

    public void setPrimitiveTypes(ArrayList<Attribute> primitiveTypes) {
        this.primitiveTypes = primitiveTypes;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public void setFrequency(FrequencySettings frequencySettings) {
        this.frequency = frequencySettings;
    }
}
