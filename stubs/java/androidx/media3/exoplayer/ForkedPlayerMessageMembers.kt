// Stand-in for a member of the media3 the engine was built on that media3 1.8.0 lacks: PlayerMessage.isDelivered.
package androidx.media3.exoplayer

/**
 * Whether the message has been delivered to its target. media3 1.8.0 keeps this in a private
 * field (set when the playback thread has processed the message) and no longer exposes it; it is
 * read from there.
 */
val PlayerMessage.isDelivered: Boolean
    get() = synchronized(this) {
        PlayerMessage::class.java.getDeclaredField("isDelivered").apply { isAccessible = true }.getBoolean(this)
    }
