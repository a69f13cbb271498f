/*
 * Wraps a List as an ImmutableList by delegation, so every read reaches the original list.
 * Sublists are wrapped again so the result stays immutable.
 */
package app.immutable

import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableList
import cl.i_2

/**
 * Read-only view of [delegate] exposed as an [ImmutableList]; mutating calls throw.
 */
public class ImmutableListAdapter<E>(
        private val delegate: List<E>
) : ImmutableList<E>, List<E> by delegate {

    override fun listIterator(): ListIterator<E> {
        return delegate.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<E> {
        return delegate.listIterator(index)
    }

    /**
     * Wraps the delegate's sublist so callers still get an ImmutableList. Index rules follow
     * delegate.subList; for example, subList(1, 3) on five items holds the items at indices 1 and
     * 2.
     */
    override fun subList(
            fromIndex: Int,
            toIndex: Int
    ): ImmutableList<E> = ImmutableListAdapter(delegate.subList(fromIndex, toIndex))

    override fun equals(other: Any?): Boolean = delegate == other

    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String = delegate.toString()

    companion object {
        init {
            i_2.a(ImmutableListAdapter::class.java, 1145)
        }
    }
}
