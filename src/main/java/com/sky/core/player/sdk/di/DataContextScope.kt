package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.SessionItem
import java.util.WeakHashMap
import org.kodein.di.bindings.Scope
import org.kodein.di.bindings.ScopeRegistry
import org.kodein.di.bindings.StandardScopeRegistry

/**
 * Keeps at most one registry: a new SessionItem evicts all others. Weak keys let an unreferenced
 * item's registry be collected.
 */
@PublishedApi
internal object DataContextScope : Scope<SessionItem> {
    private val scopeCache = WeakHashMap<SessionItem, ScopeRegistry>()

    override fun getRegistry(context: SessionItem): ScopeRegistry {
        // Retrieve or create a registry associated with the provided SessionItem.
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
     * Scoped instances are rebuilt on the next lookup.
     */
    fun clear() {
        // Clears all registries from the scope cache.
        scopeCache.clear()
    }
}
