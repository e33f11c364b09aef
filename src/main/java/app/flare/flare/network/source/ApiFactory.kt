package app.flare.flare.network.source

import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.network.FlareApiService

/**
 * Hands out the app's single API service.
 */
object ApiFactory {
    fun create(): ApiRequests = FlareApiService.getInstance()
}
