/*
 * Lazily builds one video player view for a Flutter platform view, reuses it on later getView
 * calls, and can hide it without dropping it.
 */
package app.nativeview

import android.content.Context
import android.content.MutableContextWrapper
import android.view.View
import com.sky.core.player.sdk.ui.VideoPlayerView
import io.flutter.plugin.platform.PlatformView

internal class NativePlatformView(
    private val context: Context
): PlatformView {
    private var view: VideoPlayerView? = null


    override fun getView(): VideoPlayerView {
        // The first call builds the view and stores it, so later calls return the same instance.
        return view ?: VideoPlayerView(MutableContextWrapper(context)).apply {
            this@NativePlatformView.view = this
        }
    }

    fun hide() {
        view?.visibility = View.GONE
    }

    /**
     * After this, the next getView call builds a new view instead of returning the old one.
     */
    override fun dispose() {
        view = null
    }
}
