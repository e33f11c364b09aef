/*
 * Singleton that owns one GoogleApiClient for the location API and registers or removes location
 * updates, which are delivered by broadcast to UserTrackingBroadcastReceiver. connectClient builds
 * and connects the client once and prepares the request. startLocationUpdates calls connectClient,
 * asks the fused provider for updates and records the tracking flag in TrackingStateStore.
 * stopLocationUpdates removes the registration, clears the flag and disconnects the client if one
 * exists. The connection callbacks only reconnect after a suspension or log a failure.
 */
package app.flare.flare.locationutils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.format.DateUtils

import app.flare.flare.MainApplication
import app.flare.flare.UserTrackingBroadcastReceiver

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import timber.log.Timber

object LocationTracker : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private var client: GoogleApiClient? = null
    private var locationRequest : LocationRequest? = null
    private var locationClient: FusedLocationProviderClient? = null

    /**
     * Synchronized so that concurrent first calls cannot build two clients; once client is set,
     * later calls do nothing.
     */
    @Synchronized
    fun connectClient(){
        if (client == null){
            val builder = GoogleApiClient.Builder(MainApplication.instance.getAppContext())
            with(builder) {
                addApi(LocationServices.API)
                addConnectionCallbacks(this@LocationTracker)
                addOnConnectionFailedListener(this@LocationTracker)
            }
            client = builder.build()
            client?.connect()
            createLocationRequest()
        }
    }

    fun createLocationRequest(){
        locationRequest = LocationRequest().apply {
            // Updates are requested about every 60 s, accepted as often as every 30 s, and may be
            // batched for up to 3 minutes before delivery.
            interval = DateUtils.MINUTE_IN_MILLIS
            fastestInterval = 30 * DateUtils.SECOND_IN_MILLIS
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            maxWaitTime = 3 * DateUtils.MINUTE_IN_MILLIS

        }
    }

    override fun onConnected(connectionHint: Bundle?) {
        //ignore
        //must override
    }

    override fun onConnectionSuspended(cause: Int) {
        client?.connect()
    }

    private fun getPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, UserTrackingBroadcastReceiver::class.java)
        intent.action = "com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES"
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for this action
        // on every call, so stopLocationUpdates can remove what startLocationUpdates registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun startLocationUpdates(activity: FragmentActivity, context: Context){

        connectClient()

        if (client == null) return

        client?.connect()

        try {
            locationClient = LocationServices.getFusedLocationProviderClient(activity)
            // The flag is set before the request so that the catch below can reset it if the
            // request throws.
            TrackingStateStore.setTracking(activity, true)
            locationClient!!.requestLocationUpdates(locationRequest, getPendingIntent(context))
        } catch (e: Exception){
            TrackingStateStore.setTracking(activity, false)
            e.printStackTrace()
        }

    }

    fun stopLocationUpdates(context: Context){
        // A fresh client removes the registration too, also after the process was restarted.
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(getPendingIntent(context))
        TrackingStateStore.setTracking(context, false)
        if (client != null) {
            client!!.disconnect()
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Timber.d("Error connecting to client")
    }

}
