// Stand-in for the Instabug SDK's BaseNetworkTask: runs a network task's work off the main thread.
package com.instabug.library.network;

import android.content.Context;

import com.instabug.library.util.InstabugSDKLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseNetworkTask {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public BaseNetworkTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Runs onHandleTask on the SDK's network thread; a task that throws ends as cancelled. */
    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleTask();
                } catch (Exception e) {
                    InstabugSDKLogger.e(BaseNetworkTask.this, e.getMessage(), e);
                    onTaskCancelled();
                    return;
                }
                onTaskFinished();
            }
        });
    }

    public abstract void onHandleTask() throws Exception;

    public abstract void onTaskFinished();

    public abstract void onTaskCancelled();
}
