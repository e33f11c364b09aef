// Stand-in for the Instabug SDK's InstabugCore: the device-state sync the sync task runs.
package com.instabug.library;

import android.content.Context;

import com.instabug.library.devicestate.timeline.ConnectivityEvent;
import com.instabug.library.devicestate.timeline.DeviceStateSnapshot;

public class InstabugCore {
    private static InstabugCore instance;

    private DeviceStateSnapshot lastSnapshot;

    public static synchronized InstabugCore getInstance() {
        if (instance == null) {
            instance = new InstabugCore();
        }
        return instance;
    }

    /** Takes a snapshot of the device state; with no Instabug server here it is kept, not sent. */
    public synchronized void sync(Context context) {
        DeviceStateSnapshot snapshot = new DeviceStateSnapshot();
        snapshot.addConnectivityEvent(ConnectivityEvent.create(context));
        lastSnapshot = snapshot;
    }
}
