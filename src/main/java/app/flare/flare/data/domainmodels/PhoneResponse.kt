/*
 * Holds a single status string, which is empty when no value is supplied.
 */
package app.flare.flare.data.domainmodels

data class PhoneResponse(
    val status: String =""
)
