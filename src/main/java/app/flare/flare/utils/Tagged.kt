/*
 * Empty marker interface; it declares no members for implementers.
 */
package app.flare.flare.utils

interface Tagged
