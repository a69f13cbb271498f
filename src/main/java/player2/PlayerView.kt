/*
 * Declares a player view's calls for its video surface, showing, hiding and reset, volume and
 * mute, playback state, and attaching or removing a SubtitleViewWrapper caption view.
 */
package player2

import android.view.View
import com.comcast.helio.player.wrappers.SubtitleViewWrapper

interface PlayerView {
    fun show()
    fun getVideoSurfaceView(): View?
    fun addView(view: SubtitleViewWrapper?)
    fun setVolume(value: Float)
    val volume: Float
    val playbackState: Int
    fun setMuted(isMuted: Boolean)
    val isPlaying: Boolean
    fun getCaptionView(): SubtitleViewWrapper?
    fun removeView(view: SubtitleViewWrapper?)
    fun hide()
    val isControllerVisible: Boolean
    fun reset()
    fun setVideoSurface(view: View)
}
