package app.flare.flare.data.domainmodels

import app.flare.flare.data.models.User

/**
 * Same fields as CodeResponse in another order; user must be supplied, the others default to empty
 * or false.
 */
data class FacebookResponse(
    val mobileVerified: Boolean = false,
    val userid: String = "",
    val token: String = "",
    val user: User,
    val status: String = ""
)
