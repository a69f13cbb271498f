package player2

import android.view.View
import com.comcast.helio.player.wrappers.SubtitleViewWrapper

/**
 * Shares volume, mute, state and caption calls with the other interfaces, and adds visibility and
 * surface control.
 */
interface PlayerView {
    fun show()
    fun getVideoSurfaceView(): View?
    fun addView(view: SubtitleViewWrapper?)
    fun setVolume(value: Float)
    fun getVolume(): Float
    fun getPlaybackState(): Int
    fun setMuted(isMuted: Boolean)
    fun isPlaying(): Boolean
    fun getCaptionView(): SubtitleViewWrapper?
    fun removeView(view: SubtitleViewWrapper?)
    fun hide()
    fun isControllerVisible(): Boolean
    fun reset()
    fun setVideoSurface(view: View)
}
