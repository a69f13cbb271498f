package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

    /**
     * Subclassing keeps Int as the generic supertype, which is read back via superType.
     */
    class IntegerTypeToken : TypeReference<Int>()
