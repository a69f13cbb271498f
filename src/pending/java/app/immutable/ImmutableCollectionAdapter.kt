/*
 * Wraps any Collection as an ImmutableCollection by delegation, without copying it. Reads,
 * equality, hash and text all go to the wrapped collection, so later changes to a mutable delegate
 * show through.
 */
package app.immutable

import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableCollection
import cl.i_2

/**
 * Read-only view of [delegate] exposed as an [ImmutableCollection]; mutating calls throw.
 */
public open class ImmutableCollectionAdapter<E>(
        private val delegate: Collection<E>
) : ImmutableCollection<E>, Collection<E> by delegate {

    /**
     * Returns delegate.equals(other), so the result follows the wrapped collection's own
     * comparison rules.
     */
    override fun equals(other: Any?): Boolean = delegate == other

    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String = delegate.toString()

    companion object {
        init {
            i_2.a(ImmutableCollectionAdapter::class.java, 1147)
        }
    }
}
