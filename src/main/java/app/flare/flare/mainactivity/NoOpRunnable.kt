/*
 * A single shared Runnable whose run does nothing at all.
 */
package app.flare.flare.mainactivity

internal object NoOpRunnable : Runnable {
    override fun run() {}
}
