package app.flare.flare.signup

/**
 * Contract between the signup view and its presenter.
 */
interface SignupContract {
    interface Presenter
}
