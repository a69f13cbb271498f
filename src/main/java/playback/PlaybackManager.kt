package playback

/**
 * What CoreSDK asks of the SDK's playback side as a whole: stop the playback that is running and
 * cancel the prefetching in progress.
 */
interface PlaybackManager {
    fun stop()

    fun cancelPrefetching()
}
