/*
 * Holds the settings a host app passes in when starting the player, and turns them into the
 * advertising and addon configurations used inside the SDK. createAddonFactoryConfiguration calls
 * createAdvertisingConfiguration. That call falls back to DefaultAdvertisingStrategyProvider when
 * advertisingStrategyProvider is null. The default reads the mutable ssaiConfigurationProvider on
 * every call, so changing that property later changes the chosen ad mode. configValue has no
 * initial value and must be assigned before equals, hashCode or withUpdatableAddons reads it.
 * withUpdatableAddons returns a copy with two addon fields replaced and configValue carried over
 * by hand.
 */
package com.sky.core.player.sdk.data

import android.content.Context
import com.sky.core.player.addon.common.AddonFactory2
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.AdvertisingStrategyProvider
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.addon.adbreakpolicy.ContentPlaybackThresholdConfig
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfig
import com.sky.core.player.sdk.addon.externalDisplay.DisplayConfig
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfig
import com.sky.core.player.sdk.common.DecoderFlag
import com.sky.core.player.sdk.playerController.PlayerControllerManager
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.InternalSdkApi
import com.sky.core.player.sdk.util.NetworkTypeProvider
import ads3.AdInsertionMode
import ads3.ProxyConfig
import appconfig.AppConfiguration
import okhttp3.OkHttpClient
import kotlin.properties.Delegates
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Data that is passed in when starting the player.
 *
 * @property okHttpClient http client that the sdk can use with the player.
 */
