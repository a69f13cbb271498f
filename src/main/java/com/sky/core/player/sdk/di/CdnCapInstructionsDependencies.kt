/*
 * Declares what a consumer of CDN cap instructions must expose: a DI container (through DIAware),
 * a replaceable OVP service and player configuration, and a read-only prefetch registry. Its
 * companion makes two calls to cl.i_2.a when it loads. It also holds a zero version and timeout
 * and a set of nullable key strings, all initialised to null.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.prefetch.PlayoutRegistry
import org.kodein.di.DIAware

interface CdnCapInstructionsDependencies : DIAware {

    /**
     * Declared var, so implementers must support reassignment as well as reads; prefetchManager
     * below is val and needs only a getter.
     */
    var ovpService: OvpProviderBase
    var playerData: PlayerConfiguration2

    val prefetchManager: PlayoutRegistry

    companion object {
        /**
         * Companion init blocks and property initialisers run in source order, so this call runs
         * before version is assigned.
         */
        init {
            cl.i_2.a(CdnCapInstructionsDependencies::class.java, 506)
        }

        val version: Long = 0L

        init {
            cl.i_2.a(Companion::class.java, 89)
        }

        const val timeout: Long = 0L

        /**
         * Every key property from here on is nullable and starts as null, so readers must handle
         * null.
         */
        val defaultKey: String? = null

        val cdnUrlKey: String? = null
        val cdnCapPathKey: String? = null
        val userAgentKey: String? = null
        val apiKeyKey: String? = null
        val regionKey: String? = null
        val deviceIdKey: String? = null
        val appVersionKey: String? = null
        val platformKey: String? = null
        val sessionTokenKey: String? = null
        val localeKey: String? = null
        val languageKey: String? = null
        val countryCodeKey: String? = null
        val clientIdKey: String? = null
        val tenantIdKey: String? = null
        val environmentKey: String? = null
        val endpointUrlKey: String? = null
    }
}
