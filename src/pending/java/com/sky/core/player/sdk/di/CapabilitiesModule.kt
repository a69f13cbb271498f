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
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeReference
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken

/**
 * Registers the file I/O, hardware capability, device capability checker and security state
 * bindings.
 */
object CapabilitiesModule {
    fun registerBindings(b: org.kodein.di.DI.Builder) {
        // FileIo resolves to a DefaultFileIo built with 0, and the device capability checker below
        // looks FileIo up, so this binding has to stay.
        b.Bind(GenericJVMTypeTokenDelegate(typeToken(UtilTypeToken().superType) as JVMTypeToken<FileIo>, FileIo::class.java), null, null).with(org.kodein.di.bindings.Singleton(b.scope, b.contextType, b.explicitContext, GenericJVMTypeTokenDelegate(typeToken(UtilityTypeToken().superType) as JVMTypeToken<DefaultFileIo>, DefaultFileIo::class.java), null, true) { DefaultFileIo(0) })
        // HardwareCapabilities is bound under a tag, so lookups must pass the same tag.
        // CapabilitiesFactory builds it, and the SessionState and SessionCapabilities tokens are
        // passed with it.
        b.Bind(GenericJVMTypeTokenDelegate(typeToken(HelperTypeToken().superType) as JVMTypeToken<HardwareCapabilities>, HardwareCapabilities::class.java), strings.StringDecoder.decode(239), null).with(org.kodein.di.bindings.Factory(b.contextType, GenericJVMTypeTokenDelegate(typeToken(SessionHandlerTypeToken().superType) as JVMTypeToken<SessionState>, SessionState::class.java), GenericJVMTypeTokenDelegate(typeToken(SessionControllerTypeToken().superType) as JVMTypeToken<SessionCapabilities>, SessionCapabilities::class.java), CapabilitiesFactory))
        // The concrete AbstractDeviceCapabilityOverrideChecker depends on the device the tagged
        // Context reports.
        b.Bind(GenericJVMTypeTokenDelegate(typeToken(CommonTypeToken().superType) as JVMTypeToken<DeviceCapabilityChecker>, DeviceCapabilityChecker::class.java), null, null).with(org.kodein.di.bindings.Singleton(b.scope, b.contextType, b.explicitContext, GenericJVMTypeTokenDelegate(typeToken(CapabilitiesTypeToken().superType) as JVMTypeToken<AbstractDeviceCapabilityOverrideChecker>, AbstractDeviceCapabilityOverrideChecker::class.java), null, true) { binding: NoArgBindingDI<*> ->
            val contextTag = strings.StringDecoder.decode(3980)
            // Every Context lookup in this block uses contextTag, so the device check and the
            // checker share the same tagged Context.
            val context = binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesContextTypeToken().superType) as JVMTypeToken<android.content.Context>, android.content.Context::class.java), contextTag)
            // The first matching branch wins, so Fire TV is tested before Android TV; a device
            // passing both gets the fireTv resource id. Any other device gets the caching checker
            // wrapped in a NonCachingDeviceCapabilityOverrideChecker together with the
            // ConfigurationCache.
            when {
                // Fire TV and Android TV both use the caching checker directly and differ only in
                // the string resource id.
                isFireTv(context) -> binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesContextProviderTypeToken().superType) as JVMTypeToken<android.content.Context>, android.content.Context::class.java), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesDataTypeToken().superType) as JVMTypeToken<com.sky.core.player.sdk.data.PlayerConfiguration>, com.sky.core.player.sdk.data.PlayerConfiguration::class.java), null), binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesUtilProviderTypeToken().superType) as JVMTypeToken<FileIo>, FileIo::class.java), null), ResourceIds.StringIds.fireTv) }
                isAndroidTv(context) -> binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesContextReceiverTypeToken().superType) as JVMTypeToken<android.content.Context>, android.content.Context::class.java), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesDataProviderTypeToken().superType) as JVMTypeToken<com.sky.core.player.sdk.data.PlayerConfiguration>, com.sky.core.player.sdk.data.PlayerConfiguration::class.java), null), binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesUtilReceiverTypeToken().superType) as JVMTypeToken<FileIo>, FileIo::class.java), null), ResourceIds.StringIds.androidTv) }
                else -> NonCachingDeviceCapabilityOverrideChecker(binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(RemoteConfigurationTypeToken().superType) as JVMTypeToken<ConfigurationCache>, ConfigurationCache::class.java), null), binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesContextHolderTypeToken().superType) as JVMTypeToken<android.content.Context>, android.content.Context::class.java), contextTag).let { CachingDeviceCapabilityOverrideChecker(it, binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesDataHolderTypeToken().superType) as JVMTypeToken<com.sky.core.player.sdk.data.PlayerConfiguration>, com.sky.core.player.sdk.data.PlayerConfiguration::class.java), null), binding.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CapabilitiesUtilHolderTypeToken().superType) as JVMTypeToken<FileIo>, FileIo::class.java), null), ResourceIds.StringIds.other) })
            }
        })
        // The argument SecurityState.Companion.instance is read once, when registerBindings runs,
        // and that object is what the binding holds.
        b.Bind(GenericJVMTypeTokenDelegate(typeToken(GenericTypeToken().superType) as JVMTypeToken<SecurityState>, SecurityState::class.java), null, null).with(org.kodein.di.bindings.InstanceBinding(GenericJVMTypeTokenDelegate(typeToken(GenericTypeTokenAlt().superType) as JVMTypeToken<SecurityState>, SecurityState::class.java), SecurityState.Companion.instance))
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
    class SessionHandlerTypeToken : TypeReference<SessionState>()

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
