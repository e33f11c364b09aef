/*
 * Holds a registration reply whose user field uses the data.models User type, not this package's
 * User.
 */
package app.flare.flare.data.domainmodels

data class RegistrationResponse(
    val msg: String?,
    val userid: String?,
    var status: String = "",
    val user: app.flare.flare.data.models.User,
    val token: String?
)
