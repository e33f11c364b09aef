// Stand-in for Intercom's client: keeps the registered user, its attributes and the launcher settings.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    public enum Visibility { VISIBLE, GONE }

    private static Intercom client;

    private String userId;
    private final Map<String, Object> customAttributes = new HashMap<>();
    private Visibility launcherVisibility = Visibility.VISIBLE;
    private int bottomPadding;

    public static synchronized Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
    }

    @SuppressWarnings("unchecked")
    public synchronized void updateUser(UserAttributes attributes) {
        Object custom = attributes.toMap().get("custom_attributes");
        if (custom != null) {
            customAttributes.putAll((Map<String, Object>) custom);
        }
    }

    public synchronized void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public synchronized void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /** Not in Intercom's API (the user lives on its server): the id last registered, for tests. */
    public synchronized String getUserId() {
        return userId;
    }

    /** Not in Intercom's API: the custom attributes sent so far, for tests. */
    public synchronized Map<String, Object> getCustomAttributes() {
        return new HashMap<>(customAttributes);
    }
}
