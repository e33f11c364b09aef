// Stand-in for the Instabug SDK's Cacheable: an object that reads itself from and writes itself to JSON.
package com.instabug.library.internal.storage.cache;

import org.json.JSONException;

public interface Cacheable {
    String toJson() throws JSONException;

    void fromJson(String jsonString) throws JSONException;
}
