package app.flare.flare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import app.flare.flare.locationutils.LocationUpdatesService;
import app.flare.flare.utils.ApiRequestParams;
import app.flare.server.FlareServer;

/** Sets up what the app finds on a device: its server, its Firebase data, a granted location fix. */
public final class AppHarness {

    public static final double LAT = 30.0444;
    public static final double LNG = 31.2357;

    private AppHarness() {
    }

    /** Starts the server replacement, points the app at it, seeds Firebase and gives the device a location. */
    public static FlareServer start() throws Exception {
        FlareServer server = FlareServer.start();
        ApiRequestParams.INSTANCE.setServerUrl(server.baseUrl());
        FirebaseDatabase.reset();
        // Glide hands a finished load to the main looper, whose queue Robolectric drops between tests; a load
        // dropped that way would hold every later one for the same image, so each test gets a fresh Glide.
        Glide.tearDown();
        FirebaseDatabase.seedFromJson(new String(Files.readAllBytes(Paths.get("stubs/firebase-seed.json")), StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(LAT, LNG, 0f);
        // A device always lists the app's own task; Robolectric's list starts empty.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "app.flare.flare.mainactivity.MainActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Android creates a bound service on BIND_AUTO_CREATE; Robolectric hands over the binder it is given.
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
        return server;
    }

    /** A GPS fix at the given point and speed, as the device's location provider reports it. */
    public static void moveTo(double lat, double lng, float speed) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Lets the main looper run, as the device would for that long, including work other threads post back. */
    public static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
