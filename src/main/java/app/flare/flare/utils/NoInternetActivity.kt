/*
 * Screen shown while GPS is off. It closes with RESULT_OK if GPS is already on at creation, when
 * the close broadcast arrives, or when the location-settings request returns OK. Otherwise it
 * shows a GPS-off image, text and an enable button wired to RetryClickListener.
 * requestLocationSettings, reached from outside through the companion's startLocationCheck, asks
 * Play services to check high-accuracy location settings and hands the result to
 * LocationSettingsCallback.
 */
package app.flare.flare.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.flare.flare.R
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

class NoInternetActivity : AppCompatActivity() {
    /**
     * onActivityResult handles only results carrying this code.
     */
    val locationRequestCode = 555

    companion object {
        /**
         * The only way for other classes to start the settings check, since
         * requestLocationSettings is private.
         */
        fun startLocationCheck(activity: NoInternetActivity, context: Context) {
            activity.requestLocationSettings(context)
        }

    }

    /**
     * Cancelling keeps the screen open with a toast, so the user can try again; other result codes
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode==locationRequestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                Activity.RESULT_CANCELED -> {
                    val toast = Toast.makeText(this, "Cannot proceed without location opened", Toast.LENGTH_SHORT)
                    toast.show()
                }

                else -> {
                }
            }
        }
    }

    // GPSReceiver sends "closeNoInternetActivity" once GPS is on while this screen is on top.
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in onCreate before the GPS check, so the receiver is registered
        // even when the screen finishes at once.
        unregisterReceiver(closeReceiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        // Registered before the GPS check so the close broadcast is caught for the whole life of
        // the screen.
        registerReceiver(closeReceiver, IntentFilter("closeNoInternetActivity"))

        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The screen only stays up while GPS is off; otherwise it closes at once with RESULT_OK.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            findViewById<ImageView>(R.id.ivNoInternet).setImageDrawable(resources
                    .getDrawable(R.drawable.ic_gps_off_black_24dp))
            val tvNoInternet = findViewById<TextView>(R.id.tvNoInternet)
            tvNoInternet.text = "ال GPS لا يعمل"
            val btnEnableGPS = findViewById<Button>(R.id.btnEnableGPS)
            btnEnableGPS.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnEnableGPS).setOnClickListener(RetryClickListener(this))
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun requestLocationSettings(context: Context) {
        val googleApiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build()

        googleApiClient.connect()
        val locationRequest = LocationRequest.create()

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Requests updates every 10 s and at most every 5 s; these values only describe the
        // settings being checked.
        locationRequest.setInterval((10000).toLong())
                .setFastestInterval((10000 / 2).toLong())

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)

        // Shows the resolution dialog without the option to never ask again.
        builder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                builder.build())

        result.setResultCallback(LocationSettingsCallback(this))
    }
}
