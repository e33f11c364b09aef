/*
 * Holds a mutable first and last name pair; neither field is nullable or defaulted.
 */
package app.flare.flare.data.domainmodels

data class UserName(var firstName: String, var lastName: String)
