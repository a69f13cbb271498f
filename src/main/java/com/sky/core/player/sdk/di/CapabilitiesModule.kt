@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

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
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.util.DefaultFileIo
import com.sky.core.player.sdk.util.FileIo
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.SecurityState
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeReference
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

/**
 * Registers the file I/O, hardware capability, device capability checker and security state
 * bindings.
 */
object CapabilitiesModule {
    fun registerBindings(b: org.kodein.di.DI.Builder) {
        // FileIo resolves to a DefaultFileIo built with 0, and the device capability checker below
        // looks FileIo up, so this binding has to stay.
        b.Bind(generic<FileIo>(), null, null).with(org.kodein.di.bindings.Singleton(b.scope, b.contextType, b.explicitContext, generic<DefaultFileIo>(), null, true) { DefaultFileIo() })
        // HardwareCapabilities is bound under a tag, so lookups must pass the same tag.
        // CapabilitiesFactory builds it, and the SessionState and SessionCapabilities tokens are
        // passed with it.
        b.Bind(generic<HardwareCapabilities>(), strings.StringDecoder.decode(239), null).with(org.kodein.di.bindings.Factory(b.contextType, generic<SessionState2>(), generic<SessionCapabilities>(), CoreInjectorImpl.CapabilitiesFactory))
        // The concrete AbstractDeviceCapabilityOverrideChecker depends on the device the tagged
        // Context reports.
        b.Bind(generic<DeviceCapabilityChecker>(), null, null).with(org.kodein.di.bindings.Singleton(b.scope, b.contextType, b.explicitContext, generic<AbstractDeviceCapabilityOverrideChecker>(), null, true) {
            val binding: NoArgBindingDI<*> = this
            val contextTag = strings.StringDecoder.decode(3980)
            // Every Context lookup in this block uses contextTag, so the device check and the
            // checker share the same tagged Context.
            val context = binding.directDI.Instance(generic<android.content.Context>(), contextTag)
            // The first matching branch wins, so Fire TV is tested before Android TV; a device
            // passing both gets the fireTv resource id. Any other device gets the caching checker
            // wrapped in a NonCachingDeviceCapabilityOverrideChecker together with the
            // ConfigurationCache.
            when {
                // Fire TV and Android TV both use the caching checker directly and differ only in
                // the string resource id.
                context.isFireTv() -> binding.directDI.Instance(generic<android.content.Context>(), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.directDI.Instance(generic<com.sky.core.player.sdk.data.PlayerConfiguration2>(), null), binding.directDI.Instance(generic<FileIo>(), null), ResourceIds.StringIds.fireTv) }
                context.isAndroidTv() -> binding.directDI.Instance(generic<android.content.Context>(), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.directDI.Instance(generic<com.sky.core.player.sdk.data.PlayerConfiguration2>(), null), binding.directDI.Instance(generic<FileIo>(), null), ResourceIds.StringIds.androidTv) }
                else -> NonCachingDeviceCapabilityOverrideChecker(binding.directDI.Instance(generic<ConfigurationCache>(), null), binding.directDI.Instance(generic<android.content.Context>(), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.directDI.Instance(generic<com.sky.core.player.sdk.data.PlayerConfiguration2>(), null), binding.directDI.Instance(generic<FileIo>(), null), ResourceIds.StringIds.other) })
            }
        })
        // The argument SecurityState.getInstance() is read once, when registerBindings runs,
        // and that object is what the binding holds.
        b.Bind(generic<SecurityState>(), null, null).with(org.kodein.di.bindings.InstanceBinding(generic<SecurityState>(), SecurityState.getInstance()))
    }

    // defining a typeToken to support class type
    class UtilTypeToken : TypeReference<FileIo>()

    // defining a typeToken to support class type
    class HelperTypeToken : TypeReference<HardwareCapabilities>()

    // defining a typeToken to support class type
    class CommonTypeToken : TypeReference<DeviceCapabilityChecker>()

    // defining a typeToken to support class type
    class GenericTypeToken : TypeReference<SecurityState>()

    // defining a typeToken to support class type
    class SessionHandlerTypeToken : TypeReference<SessionState2>()

    // defining a typeToken to support class type
    class SessionControllerTypeToken : TypeReference<SessionCapabilities>()

    // defining a typeToken to support class type
    class GenericTypeTokenAlt : TypeReference<SecurityState>()

    // defining a typeToken to support class type
    class UtilityTypeToken : TypeReference<DefaultFileIo>()

    // defining a typeToken to support class type
    class CapabilitiesTypeToken : TypeReference<AbstractDeviceCapabilityOverrideChecker>()

    // defining a typeToken to support class type
    class CapabilitiesContextTypeToken : TypeReference<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesContextProviderTypeToken : TypeReference<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesContextReceiverTypeToken : TypeReference<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesContextHolderTypeToken : TypeReference<android.content.Context>()

    // defining a typeToken to support class type
    class CapabilitiesDataTypeToken : TypeReference<com.sky.core.player.sdk.data.PlayerConfiguration>()

    // defining a typeToken to support class type
    class CapabilitiesUtilProviderTypeToken : TypeReference<FileIo>()

    // defining a typeToken to support class type
    class CapabilitiesDataProviderTypeToken : TypeReference<com.sky.core.player.sdk.data.PlayerConfiguration>()

    // defining a typeToken to support class type
    class CapabilitiesUtilReceiverTypeToken : TypeReference<FileIo>()

    // defining a typeToken to support class type
    class RemoteConfigurationTypeToken : TypeReference<ConfigurationCache>()

    // defining a typeToken to support class type
    class CapabilitiesDataHolderTypeToken : TypeReference<com.sky.core.player.sdk.data.PlayerConfiguration>()

    // defining a typeToken to support class type
    class CapabilitiesUtilHolderTypeToken : TypeReference<FileIo>()
}
