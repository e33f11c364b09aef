package app.flare.flare.utils

import app.flare.flare.callbacks.TrackingRepository
import app.flare.flare.network.source.ApiFactory
import app.flare.flare.network.SharedHolder

object RepositoryProvider {

    /**
     * Each call builds a new TrackingRepository rather than reusing an earlier one.
     */
    fun provideRepository(): TrackingRepository {
        return TrackingRepository.create(ApiFactory.create(),
            b.d.a.a.a.a_2.b_4.a(), SharedHolder.getInstance())
    }
}
