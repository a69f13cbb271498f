package flags

import com.sky.core.player.sdk.BuildConfig

/**
 * The SDK's build flags: the player controller runs with its debug behaviour in a debug build.
 */
object BuildFlags {
    val playerControllerFlag: Boolean
        get() = BuildConfig.DEBUG
}
