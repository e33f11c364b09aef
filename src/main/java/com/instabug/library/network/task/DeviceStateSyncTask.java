/*
 * Network task whose work is a single call to InstabugCore's sync with the task's context; start()
 * builds and starts one, and finishing or cancelling does nothing.
 */
package com.instabug.library.network.task;

import android.content.Context;

import com.instabug.library.network.BaseNetworkTask;
import com.instabug.library.InstabugCore;

public class DeviceStateSyncTask extends BaseNetworkTask {
    public DeviceStateSyncTask(Context context) {
        super(context);
    }

    public static void start(Context context) {
        new DeviceStateSyncTask(context).start();
    }

    @Override
    public void onHandleTask() throws Exception {
        syncState();
    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void onTaskCancelled() {

    }

    private void syncState(){
        InstabugCore.getInstance().sync(getContext());
    }
}
