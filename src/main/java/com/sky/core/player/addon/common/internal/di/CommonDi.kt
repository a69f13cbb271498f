/*
 * Kodein DIAware interface whose companion holds eight nullable string key fields, all initialised
 * to null and exposed to Java as static fields through @JvmField.
 */
package com.sky.core.player.addon.common.internal.di

import org.kodein.di.DIAware

/**
 * Kodein-aware interface that also holds the shared key constants
 */
internal interface CommonDi : DIAware {

    companion object Keys {

        @JvmField val keyOne: String? = null
        @JvmField val keyTwo: String? = null
        @JvmField val keyThree: String? = null
        @JvmField val keyFour: String? = null
        @JvmField val keyFive: String? = null
        @JvmField val keySix: String? = null
        @JvmField val keySeven: String? = null
        @JvmField val keyEight: String? = null

    }

}
