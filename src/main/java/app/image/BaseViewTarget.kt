/*
 * Routes image-request results into a drawable supplied by subclasses and ties animation to a
 * lifecycle: onStart and onStop flip a running flag, and any Animatable drawable is started or
 * stopped to match it, including right after each image swap.
 */
package app.image

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import coil3.Image
import coil3.asDrawable
import coil3.transition.TransitionTarget

abstract class BaseViewTarget<T : View> : ViewTarget<T>, TransitionTarget, DefaultLifecycleObserver {

  /**
   * Starts false, so a drawable set before the owner starts stays stopped.
   */
  private var isRunning = false

  override fun onStop(owner: LifecycleOwner) {
    isRunning = false
    updateAnimation()
  }

  override fun onStart(owner: LifecycleOwner) {
    isRunning = true
    updateAnimation()
  }

  override fun onError(error: Image?) = setImage(error)

  override fun onStart(placeholder: Image?) = setImage(placeholder)

  abstract override var drawable: Drawable?

  override fun onSuccess(result: Image) = setImage(result)

  fun updateAnimation() {
    val drawable = drawable as? Animatable ?: return

    if (isRunning) {
      drawable.start()
    } else {
      drawable.stop()
    }
  }

  fun setImage(image: Image?) {
    val newDrawable = image?.asDrawable(view.resources)

    (drawable as? Animatable)?.stop()

    drawable = newDrawable

    // Starts the new drawable only if the owner is currently started.
    updateAnimation()
  }
}
