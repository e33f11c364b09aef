// Stand-in for Google Play services' ActivityRecognition.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {
    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        // The context is ignored here, unlike the library.
        return new ActivityRecognitionClient();
    }
}
