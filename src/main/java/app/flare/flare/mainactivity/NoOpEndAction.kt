package app.flare.flare.mainactivity

/**
 * Runnable that does nothing
 */
object NoOpEndAction : Runnable {

    /**
     * Stateless singleton, so one shared instance serves every caller needing a no-op task.
     */
    override fun run() {}
}
