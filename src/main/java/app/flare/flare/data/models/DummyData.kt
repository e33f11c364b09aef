/*
 * Mutable pair of an eta text and a checked flag, default empty and false.
 */
package app.flare.flare.data.models

data class DummyData(
        var eta: String = "",
        var isChecked: Boolean = false
)
