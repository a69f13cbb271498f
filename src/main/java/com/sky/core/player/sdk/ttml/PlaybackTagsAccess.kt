package com.sky.core.player.sdk.ttml

import com.sky.core.player.addon.common.playout.PlaybackTags

/** Index form of [PlaybackTags.put], as the timed metadata handlers write tags. */
internal operator fun PlaybackTags.set(key: String, value: Any) {
    put(key, value)
}

/** The tag map of [PlaybackTags], under the name the parental control handler reads. */
internal val PlaybackTags.tagsValue: HashMap<String, Any>
    get() = tags
