/*
 * Holds a message and a timeBefore Int; both are nullable but default to non-null values.
 */
package app.flare.flare.data.models

data class Cancellation(val msg: String? = "", val timeBefore: Int? = 0)
