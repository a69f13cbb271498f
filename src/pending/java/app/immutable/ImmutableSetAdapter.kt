/*
 * Narrows ImmutableCollectionAdapter to sets, so map keys and entries can be returned as
 * ImmutableSet.
 */
package app.immutable

import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableSet

public class ImmutableSetAdapter<E> : ImmutableCollectionAdapter<E>, ImmutableSet<E> {
    public constructor(impl: Set<E>) : super(impl)
}
