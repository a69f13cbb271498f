package com.sky.core.player.sdk.di

import app.resources2.ResourceIds
import com.sky.core.player.sdk.common.AbstractDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.CachingDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.DeviceCapabilityChecker
import com.sky.core.player.sdk.common.NonCachingDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.isAndroidTv
import com.sky.core.player.sdk.common.isFireTv
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.sessionController.SessionCapabilities
import com.sky.core.player.sdk.sessionController.SessionState
import com.sky.core.player.sdk.util.DefaultFileIo
import com.sky.core.player.sdk.util.FileIo
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.SecurityState
import org.kodein.di.bindings.o_2
import org.kodein.type.n_2

/**
 * Registers the file I/O, hardware capability, device capability checker and security state
 * bindings.
 */
object CapabilitiesModule {
    fun registerBindings(b: org.kodein.di.f_2.b_2) {
        // FileIo resolves to a DefaultFileIo built with 0, and the device capability checker below
        // looks FileIo up, so this binding has to stay.
        b.j(org.kodein.type.d_2(org.kodein.type.q_2.h(UtilTypeToken().superType), FileIo::class.java), null, null).a(org.kodein.di.bindings.G_2(b.c(), b.a(), b.v(), org.kodein.type.d_2(org.kodein.type.q_2.h(UtilityTypeToken().superType), DefaultFileIo::class.java), null, true) { DefaultFileIo(0) })
        // HardwareCapabilities is bound under a tag, so lookups must pass the same tag.
        // CapabilitiesFactory builds it, and the SessionState and SessionCapabilities tokens are
        // passed with it.
        b.j(org.kodein.type.d_2(org.kodein.type.q_2.h(HelperTypeToken().superType), HardwareCapabilities::class.java), strings.StringDecoder.decode(239), null).a(org.kodein.di.bindings.l_2(b.a(), org.kodein.type.d_2(org.kodein.type.q_2.h(SessionHandlerTypeToken().superType), SessionState::class.java), org.kodein.type.d_2(org.kodein.type.q_2.h(SessionControllerTypeToken().superType), SessionCapabilities::class.java), CapabilitiesFactory))
        // The concrete AbstractDeviceCapabilityOverrideChecker depends on the device the tagged
        // Context reports.
        b.j(org.kodein.type.d_2(org.kodein.type.q_2.h(CommonTypeToken().superType), DeviceCapabilityChecker::class.java), null, null).a(org.kodein.di.bindings.G_2(b.c(), b.a(), b.v(), org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesTypeToken().superType), AbstractDeviceCapabilityOverrideChecker::class.java), null, true) { binding: o_2<*> ->
            val contextTag = strings.StringDecoder.decode(3980)
            // Every Context lookup in this block uses contextTag, so the device check and the
            // checker share the same tagged Context.
            val context = binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesContextTypeToken().superType), android.content.Context::class.java), contextTag)
            // The first matching branch wins, so Fire TV is tested before Android TV; a device
            // passing both gets the fireTv resource id. Any other device gets the caching checker
            // wrapped in a NonCachingDeviceCapabilityOverrideChecker together with the
            // ConfigurationCache.
            when {
                // Fire TV and Android TV both use the caching checker directly and differ only in
                // the string resource id.
                isFireTv(context) -> binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesContextProviderTypeToken().superType), android.content.Context::class.java), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesDataTypeToken().superType), com.sky.core.player.sdk.data.PlayerConfiguration::class.java), null), binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesUtilProviderTypeToken().superType), FileIo::class.java), null), ResourceIds.StringIds.fireTv) }
                isAndroidTv(context) -> binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesContextReceiverTypeToken().superType), android.content.Context::class.java), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesDataProviderTypeToken().superType), com.sky.core.player.sdk.data.PlayerConfiguration::class.java), null), binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesUtilReceiverTypeToken().superType), FileIo::class.java), null), ResourceIds.StringIds.androidTv) }
                else -> NonCachingDeviceCapabilityOverrideChecker(binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(RemoteConfigurationTypeToken().superType), ConfigurationCache::class.java), null), binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesContextHolderTypeToken().superType), android.content.Context::class.java), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesDataHolderTypeToken().superType), com.sky.core.player.sdk.data.PlayerConfiguration::class.java), null), binding.o().x(org.kodein.type.d_2(org.kodein.type.q_2.h(CapabilitiesUtilHolderTypeToken().superType), FileIo::class.java), null), ResourceIds.StringIds.other) })
            }
        })
        // The argument SecurityState.Companion.instance is read once, when registerBindings runs,
        // and that object is what the binding holds.
        b.j(org.kodein.type.d_2(org.kodein.type.q_2.h(GenericTypeToken().superType), SecurityState::class.java), null, null).a(org.kodein.di.bindings.m_2(org.kodein.type.d_2(org.kodein.type.q_2.h(GenericTypeTokenAlt().superType), SecurityState::class.java), SecurityState.Companion.instance))
    }

    // defining a typeToken to support class type
    class UtilTypeToken : n_2<FileIo>()

    // defining a typeToken to support class type
    class HelperTypeToken : n_2<HardwareCapabilities>()

    // defining a typeToken to support class type
    class CommonTypeToken : n_2<DeviceCapabilityChecker>()

    // defining a typeToken to support class type
    class GenericTypeToken : n_2<SecurityState>()

    // defining a typeToken to support class type
    class SessionHandlerTypeToken : n_2<SessionState>()

    // defining a typeToken to support class type
    class SessionControllerTypeToken : n_2<SessionCapabilities>()

    // defining a typeToken to support class type
    class GenericTypeTokenAlt : n_2<SecurityState>()

    // defining a typeToken to support class type
    class UtilityTypeToken : n_2<DefaultFileIo>()

    // defining a typeToken to support class type
    class CapabilitiesTypeToken : n_2<AbstractDeviceCapabilityOverrideChecker>()

    // defining a typeToken to support class type
    class CapabilitiesContextTypeToken : n_2<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesContextProviderTypeToken : n_2<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesContextReceiverTypeToken : n_2<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesContextHolderTypeToken : n_2<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesDataTypeToken : n_2<com.sky.core.player.sdk.data.PlayerConfiguration>()

    // defining a typeToken to support class type
    class CapabilitiesUtilProviderTypeToken : n_2<FileIo>()

    // defining a typeToken to support class type
    class CapabilitiesDataProviderTypeToken : n_2<com.sky.core.player.sdk.data.PlayerConfiguration>()

    // defining a typeToken to support class type
    class CapabilitiesUtilReceiverTypeToken : n_2<FileIo>()

    // defining a typeToken to support class type
    class RemoteConfigurationTypeToken : n_2<ConfigurationCache>()

    // defining a typeToken to support class type
    class CapabilitiesDataHolderTypeToken : n_2<com.sky.core.player.sdk.data.PlayerConfiguration>()

    // defining a typeToken to support class type
    class CapabilitiesUtilHolderTypeToken : n_2<FileIo>()
}
