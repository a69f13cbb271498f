package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.freewheel.parser.AdResponseParser
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.freewheel.service.TrackingInteractor
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * The Freewheel bindings the Freewheel add-on and the RalneTix client read: the interactor built
 * per request arguments, the ad response parser and the tracking interactor.
 */
internal object FreewheelModuleBinder : (DI.Builder) -> Unit {

    override fun invoke(directBuilder: DI.Builder) {
        directBuilder.registerBindings()
    }

    private fun DI.Builder.registerBindings() {
        bind<FreewheelInteractor>() with factory(FreewheelServiceFactory)
        // Each add-on gets its own parser, which keeps the ad breaks it has parsed.
        bind<AdResponseParser>() with provider { FreewheelParserImpl(instance()) }
        bind<TrackingInteractor>() with singleton { FreewheelTrackingInteractorImpl(instance(), instance()) }
    }
}
