// Stand-in for the Instabug SDK's PresentationManager: queues show tasks and runs them in turn on the main thread.
package com.instabug.library;

import android.os.Handler;
import android.os.Looper;

public class PresentationManager {
    private static PresentationManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PresentationManager getInstance() {
        if (instance == null) {
            instance = new PresentationManager();
        }
        return instance;
    }

    public void show(Runnable showTask) {
        mainHandler.post(showTask);
    }
}
