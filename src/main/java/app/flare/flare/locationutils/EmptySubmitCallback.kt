/*
 * A no-op submit callback for when nothing must follow the name sheet.
 */
package app.flare.flare.locationutils

class EmptySubmitCallback : TrackingManager.SubmitCallback{
    override fun onSubmit() {}
}
