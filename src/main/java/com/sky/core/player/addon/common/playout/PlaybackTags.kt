/*
 * Wraps a mutable map from string keys to values of any type, with helpers to add tags, list their
 * keys and read them back.
 */
package com.sky.core.player.addon.common.playout

import cl.StringDecryptor

data class PlaybackTags(val tags: HashMap<String, Any> = HashMap()) {

    fun put(key: String, value: Any) {
        // A second put with the same key replaces the earlier value.
        tags.put(key, value)
    }

    fun getKeys(): Set<String> {
        return tags.keys
    }

    fun getString(key: String): String? {
        // Any stored value is turned into text with toString, and a missing key gives null.
        return tags[key]?.toString()
    }

    fun getValue(key: String): Any? {
        return tags[key]
    }

    companion object DEFAULT {
        // Assigned by the string table loader when the class is initialised.
        @JvmField
        val EMPTY_KEY: String? = null

        init {
            StringDecryptor.loadClassStrings(PlaybackTags::class.java, 658)
        }
    }
}
