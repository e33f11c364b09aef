package app.flare.flare

/**
 * Base of the screen contracts: the presenter hands itself to its view through one of these. The
 * bodies are empty, so a view overrides only the one its presenter calls.
 */
interface ResultCallback<T> {
    fun onResult(presenter: T) {}
    fun setPresenter(presenter: T) {}
    fun setView(view: T) {}
}
