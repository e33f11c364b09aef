/*
 * Single-method interface for handing a User model to a consumer.
 */
package app.flare.flare.callbacks

import app.flare.flare.data.models.User

interface UserCallback {
    fun onUserReceived(user: User)
}
