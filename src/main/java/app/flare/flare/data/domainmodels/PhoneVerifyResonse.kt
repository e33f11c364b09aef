/*
 * Holds a phone verification reply; only the PhoneResponse payload may be null, and strings
 * default to empty.
 */
package app.flare.flare.data.domainmodels

data class PhoneVerifyResonse(
    val function: String = "",
    val response: PhoneResponse?,
    val responseStatus: String = "",
    val type: String = ""
)
