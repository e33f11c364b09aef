package com.instabug.library.devicestate.timeline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.instabug.library.util.DeviceStateProvider;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityEvent extends TimelineEvent {

    private String type;
    private String name;

    /**
     * Private, so events come only from create or fromJson.
     */
    private ConnectivityEvent() {

    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns connection information based on the active network
     *
     * @param context the context we need to get connection info for
     * @return the connectivity event
     */
    public static ConnectivityEvent create(Context context) {
        ConnectivityEvent event = new ConnectivityEvent();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network is recorded as "no_connection" with no name. A network that is
        // neither Wi-Fi nor mobile is recorded by its type name (e.g. "ETHERNET") with no name.
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                event.setType("WIFI");
                event.setName(DeviceStateProvider.getWifiSSID(context));
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // For mobile, the name is the carrier and the type is the subtype name that
                // NetworkInfo reports, rather than a fixed label.
                event.setName(DeviceStateProvider.getCarrier(context));

                event.setType(activeNetwork.getSubtypeName());
            } else {
                event.setType(activeNetwork.getTypeName());
            }
        } else {
            event.setType("no_connection");
        }
        return event;
    }

    /**
     * The name is written only when it is set. fromJson reads it only when present, so a missing
     * name survives a round trip.
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson(type);
        if (name != null) {
            json.put("name", name);
        }

        return json;
    }

    /**
     * "t" and "v" are required and throw JSONException if absent. "name" is optional.
     */
    private static ConnectivityEvent fromJson(JSONObject json) throws JSONException{
        ConnectivityEvent event = new ConnectivityEvent();
        event.setTime(json.getDouble("t"));
        event.setType(json.getString("v"));

        if (json.has("name")) {
            event.setName(json.getString("name"));
        }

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
