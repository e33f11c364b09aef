/*
 * Holds lat, lng and type as strings; Serializable lets instances go through Java object
 * serialization.
 */
package app.flare.flare.data.domainmodels

import java.io.Serializable

data class NearCars(
    val lat: String,
    val lng: String,
    val type: String

):Serializable
