package app.flare.flare.data.models

/**
 * One route of a /searchForLines answer; key is the line key that SelectedLineActivity opens.
 */
data class RoutesItem(
    val name: String = "",
    val destination: String = "",
    val key: String = "",
    val isLive: Boolean = false,
    val steps: List<Step> = emptyList()
) {
    /**
     * One step of the route, shown as the image at img.
     */
    data class Step(val img: String = "")
}
