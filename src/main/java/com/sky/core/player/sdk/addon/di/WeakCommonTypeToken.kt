/*
 * Kodein type token for WeakReference<out AddonCallbacks>; the out projection makes it a different
 * type key from WeakCommonRefTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonCallbacks
import java.lang.ref.WeakReference
import org.kodein.type.TypeReference

internal class WeakCommonTypeToken : TypeReference<WeakReference<out AddonCallbacks>>() {
}
