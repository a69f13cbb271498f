/*
 * Kodein type token for WeakReference<AddonCallbacks> with an invariant argument, which matches
 * WeakReferenceProvider's return type exactly.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonCallbacks
import java.lang.ref.WeakReference
import org.kodein.type.TypeReference

class WeakCommonRefTypeToken :TypeReference<WeakReference<AddonCallbacks>>()
