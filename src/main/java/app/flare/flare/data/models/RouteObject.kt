package app.flare.flare.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A line direction offered in search: lineKey is the routeObjects key, name the line's name.
 * Parcelable, as the list of them travels to LinesResultActivity in an intent.
 */
data class RouteObject(
    val lineKey: String,
    val destination: String,
    val name: String,
    val isLive: Boolean
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lineKey)
        parcel.writeString(destination)
        parcel.writeString(name)
        parcel.writeByte(if (isLive) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RouteObject> {
        override fun createFromParcel(parcel: Parcel): RouteObject = RouteObject(parcel)

        override fun newArray(size: Int): Array<RouteObject?> = arrayOfNulls(size)
    }
}
