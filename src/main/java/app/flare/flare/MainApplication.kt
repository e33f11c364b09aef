package app.flare.flare

import android.app.Application
import android.content.Context

/**
 * The app's Application. Code that has no context of its own reaches the app context through
 * instance, which is set once the app is created.
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getAppContext(): Context = applicationContext

    companion object {
        lateinit var instance: MainApplication
            private set
    }
}
