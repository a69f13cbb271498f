package com.sky.core.player.sdk.addon.scte35Parser

/**
 * Represents a splice descriptor.
 */
interface SpliceDescriptor2 {
    /**
     * Gets the tag found in a splice descriptor.
     */
    val tag: Byte

    /**
     * Gets the length of the remaining descriptor bytes after this byte.
     */
    val length: Byte

    /**
     * Gets the identifier found in a splice descriptor.
     */
    val identifier: Int
}
