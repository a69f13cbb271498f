package com.sky.core.player.sdk.di

import java.util.WeakHashMap
import org.kodein.di.bindings.Scope
import org.kodein.di.bindings.ScopeRegistry
import org.kodein.di.bindings.StandardScopeRegistry

/**
 * Holds at most one registry: a new context evicts all others. Keys are weak, so an unreachable
 * context's registry can be collected.
 */
@PublishedApi
internal object PlayerContextScope : Scope<PlayerContext> {
    // A map that stores registries associated with PlayerContext objects.
    private val scopeCache = WeakHashMap<PlayerContext, ScopeRegistry>()
    override fun getRegistry(context: PlayerContext): ScopeRegistry {
        // Retrieve or create a registry associated with the provided PlayerContext.
        return scopeCache.getOrPut(context) {
            // If there is no registry associated with the context, create a new one.
            StandardScopeRegistry().also {
                // Drop the registries of all other contexts.
                clear()
                // Add the newly created registry to the cache.
                scopeCache[context] = it
            }
        }
    }

    /**
     * After clearing, the next lookup builds a fresh registry.
     */
    fun clear() {
        // Clears all registries from the scope cache.
        scopeCache.clear()
    }
}
