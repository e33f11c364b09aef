/*
 * Holds a link string and a name, both mutable and optional.
 */
package app.flare.flare.data.models

data class Link(var link:String="", var name:String="")
