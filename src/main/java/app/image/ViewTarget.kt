/*
 * Image listener that also exposes the view its images are drawn into.
 */
package app.image

import android.view.View

interface ViewTarget<T : View> : app.image.ImageTargetListener {
    val view: T
}
