// Stand-in for the Instabug SDK's DisplayUtils: display size in pixels.
package com.instabug.library.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int getDisplayHeightInPx(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
