/*
 * Wraps a nullable CodeResponse with function, responseStatus and type strings, which default to
 * empty.
 */
package app.flare.flare.data.domainmodels

data class CodeVerifyResponse(
    val response: CodeResponse?,
    val function: String = "",
    val responseStatus: String = "",
    val type: String = ""
)
