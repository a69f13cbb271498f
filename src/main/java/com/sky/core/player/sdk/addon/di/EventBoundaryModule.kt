/*
 * Registers the event-boundary bindings with a Kodein DI builder: the TTML parser and the plain
 * parser as singletons, and the controller as a factory that takes an EventBoundaryConfig2
 * argument. Each controller request builds a new EventBoundaryDetectorImpl. It is given the
 * container, the two parser singletons resolved from that same container, and the config's enforce
 * and maxRepeatPeriod values. The parser bindings must therefore be in the container that the
 * controller factory resolves from.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfig2
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryController
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryDetectorImpl
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryParser
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryParserImpl
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryTTMLParser
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryTTMLParserImpl
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.bindings.BindingDI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

internal object EventBoundaryModule : (DI.Builder) -> Unit {

    override fun invoke(directBuilder: DI.Builder) {
        directBuilder.registerBindings()
    }

    private fun DI.Builder.registerBindings() {
        bind<EventBoundaryParser>() with singleton(creator = DefaultEventFactory)
        bind<EventBoundaryTTMLParser>() with singleton(creator = DefaultEventStateFactory)

        // Unlike the singletons above, a factory binding runs EventBoundaryFactory on every
        // resolution, so each caller that passes an EventBoundaryConfig2 gets its own detector.
        bind<EventBoundaryController>() with factory(EventBoundaryFactory)
    }

    private object DefaultEventStateFactory : (NoArgBindingDI<Any>) -> EventBoundaryTTMLParserImpl {
        override fun invoke(scoped: NoArgBindingDI<Any>): EventBoundaryTTMLParserImpl {
            return EventBoundaryTTMLParserImpl()
        }
    }
    private object DefaultEventFactory : (NoArgBindingDI<Any>) -> EventBoundaryParserImpl {
        override fun invoke(scoped: NoArgBindingDI<Any>): EventBoundaryParserImpl {
            return EventBoundaryParserImpl()
        }
    }

    private object EventBoundaryFactory : (BindingDI<Any>, EventBoundaryConfig2) -> EventBoundaryDetectorImpl {

        override fun invoke(
            scoped: BindingDI<Any>,
            eventBoundaryConfig: EventBoundaryConfig2
        ): EventBoundaryDetectorImpl {
            // The parsers come from scoped, so every detector shares the same singleton instances
            // registered above, while the enforcement flag and repeat period are taken from the
            // config passed on each call.
            return EventBoundaryDetectorImpl(
                scoped.di,
                eventBoundaryTTMLParser = scoped.instance<EventBoundaryTTMLParser>(),
                eventBoundaryParser = scoped.instance<EventBoundaryParser>(),
                enableEventBoundaryEnforcement = eventBoundaryConfig.enforce,
                eventBoundaryMaxRepeatPeriod = eventBoundaryConfig.maxRepeatPeriod,
            )
        }
    }
}
