/*
 * Models a check-in reply that Gson fills from the JSON keys slots, success and msg.
 */
package app.flare.flare.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckInResponse(
        @SerializedName(value = "slots") val slots: List<SlotHours>,
        @SerializedName(value = "success") val success: Boolean = false,
        @SerializedName(value = "msg") val msg: String? = ""
) : Serializable
