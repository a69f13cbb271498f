package app.error

import com.sky.core.player.sdk.common.AdProvider
import app.playback.VideoStreamType
import com.sky.core.player.sdk.common.AdBreakType
import com.sky.core.player.sdk.sessionController.fsm.PlayerState

/**
 * Builds the error code a session reports: the original code followed by where playback stood
 * when the error came (the ad break position, the state machine's state, the ad provider and
 * whether the video had started: VSF before, VPF after), each part joined with '-'.
 */
internal class ErrorCodeBuilder(private val originalErrorCode: String) {
    private var playerState: AdBreakType? = null
    private var fsmState: String? = null
    private var state: AdProvider? = null
    private var vsf: Boolean? = null

    fun withPlayerState(playerState: AdBreakType) = apply { this.playerState = playerState }

    fun withFsmState(fsmState: PlayerState) = apply { this.fsmState = fsmState.name() }

    fun withState(state: AdProvider?) = apply { this.state = state }

    fun withVsf(vsf: Boolean) = apply { this.vsf = vsf }

    fun build(): String = buildList {
        add(originalErrorCode)
        playerState?.let { add(it.code.toString()) }
        fsmState?.let { add(it) }
        state?.let { add(it.name) }
        vsf?.let { add(if (it) VideoStreamType.VSF.name else VideoStreamType.VPF.name) }
    }.joinToString(SEPARATOR)

    private companion object {
        const val SEPARATOR = "-"
    }
}
