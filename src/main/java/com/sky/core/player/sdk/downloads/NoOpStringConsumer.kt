package com.sky.core.player.sdk.downloads

/** Consumer that ignores the string it receives. */
internal object NoOpStringConsumer : Function1<String, Unit> {
    /**
     * Any string, empty or not, is discarded, and the call has no effect.
     */
    override fun invoke(ignored: String) {}
}
