/*
 * Wraps one mutable, non-null verification code string, with no default value.
 */
package app.flare.flare.data.domainmodels

data class VerificationCode(var verificationCode: String)
