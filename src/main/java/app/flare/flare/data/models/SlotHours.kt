/*
 * Serializable hour-and-slot pair; Gson maps hour and slotId by name, while isCheckedIn stays
 * mutable.
 */
package app.flare.flare.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SlotHours(
    @SerializedName("hour")
    val hour: Int = 0,
    @SerializedName("slotId")
    val slotId: String = "",
    var isCheckedIn: Boolean = false
) : Serializable
