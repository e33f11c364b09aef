/*
 * Immutable result that pairs a list of RoutesItem with a message string.
 */
package app.flare.flare.data.models

data class SearchForLines(
        val routes : List<RoutesItem>,
        val message : String
)
