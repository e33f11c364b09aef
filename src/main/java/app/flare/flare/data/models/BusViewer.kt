/*
 * Read-only record of a viewer's user id and a Long timestamp.
 */
package app.flare.flare.data.models

data class BusViewer(
    val userid: String = "",
    val timestamp: Long = 0
)
