package app.flare.flare.mainactivity

/**
 * Runnable that does nothing
 */
object EmptyRunnable : Runnable {

    /**
     * Holds no state, so sharing a single instance across callers is harmless.
     */
    override fun run() {}
}
