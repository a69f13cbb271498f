package com.comcast.helio.drm

import java.util.Arrays
import strings.StringDecoder

/**
 * @property boxData pssh's box data
 * @property schemeData pssh's scheme data
 */
data class PsshData(val boxData: ByteArray?, val schemeData: ByteArray?) {
    // Equality and hash only take the scheme data into account.
    override fun equals(other: Any?): Boolean {
        // Returning early on the same reference skips the array comparison.
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        val that: PsshData = other as PsshData
        // Compares array contents, not references; two null arrays count as equal.
        if (!Arrays.equals(schemeData, that.schemeData)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Content hash to match equals; a null array hashes to 0.
        return Arrays.hashCode(schemeData)
    }

    override fun toString(): String {
        return StringDecoder.decode(30224) + Arrays.toString(boxData) + StringDecoder.decode(30225) + Arrays.toString(schemeData) + ")"
    }
}
