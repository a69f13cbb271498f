/*
 * Exposes a Map as an ImmutableMap. Keys, values and entries are wrapped in immutable adapters,
 * and every other call goes to the delegate.
 */
package app.immutable

import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableCollection
import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableMap
import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableSet
import cl.i_2

/**
 * Read-only view of [delegate] exposed as an [ImmutableMap]; mutating calls throw.
 */
public class ImmutableMapAdapter<K, V>(
        private val delegate: Map<K, V>
) : ImmutableMap<K, V>, Map<K, V> by delegate {

    /**
     * Built once at construction from whatever delegate.keys returns, held without copying. If the
     * delegate gives a live view, later changes to the map show through.
     */
    override val keys: ImmutableSet<K> = ImmutableSetAdapter(delegate.keys)

    override val values: ImmutableCollection<V> = ImmutableCollectionAdapter(delegate.values)

    /**
     * Only the set is wrapped; each Map.Entry inside is still the delegate's own object.
     */
    override val entries: ImmutableSet<Map.Entry<K, V>> = ImmutableSetAdapter(
            delegate.entries)

    override fun equals(other: Any?): Boolean = delegate == other

    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String = delegate.toString()

    companion object {
        init {
            i_2.a(ImmutableMapAdapter::class.java, 266)
        }
    }
}
