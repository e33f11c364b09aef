// Stand-in for the Instabug SDK's InstabugSDKLogger: error logging tagged with the caller's type.
package com.instabug.library.util;

import android.util.Log;

public class InstabugSDKLogger {
    public static void e(Object object, String message, Throwable throwable) {
        Log.e("INSTABUG - " + object.getClass().getSimpleName(), message, throwable);
    }
}
