/*
 * Builds the dependency container for the Conviva analytics addon with Kodein, wiring the addon,
 * its tracker, an audio-track buffering workaround and the playback metadata updaters. The
 * container lazily extends the caller's container and imports one module, so each binding here can
 * resolve types bound in either. The addon, workaround and common metadata updater are providers,
 * so each lookup builds a new object. The tracker and the brand-specific metadata updater are
 * singletons, so every addon built from this container shares them.
 */
package com.sky.core.player.sdk.addon.conviva.di

import strings.StringDecoder

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.sdk.addon.conviva.AudioTrackChangeInducedBufferingWorkaround
import com.sky.core.player.sdk.addon.conviva.ConvivaAddon
import com.sky.core.player.sdk.addon.conviva.ConvivaAnalyticsTracker
import com.sky.core.player.sdk.addon.conviva.ConvivaAnalyticsWrapperImpl
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.ConvivaMetadataAdapter
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.ConvivaNowTvMetadataAdapter
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.ConvivaOneAppMetadataAdapter
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.ConvivaPeacockMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater.Companion.asMetadataUpdater

import app.playback.AnalyticsVendor

import appconfig.AppConfiguration

import auth.AuthService

import conviva.metadata.ConvivaMetadataProvider

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * The module's bindings capture configuration, and injector supplies the parent container whose
 * bindings this one extends.
 */
internal class ConvivaInjector(
    configuration: ConvivaConfiguration,
    injector: DIAware,
) : DIAware {

    private val convivaModule = DI.Module(StringDecoder.a(33173)) {
        bind<ConvivaAddon>() with provider {
            ConvivaAddon(
                analytics = instance(),
                metadataAdapter = instance<PlaybackMetadataUpdater<ConvivaMetadataProvider>>(),
                audioTrackWorkaround = instance(),
                reportTimedMetadata = configuration.shouldReportTimedMetadata,
            )
        }

        // Registers the tracker singleton in this same module, so the addon and the workaround
        // receive the same tracker.
        bindConvivaAnalyticsWrapper(configuration = configuration)

        // A new workaround is made per lookup, but its tracker is the shared singleton.
        bind<AudioTrackChangeInducedBufferingWorkaround>() with provider {
            AudioTrackChangeInducedBufferingWorkaround(
                scope = instance(tag = StringDecoder.a(8435)),
                convivaAnalytics = instance(),
            )
        }

        // A missing version prefix becomes empty, so prefix "X-" with appVersion "1.2" yields
        // "X-1.2", and no prefix yields "1.2". The session id comes from a binding that takes the
        // vendor as an argument.
        bind<PlaybackMetadataUpdater<ConvivaMetadataAdapter.ConvivaCommonData>>() with provider {
            ConvivaMetadataAdapter(
                addonConfig = instance<AddonConfig>(),
                configuration = configuration,
                appVersion = configuration.applicationVersionPrefix.orEmpty() + instance<AddonConfig>().appVersion,
                sessionId = instance(
                    tag = StringDecoder.a(8421),
                    arg = AnalyticsVendor.Conviva,
                ),
            )
        }

        // The metadata adapter depends on the brand the app is running as
        bind<PlaybackMetadataUpdater<ConvivaMetadataProvider>>() with singleton {
            // The when is used as an expression, so it must cover every BrandTenant value and
            // fails to compile if a new tenant is added without a branch. Each branch wraps the
            // common metadata updater.
            when (instance<AppConfiguration.BrandTenant>()) {
                AppConfiguration.BrandTenant.Nowtv -> ConvivaNowTvMetadataAdapter(
                            drmDeviceId = instance(tag = StringDecoder.a(8415)),
                            commonMetadataAdapter = instance<PlaybackMetadataUpdater<ConvivaMetadataAdapter.ConvivaCommonData>>(),
                            obfuscatedFreewheelProfileId = instance(
                                tag = StringDecoder.a(8413),
                                arg = AnalyticsVendor.Freewheel,
                            ),
                        ).asMetadataUpdater()

                // These three tenants share one adapter that adds nothing beyond the common data.
                AppConfiguration.BrandTenant.Peacock,
                AppConfiguration.BrandTenant.SkyShowtime,
                AppConfiguration.BrandTenant.ShowMax -> ConvivaPeacockMetadataAdapter(
                            commonMetadataAdapter =
                            instance<PlaybackMetadataUpdater<ConvivaMetadataAdapter.ConvivaCommonData>>(),
                        ).asMetadataUpdater()

                // The AuthService lookup is optional, so an absent binding passes null instead of
                // failing resolution.
                AppConfiguration.BrandTenant.OneApp -> ConvivaOneAppMetadataAdapter(
                            commonMetadataAdapter = instance<PlaybackMetadataUpdater<ConvivaMetadataAdapter.ConvivaCommonData>>(),
                            obfuscatedMParticleProfileId = instance(
                                tag = StringDecoder.a(8413),
                                arg = AnalyticsVendor.MParticleSessionId,
                            ),
                            playerMetadata = instanceOrNull<AuthService>(),
                            playerName = configuration.playerName,
                        ).asMetadataUpdater()
            }
        }
    }

    /**
     * The container is built on first access, after the parent container is ready.
     */
    override val di: DI = DI.lazy {
        extend(injector.di)
        import(convivaModule)
    }

    /**
     * The tracker also receives the container so it can resolve its own dependencies. isDebug is
     * read once, when the singleton is first created.
     */
    fun DI.Builder.bindConvivaAnalyticsWrapper(configuration: ConvivaConfiguration) {
        bind<ConvivaAnalyticsTracker>() with singleton {
            ConvivaAnalyticsWrapperImpl(
                configuration = configuration,
                isDebug = instance<AppConfiguration>().isDebug,
                di = di,
            )
        }
    }
}
