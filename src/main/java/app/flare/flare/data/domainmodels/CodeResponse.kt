/*
 * Groups a mobileVerified flag, userid, status, token and a User; only user has no default.
 */
package app.flare.flare.data.domainmodels

import app.flare.flare.data.models.User

data class CodeResponse(
    val mobileVerified: Boolean = false,
    val userid: String = "",
    val status: String = "",
    val user: User,
    val token : String = ""
)
