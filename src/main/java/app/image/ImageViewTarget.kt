package app.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import strings.StringDecoder

/**
 * A target that wraps an [ImageView].
 *
 * This class will automatically start and stop any [Animatable] set as the [ImageView]'s drawable.
 * All other lifecycle callbacks (e.g. [onStart], [onSuccess], etc.) are delegated to
 * [ImageView.setImageDrawable].
 *
 * @param imageView The [ImageView] to wrap.
 */
class ImageViewTarget(val imageView: ImageView) : BaseViewTarget<ImageView>() {

  override val view: ImageView
    get() = imageView

  /**
   * Reads and writes go straight to the ImageView, and no separate copy is kept here.
   */
  override var drawable: Drawable?
    get() = imageView.drawable
    set(value) = imageView.setImageDrawable(value)

  /**
   * Two targets are equal when they wrap the same ImageView, so hashCode uses only the view.
   */
  override fun equals(other: Any?) = this === other || other is ImageViewTarget && imageView == other.imageView

  override fun hashCode() = imageView.hashCode()

  override fun toString() = "${StringDecoder.decode(687)}$imageView)"
}
