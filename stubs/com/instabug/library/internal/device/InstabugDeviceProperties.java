// Stand-in for the Instabug SDK's InstabugDeviceProperties: device facts read from the configuration.
package com.instabug.library.internal.device;

import android.content.Context;
import android.content.res.Configuration;

public class InstabugDeviceProperties {
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