public data class PlayerConfiguration2(
    var clientInformation: EntitlementKey,
    val drmSecurityLevelMode: DecoderFlag = DecoderFlag.INTERNAL_ALLOWLIST,
    val deviceCapabilities: String? = null,
    var clientName: String = cl.i_2.a(36428),
    var bufferingLimitInMilliseconds: Long = 1.minutes.inWholeMilliseconds,
    var okHttpClient: OkHttpClient? = null,
    @property:InternalSdkApi
    var networkMonitorProvider: ((Context) -> NetworkTypeProvider)? = null,
    var eventBoundaryConfiguration: EventBoundaryConfig? = null,
    var freewheelConfiguration: FreewheelConfig? = null,
    var vacConfiguration: PlayerEndpoint? = null,
    var ssaiConfigurationProvider: SSAIConfigurationProvider? = null,
    var adBreakPolicyConfiguration: ContentPlaybackThresholdConfig? = null,
    var remoteConfigSettings: ServerAddress? = null,
    var advertisingStrategyProvider: AdvertisingStrategyProvider? = null,
    var playerControllerManagerConfig: PlayerControllerManager.ThresholdConfig? = null,
    var loggingConfiguration: LogConfig = LogConfig(LogLevel.VERBOSE),
    var analyticsEventsSamplingMilliseconds: Long = DEFAULT_TIMEOUT.inWholeMilliseconds,
    var displayAddonsConfiguration: DisplayAddonsConfiguration = DisplayAddonsConfiguration(
        externalDisplayConfiguration = DisplayConfig(
            enabled = true
        ),
        displayRecordCheck = true
    ),
    var drmCapabilityVideoCaps: List<VideoQualityCap.DrmVideoQualityCap> = listOf(),
    var addonConfigurations: List<AddonFactory2> = listOf(),
) {

    // Declared inner so that each call reads the enclosing instance's current
    // ssaiConfigurationProvider rather than a value captured at creation; instances come from
    // createAdvertisingConfiguration or createDefaultAdvertisingStrategyProvider.
    internal inner class DefaultAdvertisingStrategyProvider : AdvertisingStrategyProvider {
        /**
         * The when covers every CommonPlaybackType listed with no else branch, so adding a new
         * enum entry fails compilation here until it is mapped. For example, Linear with a
         * provider returning VodProxy gives ManualSSAI, Linear with a provider returning anything
         * else gives AutomaticSSAI, and Linear with no provider gives AutomaticCSAI.
         */
        override fun strategyForType(playbackType: CommonPlaybackType): AdInsertionMode {
            return when (playbackType) {
                CommonPlaybackType.Linear,
                CommonPlaybackType.LiveStb,
                CommonPlaybackType.SingleLiveEvent -> {
                    if (ssaiConfigurationProvider != null) {
                        // The !! is needed because Kotlin cannot smart-cast a mutable property of
                        // the outer instance after the null check.
                        resolveSsaiStrategy(ssaiConfigurationProvider!!, playbackType)
                    } else {
                        AdInsertionMode.AutomaticCSAI
                    }
                }

                // For these on-demand types, the presence of a provider alone selects ManualSSAI;
                // configurationForType is never consulted, unlike the live branch above.
                CommonPlaybackType.FullEventReplay,
                CommonPlaybackType.Clip,
                CommonPlaybackType.Preview,
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb -> {
                    if (ssaiConfigurationProvider != null) {
                        AdInsertionMode.ManualSSAI
                    } else {
                        AdInsertionMode.AutomaticCSAI
                    }
                }

                // Downloads always use client-side insertion, whatever providers are configured.
                CommonPlaybackType.Download -> AdInsertionMode.AutomaticCSAI
            }
        }
    }

    // Reading this before it is assigned throws IllegalStateException. Because it is declared in
    // the body and not in the constructor, the generated copy and toString ignore it, which is why
    // withUpdatableAddons copies it explicitly.
    var configValue by Delegates.notNull<AppInfo>()

    /**
     * Initialises an [AdvertisingConfiguration] with the data provided.
     *
     * NOTE: This is only called internally and should not be manually invoked.
     *
     * @param preferredMediaType: media type we want to select.
     */
    internal fun createAdvertisingConfiguration(preferredMediaType: String): AdvertisingConfiguration =
        AdvertisingConfiguration(
            vacUrl = vacConfiguration?.baseUrl,
            preferredMediaType = preferredMediaType,
            strategyProvider = advertisingStrategyProvider ?: DefaultAdvertisingStrategyProvider(),
            freewheelConfiguration = freewheelConfiguration,
            ssaiConfigurationProvider = ssaiConfigurationProvider,
            adBreakPolicyConfiguration = adBreakPolicyConfiguration
        )

    /**
     * Creates the default provider, used when no [advertisingStrategyProvider] is supplied.
     */
    fun createDefaultAdvertisingStrategyProvider(): AdvertisingStrategyProvider = DefaultAdvertisingStrategyProvider()

    /**
     * Chooses an [AdInsertionMode] based on configuration.
     */
    private fun resolveSsaiStrategy(
        ssaiConfigurationProvider: SSAIConfigurationProvider,
        playbackType: CommonPlaybackType
    ): AdInsertionMode {
        // Only a VodProxy result selects manual server-side insertion; every other result falls
        // through to AutomaticSSAI.
        val config = ssaiConfigurationProvider.configurationForType(playbackType)
        return if (config is ProxyConfig.VodProxy) {
            AdInsertionMode.ManualSSAI
        } else {
            AdInsertionMode.AutomaticSSAI
        }
    }

    /**
     * Applies live updates from [SdkConfiguration] to this [PlayerConfiguration2].
     * Only [eventBoundaryConfiguration] and [addonConfigurations] are overwritten; all other properties are retained.
     *
     * @param updatableAddonsConfiguration The source of update’s configuration
     * @return A new [PlayerConfiguration2] with updated values
     */
    fun withUpdatableAddons(updatableAddonsConfiguration: SdkConfiguration): PlayerConfiguration2 {
        // copy is shallow, so every field not named here still refers to the same objects as the
        // original instance.
        return copy(
            eventBoundaryConfiguration = updatableAddonsConfiguration.eventBoundaryConfiguration,
            addonConfigurations = updatableAddonsConfiguration.addonConfigurations
        ).apply {
            // this@PlayerConfiguration2 refers to the source instance, not the copy. If the
            // source's configValue was never set, this read throws before the copy is returned.
            configValue = this@PlayerConfiguration2.configValue
        }
    }

    // Builds a new advertising configuration on each call. It maps clientInformation.territory to
    // isoCode and clientInformation.proposition.key to entitlementKey. The addon lists are passed
    // through as the same references this instance holds.
    internal fun createAddonFactoryConfiguration(
        isDebug: Boolean,
        preferredMediaType: String
    ): AddonFactoryConfiguration {
        return AddonFactoryConfiguration(
            advertConfiguration = createAdvertisingConfiguration(preferredMediaType),
            appConfiguration = AppConfiguration(
                isDebug = isDebug,
                clientName = clientName,
                isoCode = clientInformation.territory,
                entitlementKey = clientInformation.proposition.key
            ),
            displayAddonsConfiguration = displayAddonsConfiguration,
            eventBoundaryConfiguration = eventBoundaryConfiguration,
            addonConfigurations = addonConfigurations
        )
    }

    // addonConfigurations is left out of equality; configValue is part of it.
    override fun equals(other: Any?): Boolean {
        // Fields go through ==, except okHttpClient, networkMonitorProvider,
        // ssaiConfigurationProvider, advertisingStrategyProvider and
        // playerControllerManagerConfig, which use !==. Two configurations compare equal only when
        // they hold the very same instances of those five.
        if (this === other) return true
        if (other !is PlayerConfiguration2) return false
        if (clientInformation != other.clientInformation) return false
        if (drmSecurityLevelMode != other.drmSecurityLevelMode) return false
        if (deviceCapabilities != other.deviceCapabilities) return false
        if (clientName != other.clientName) return false
        if (bufferingLimitInMilliseconds != other.bufferingLimitInMilliseconds) return false
        if (okHttpClient !== other.okHttpClient) return false
        if (networkMonitorProvider !== other.networkMonitorProvider) return false
        if (eventBoundaryConfiguration != other.eventBoundaryConfiguration) return false
        if (freewheelConfiguration != other.freewheelConfiguration) return false
        if (vacConfiguration != other.vacConfiguration) return false
        if (ssaiConfigurationProvider !== other.ssaiConfigurationProvider) return false
        if (adBreakPolicyConfiguration != other.adBreakPolicyConfiguration) return false
        if (remoteConfigSettings != other.remoteConfigSettings) return false
        if (advertisingStrategyProvider !== other.advertisingStrategyProvider) return false
        if (playerControllerManagerConfig !== other.playerControllerManagerConfig) return false
        if (loggingConfiguration != other.loggingConfiguration) return false
        if (analyticsEventsSamplingMilliseconds != other.analyticsEventsSamplingMilliseconds) return false
        if (displayAddonsConfiguration != other.displayAddonsConfiguration) return false
        // Reading configValue on either side throws if it was never assigned, so comparing
        // unfinished configurations fails instead of returning false.
        if (configValue != other.configValue) return false
        if (drmCapabilityVideoCaps != other.drmCapabilityVideoCaps) return false
        return true
    }

    // Hashes exactly the fields equals compares, so equal instances give equal hashes. For the
    // five identity-compared fields, equal instances share the same object and therefore the same
    // hash. Each step is result = 31 * result + fieldHash, with 0 for a null field. For example,
    // starting from 7 and adding a field hashing to 3 gives 220, and Int overflow simply wraps.
    override fun hashCode(): Int {
        var result = clientInformation.hashCode()
        result = 31 * result + drmSecurityLevelMode.hashCode()
        result = 31 * result + (deviceCapabilities?.hashCode() ?: 0)
        result = 31 * result + clientName.hashCode()
        result = 31 * result + bufferingLimitInMilliseconds.hashCode()
        result = 31 * result + (okHttpClient?.hashCode() ?: 0)
        result = 31 * result + (networkMonitorProvider?.hashCode() ?: 0)
        result = 31 * result + (eventBoundaryConfiguration?.hashCode() ?: 0)
        result = 31 * result + (freewheelConfiguration?.hashCode() ?: 0)
        result = 31 * result + (vacConfiguration?.hashCode() ?: 0)
        result = 31 * result + (ssaiConfigurationProvider?.hashCode() ?: 0)
        result = 31 * result + (adBreakPolicyConfiguration?.hashCode() ?: 0)
        result = 31 * result + (remoteConfigSettings?.hashCode() ?: 0)
        result = 31 * result + (advertisingStrategyProvider?.hashCode() ?: 0)
        result = 31 * result + (playerControllerManagerConfig?.hashCode() ?: 0)
        result = 31 * result + loggingConfiguration.hashCode()
        result = 31 * result + analyticsEventsSamplingMilliseconds.hashCode()
        result = 31 * result + displayAddonsConfiguration.hashCode()
        // Throws like equals does if configValue is unset.
        result = 31 * result + configValue.hashCode()
        result = 31 * result + drmCapabilityVideoCaps.hashCode()
        return result
    }

    // Constants shared by the defaults above; analyticsEventsSamplingMilliseconds defaults to
    // DEFAULT_TIMEOUT, which is 20000 ms.
    companion object {
        /**
         * Generic time value for no time
         */
        const val ZERO_MILLIS: Long = 0

        /**
         * Generic value for a reasonable timeout time.
         */
        private val DEFAULT_TIMEOUT: Duration = 20.seconds

        /**
         * Public read-only view of the private DEFAULT_TIMEOUT, so callers get the same 20 seconds
         * without access to the field itself.
         */
        val defaultTimeout: Duration get() = DEFAULT_TIMEOUT
    }
}
