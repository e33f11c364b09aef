/*
 * Answers each connectivity broadcast by asking ConnectivityManager for the active network and
 * notifying whichever of the three listener slots are filled. A connected or connecting network
 * calls onInternetAvailable, and any other state sends the same no-connection message to each
 * listener.
 */
package app.flare.flare.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * A single receiver instance shared by every registration. Each slot holds one listener, and each
 * setter replaces the previous one; a closing screen empties its slot with null.
 */
object ConnectivityReceiver: BroadcastReceiver() {


    private var primaryListener: InternetSnackbarInterface? = null
    internal var secondaryListener: InternetSnackbarInterface? = null
    internal var tertiaryListener: InternetSnackbarInterface? = null

    public fun setTertiaryListener(snackbarInterface: InternetSnackbarInterface?){
        tertiaryListener = snackbarInterface
    }

    /**
     * Unlike the other two setters, this one accepts only a non-null listener.
     */
    public fun setPrimaryListener(snackbarInterface: InternetSnackbarInterface) {
        primaryListener = snackbarInterface
    }

    public fun setSecondaryListener(snackbarInterface: InternetSnackbarInterface?){
        secondaryListener = snackbarInterface
    }

    /**
     * A null activeNetworkInfo means there is no active network, so it takes the no-connection
     * branch. A network that is still connecting already counts as available.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val connectivityManager =  context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        if(networkInfo != null && networkInfo.isConnectedOrConnecting){
            primaryListener?.onInternetAvailable()
            secondaryListener?.onInternetAvailable()
            tertiaryListener?.onInternetAvailable()

        }else{

            primaryListener?.showMessage("No internet connection")
            secondaryListener?.showMessage("No internet connection")
            tertiaryListener?.showMessage("No internet connection")
        }
    }

    interface InternetSnackbarInterface {
        fun showMessage(message: String)
        fun onInternetAvailable()
    }

}
