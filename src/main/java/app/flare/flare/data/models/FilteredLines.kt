/*
 * Holds a nullable list of line strings together with a message.
 */
package app.flare.flare.data.models

data class FilteredLines(val lines: List<String>?, val message: String = "")
