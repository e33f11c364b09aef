/*
 * Envelope like CodeVerifyResponse, wrapping a nullable RegistrationResponse; its string fields
 * default to empty.
 */
package app.flare.flare.data.domainmodels

data class PhoneRegistResponse (
    val function: String = "",
    val response: RegistrationResponse?,
    val responseStatus: String = "",
    val type: String = ""
)
