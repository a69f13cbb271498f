package app.image

import coil3.Image

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
interface ImageTargetListener {

    /**
     * Called when the image request starts.
     */
   fun onStart(placeholder: Image?) {}

    /**
     * Called when the image request completes successfully.
     */
    fun onSuccess(result: Image) {}

    /**
     * Called when the image request completes unsuccessfully.
     */
    fun onError(error: Image?) {}
}
