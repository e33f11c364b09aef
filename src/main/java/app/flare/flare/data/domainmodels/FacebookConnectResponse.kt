/*
 * Same envelope shape as CodeVerifyResponse, but wrapping a nullable FacebookResponse instead.
 */
package app.flare.flare.data.domainmodels

data class FacebookConnectResponse(
    val function: String = "",
    val response: FacebookResponse?,
    val responseStatus: String = "",
    val type: String = ""
)
