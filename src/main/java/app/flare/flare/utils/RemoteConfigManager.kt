/*
 * Sets up Firebase Remote Config for the app. setDefaults stores built-in values for every key the
 * app reads, together with settings that turn developer mode off. fetchRemoteConfig then asks the
 * server for newer values, using a cache time chosen from that developer-mode setting. It hands
 * the result to RemoteConfigFetchListener, which activates it. setDefaults should run first, so
 * reads have values before any fetch is activated.
 */
package app.flare.flare.utils

import android.support.v4.app.FragmentActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigManager {

    fun setDefaults() {

        // The map is typed Map<String, Any>, so each default keeps its own Kotlin type: the
        // last-session time stays a Double (2700.0), while elapsedSecondsForTrackingStop is an Int
        // (300).
        val map: Map<String, Any> = mapOf(
                "rangedETA" to false,
                "absoluteLeftStationTime" to false,
                "predictedLocationLoadingBox" to false,
                "continuousProjection" to false,
                "predictingLocationLoadingText" to "Predicting...",
                "startProjectionButtonText" to "شوف الوقت المتوقع لوصول الاتوبيس",
                "startProjectionButtonTextColor" to "#FFFFFF",
                "startProjectionButtonBackgroundColor" to "#5580C6",
                "notifyMeButtonText" to "Notify me when the bus leaves",
                "notifyMeButtonTextColor" to "#FFFFFF",
                "notifyMeButtonBackgroundColor" to "#C65555",
                "step2ActionButtonWidth" to 0.9,
                "isTrafficEnabled" to false,

                "trackMeText" to "شيّر GPS وساعد غيرك",
                "trackMeTextColor" to "#000000",
                "trackMeViewColor" to "#FFFFFF",


                // Automotive Speed Review
                "automotiveSpeed" to 3.5,
                // Seconds. default is 45 minutes == 2700 seconds
                "inAutomotiveNotificationForLastSession" to 45.0 * 60,
                // Seconds. default is 5 minutes
                "elapsedSecondsForTrackingStop" to 5 * 60,


                "chooseLineTitle" to "رقم الاوتوبيس",
                "chooseLineDescription" to "اختار الأتوبيس الي انت راكبه حاليًا",
                "chooseLineActionButtonText" to "ابدأ",

                "notAutomotiveTitle" to "انت حاليًا واقف",
                "notAutomotiveDescription" to "جرب تاني والأتوبيس بيتحرك",
                "notAutomotiveButtonText" to "الغاء",
                "notAutomotiveButtonGoOnText" to "انا راكب الاوتوبيس",
                "notAutomotiveImageURL" to "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/icons%2FSlow%403x.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",

                "trackingNotificationTitle" to "You started moving",
                "trackingNotificationBody" to "If you're in a bus, open the app to help others",


                "trackersEmptyGPSDisabledText" to "??? مستنيين الاوتوبيس",
                "trackersGPSDisabledText" to "شير ال GPS وساعد الاخرون",
                "trackersGPSEnabledText" to "انت ساعدت ??? لحد دلوقتي",

                "tooltipText" to "شيّر GPS وساعدهم",


                "appseeStatus" to true,


                "profileNewUser" to "Share GPS Location and start helping others",

                "profiledHelpedYou" to "??? people helped You",

                "profileUsersHelped" to "You helped ??? people",

                "smartlookAndroid" to true



        )

        // Because developer mode is off here, fetchRemoteConfig takes the 12-hour cache branch,
        // not the zero one.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()

        // Settings and defaults go to the shared singleton instance, the same one
        // fetchRemoteConfig fetches into.
        FirebaseRemoteConfig.getInstance().apply {
            setConfigSettings(configSettings)
            setDefaults(map)
        }
    }

    fun fetchRemoteConfig(activity: FragmentActivity) {
        FirebaseRemoteConfig.getInstance().apply {
            // 60 * 60 * 12 = 43200 seconds, so a fetch inside 12 hours of the last one is served
            // from cache. Developer mode gives 0 and fetches every time.
            val cacheExpiration: Long = if (info.configSettings.isDeveloperModeEnabled) {
                0
            } else {
                // Don't fetch often
                (60 * 60 * 12).toLong()
            }
            // The listener is tied to the activity, so Play Services drops it when that activity
            // stops, and a fetch finishing later is not activated by it.
            fetch(cacheExpiration)
                    .addOnCompleteListener(activity, RemoteConfigFetchListener(this))
        }
    }
}
