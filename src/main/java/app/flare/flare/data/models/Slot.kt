/*
 * Mutable, Serializable slot record; every field has a default, so Slot() builds with no
 * arguments.
 */
package app.flare.flare.data.models

import java.io.Serializable

data class Slot(
        var checkedIn: Boolean = false,
        var date: String = "",
        var earnings: Double = 0.0,
        var earningsColor: String? = null,
        var hour: String = "",
        var spotId: String = "",
        var spotterId: String = "",
        var spot: Spot = Spot(),
        var slotId: String = "",
        var createdAt: Long = 1540940400000L
) : Serializable
