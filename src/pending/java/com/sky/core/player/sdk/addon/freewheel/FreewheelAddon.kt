package com.sky.core.player.sdk.addon.freewheel

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.freewheel.parser.AdResponseParser
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.service.InteractorArgs
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VamParametersSource
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsAddonConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference
import freewheel.data.VmapAdBreak

public class FreewheelAddon {

    /**
     * Each TypeReference subclass fixes its generic argument, so the full type survives erasure
     * and can key a Kodein binding.
     */
    class FreewheelParserTypeToken : TypeReference<AdResponseParser>()
    class FreewheelServiceAdapterTypeToken : TypeReference<FreewheelInteractor>()
    class FreewheelServiceClientTypeToken : TypeReference<InteractorArgs>()
    class CoroutineJobTypeToken : TypeReference<P_2>()
    class CommonUtilTypeToken : TypeReference<URLEncoder2>()
    class CommonRegistryTypeToken : TypeReference<Logger2>()
    class StringTypeToken : TypeReference<String>()
    class SecondStringTypeToken : TypeReference<String>()
    class VamParametersSourceTypeToken : TypeReference<VamParametersSource>()
    class VideoAdsAddonConfigTypeToken : TypeReference<VideoAdsAddonConfig>()
    class AdInsertionErrorDispatcherTypeToken : TypeReference<AdInsertionErrorDispatcher>()
    class AddonErrorDispatcherTypeToken : TypeReference<AddonErrorDispatcher>()
    /**
     * Every call returns the same captured instance; nothing is recomputed.
     */
    class ValueSupplier<T>(private val value:T) : () ->T{
        override fun invoke(): T {
            return value
        }
    }
    class ObjectSupplier(private val value:Any?) : ()->Any?{
        override fun invoke(): Any? {
            return value
        }
    }

    /**
     * The out projection accepts a weak reference to any AddonCallbacks subtype, and the reference
     * does not keep that object alive.
     */
    class AddonHandleTypeToken: TypeReference<WeakReference<out AddonCallbacks>>()
    class ConstantValueProvider<out T>(private val value: T) :   () -> T{
        override fun invoke(): T {
            return value
        }
    }

    class InstanceValueProvider(private val value: Any?) : () -> Any?{
        override fun invoke(): Any? {
            return value
        }
    }

    // Orders ad breaks by their position.
    class AdBreakPositionComparator<T> : Comparator<T> {
        /**
         * Both arguments are cast to VmapAdBreak, so any other T throws ClassCastException. Equal
         * positions compare as 0, and compareValues sorts null before non-null.
         */
        override fun compare(a: T, b: T): Int {
            return compareValues((a as VmapAdBreak).position, (b as VmapAdBreak).position)
        }
    }
}
