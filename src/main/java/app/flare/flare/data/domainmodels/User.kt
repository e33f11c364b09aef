/*
 * Holds a user's name, mobile, email and OneSignal identifiers; every field defaults to empty, and
 * the class is java.io.Serializable.
 */
package app.flare.flare.data.domainmodels

import java.io.Serializable

data class User(
    val firstName: String = "",
    val lastName: String = "",
    val mobile: String = "",
    val oneSignalUserId: String = "",
    val oneSignalPushToken: String = "",
    val email: String = "",
) : Serializable
