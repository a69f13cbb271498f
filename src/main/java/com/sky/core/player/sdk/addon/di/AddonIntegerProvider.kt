/*
 * Builds a BoundedBuffer of AddonResult for a no-argument Kodein binding. It passes the buffer an
 * Int fetched from the container under a tag decoded by StringDecoder, and each call returns a new
 * buffer.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.util.BoundedBuffer
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import strings.StringDecoder

internal object AddonIntegerProvider : (NoArgBindingDI<*>) -> BoundedBuffer<AddonResult> {
    override fun invoke(context: NoArgBindingDI<*>): BoundedBuffer<AddonResult> {
        // The boxed Integer raw class matches the Int type argument as it is seen at runtime; the
        // lookup fails if no Int is bound under that tag.
        return BoundedBuffer(context.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(IntegerTypeToken().superType) as JVMTypeToken<Int>, Int::class.javaObjectType), StringDecoder.decode(3035)))
    }
}
