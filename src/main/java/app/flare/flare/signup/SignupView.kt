package app.flare.flare.signup

import app.flare.flare.ResultCallback

/**
 * This specifies the contract between the view and the presenter.
 */
interface SignupView : ResultCallback<SignupContract.Presenter>
