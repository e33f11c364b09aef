/*
 * Lazily creates one SharedHolder, a Marker with no members of its own, on the first getInstance
 * call and returns that same one afterwards.
 */
package app.flare.flare.network

import app.flare.flare.callbacks.Marker

class SharedHolder private constructor() : Marker {

    companion object {

        private var instance: SharedHolder? = null

        fun getInstance(): SharedHolder {
            if (instance == null) {
                instance = SharedHolder()
            }
            return instance!!
        }

    }

}
