package app.flare.flare

/**
 * A presenter that its screen starts once the views exist.
 */
interface Startable {
    fun start()
}
