/*
 * Calls TrackingRepository.create on every request, passing an ApiFactory client, the default
 * Firebase database and the SharedHolder instance.
 */
package app.flare.flare.utils

import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.network.source.ApiFactory
import app.flare.flare.network.SharedHolder
import com.google.firebase.database.FirebaseDatabase

object RepositoryProvider {

    fun provideRepository(): TrackingRepository {
        return TrackingRepository.create(ApiFactory.create(),
            FirebaseDatabase.getInstance(), SharedHolder.getInstance())
    }
}
