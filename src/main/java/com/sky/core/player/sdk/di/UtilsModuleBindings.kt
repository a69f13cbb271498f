/*
 * Registers utility bindings on a Kodein DI builder: an SCTE signal parser, a tagged SDK version
 * checker, a tagged string-to-Uri factory, one shared UrlUtil and a UrlOptions factory.
 */
package com.sky.core.player.sdk.di

import android.net.Uri
import com.sky.core.player.sdk.addon.scte35Parser.AdCueGenerator
import com.sky.core.player.sdk.util.DefaultSdkVersionChecker
import com.sky.core.player.sdk.util.ScteSignalSource
import com.sky.core.player.sdk.util.SdkVersionChecker
import com.sky.core.player.sdk.util.UrlOptions
import com.sky.core.player.sdk.util.UrlOptionsBuilder
import com.sky.core.player.sdk.util.UrlUtil
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.provider
import org.kodein.di.singleton
import segmentation.SegmentationTypeId
import strings.StringDecoder

/**
 * Because it implements (DI.Builder) -> Unit, the object itself can be invoked with a builder.
 */
internal object UtilsModuleBindings : (DI.Builder) -> Unit {

    fun DI.Builder.registerBindings() {
        // ====================================================================================
        // UTIL
        // ====================================================================================
        bind<ScteSignalSource>() with provider {
            // Each signal is parsed for provider advertisement start segmentation types
            object : ScteSignalSource {
                /**
                 * Each call makes a new AdCueGenerator, so no parser state carries over between
                 * signals.
                 */
                override fun parseSignal(signal: Pair<Long, String>) =
                    AdCueGenerator().generateAdCue(signal, listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START))
            }
        }
        // The provider builds a new checker on every lookup, and a lookup must pass the same
        // decoded tag to match.
        bind<SdkVersionChecker>(tag = StringDecoder.decode(313)) with provider {
            DefaultSdkVersionChecker()
        }
        bind<Uri>(tag = StringDecoder.decode(314)) with factory { uriString: String ->
            Uri.parse(uriString)
        }

        // UrlUtil is created once, on first lookup, and receives the container's di for its own
        // lookups.
        bind<UrlUtil>() with singleton {
            UrlUtil(di)
        }

        // Each retrieval passes a Uri.Builder and gets a new UrlOptionsBuilder that wraps it.
        bind<UrlOptions>() with factory { builder: Uri.Builder ->
            UrlOptionsBuilder(builder)
        }
    }

    override fun invoke(builder: DI.Builder) {
        builder.registerBindings()
    }

}
