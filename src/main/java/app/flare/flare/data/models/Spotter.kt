/*
 * Serializable spotter record; dailySlotLimit is nullable but defaults to 10, and category
 * defaults to C.
 */
package app.flare.flare.data.models

import java.io.Serializable

data class Spotter(
    var phoneNumber: String = "",
    var isActive: Boolean = false,
    var dailySlotLimit: Int? = 10,
    var category: String = "C"
) : Serializable
