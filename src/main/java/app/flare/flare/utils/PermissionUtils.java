/*
 * Requests runtime permissions, asking only for those not yet granted and using request code 1.
 * When every permission is already held, it calls the activity's onRequestPermissionsResult itself
 * with all-granted results, so callers can handle both outcomes in that one callback.
 */
package app.flare.flare.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    /**
     * Asks for fine location.
     */
    public static void requestPermissions(Activity activity) {
        requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[0]), 1);
        } else {
            // The made-up results have the same length as the full permissions array. On API
            // levels below M this branch makes no callback. An empty permissions array also ends
            // up here.
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.onRequestPermissionsResult(1, permissions, grantResults);
            }
        }
    }
}
