// Stand-in for members of the engine's forked media3 that stock media3 1.8.0 lacks: the builder's playback speed policy.
package androidx.media3.exoplayer

import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector

/**
 * The forked builder hands the policy to its playback loop, which plays at the speed the policy
 * gives for what is buffered. Stock media3 has no such hook: here the player the builder builds
 * gets the policy through its analytics collector (a default one, which media3 hands the player
 * when it is built), and the player's speed is set to the policy's as its buffer changes.
 */
fun ExoPlayer.Builder.setSpeedPolicy(speedPolicy: q0_2): ExoPlayer.Builder =
    setAnalyticsCollector(SpeedPolicyCollector(speedPolicy))

private class SpeedPolicyCollector(private val speedPolicy: q0_2) : DefaultAnalyticsCollector(Clock.DEFAULT) {
    override fun setPlayer(player: Player, looper: Looper) {
        super.setPlayer(player, looper)
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                val speed = speedPolicy.a(Util.msToUs(player.totalBufferedDuration))
                if (speed != player.playbackParameters.speed) player.setPlaybackSpeed(speed)
            }
        })
    }
}
