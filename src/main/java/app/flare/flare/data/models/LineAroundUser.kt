/*
 * Holds a line's name, destination and key, all optional in the constructor.
 */
package app.flare.flare.data.models

data class LineAroundUser(val name:String = "", val destination:String = "", val key :String="")
