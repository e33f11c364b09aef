/*
 * Pairs a number with an extension; only phoneNumber can be reassigned after construction.
 */
package app.flare.flare.data.domainmodels

data class PhoneNumber(
    var phoneNumber: String,
    val extension: String
)
