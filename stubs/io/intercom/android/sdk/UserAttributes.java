// Stand-in for Intercom's UserAttributes: attributes set on the registered user.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> attributes;

    UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(attributes);
    }

    public static class Builder {
        private final Map<String, Object> customAttributes = new HashMap<>();

        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("custom_attributes", new HashMap<>(customAttributes));
            return new UserAttributes(attributes);
        }
    }
}
