/*
 * Holds a version constant and registers this object with StringDecoder when it is initialized.
 */
package com.comcast.helio.offline

import strings.StringDecoder

internal object OfflineConstants {
    internal const val VERSION: Int = 0

    init {
        StringDecoder.register(OfflineConstants::class.java, 937)
    }
}
