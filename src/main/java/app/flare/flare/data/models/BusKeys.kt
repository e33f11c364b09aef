/*
 * Holds a line key and a bus key; all-default parameters give a no-argument constructor.
 */
package app.flare.flare.data.models

data class BusKeys(
    val lineKey: String = "",
    val busKey: String = ""
)
