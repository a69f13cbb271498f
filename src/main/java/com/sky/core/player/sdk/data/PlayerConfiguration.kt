package com.sky.core.player.sdk.data

class PlayerConfiguration {

    /**
     * Merge function that keeps the first string and ignores the second, even when non-null.
     */
    object KeepFirstString : (String, String?) -> String {
        override fun invoke(
            p1: String,
            p2: String?
        ): String = p1
    }

}
