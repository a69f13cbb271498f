/*
 * Looks up property values through a static method that takes a String and is found by reflection
 * once per process.
 */
package com.sky.core.player.sdk.util

import android.annotation.SuppressLint
import java.lang.reflect.Method

/**
 * A [PropertyLookup] implementation that invokes a static lookup method
 * obtained by reflection.
 */
class ReflectivePropertyLookup : PropertyLookup {
    private companion object {

        /**
         * Resolved once when the companion is first used; a missing class or method leaves it null
         * rather than throwing.
         */
        val getterMethod: Method? = findGetterMethod()

        @SuppressLint("PrivateApi")
        private fun findGetterMethod(): Method? = runCatching {
            Class.forName(strings.StringDecoder.decode(33423))
                .getMethod(strings.StringDecoder.decode(33424), String::class.java)
        }.getOrNull()
    }

    override fun get(key: String): String? {
        // A null receiver makes this a static call; with no method, or with a result that is not a
        // String, get returns null.
        return getterMethod?.invoke(null, key) as? String
    }
}
