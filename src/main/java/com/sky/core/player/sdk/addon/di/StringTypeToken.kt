@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

    /**
     * Argument-type token used by RalneTixAnalyticsProvider's String-argument factory lookup.
     */
    class StringTypeToken : TypeReference<String>()
