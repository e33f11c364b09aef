/*
 * Mutable holder for a user's identity, token, name, contact and photo fields, all with default
 * values; the two name fields and email are nullable.
 */
package app.flare.flare.data.models

class User (  var id: Long = 0L ,
              var userid: String = "" ,
              var token: String = "",
              var firstName: String? = "",
              var lastName: String? = "",
              var mobileNumber: String = "",
              var mobileExtension: String = "",
              var email: String? = "",
              var photo: String = "" )
