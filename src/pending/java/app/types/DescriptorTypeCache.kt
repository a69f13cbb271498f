/*
 * Implements AddonInjectorImpl and keeps the items passed in, plus a private cache that it gets
 * from the storage manager's f call when constructed.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.storage.b_2
import kotlin.reflect.jvm.internal.impl.storage.n_2
import kotlin.reflect.jvm.internal.impl.types.O_2

internal class DescriptorTypeCache(
    storageManager: n_2,
    private val items: Iterable<Any>,
) : AddonInjectorImpl {
    private val cache: b_2<e_2, O_2> = storageManager.f()

}
