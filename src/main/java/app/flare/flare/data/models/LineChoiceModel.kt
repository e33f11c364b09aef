/*
 * Groups a LineCollection with one LiveLine and an integer index.
 */
package app.flare.flare.data.models

data class LineChoiceModel(
    val lineCollection: LineCollection,
    val liveLineIndex: Int,
    val liveLine: LiveLine
)
