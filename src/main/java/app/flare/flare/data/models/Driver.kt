/*
 * Mutable record of a phone number and an active flag, default empty and false.
 */
package app.flare.flare.data.models

data class Driver(
        var phoneNumber: String = "",
        var isActive: Boolean = false
)
