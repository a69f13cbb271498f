/*
 * Implements the wrapper by adding FLAG_SECURE to the window of the Activity carried in the
 * supplied config. The window change runs in a coroutine on a scope taken from DI under a decoded
 * tag. prepare and shutdown have empty bodies.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import android.app.Activity
import android.view.WindowManager
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.instance
import strings.StringDecoder

class DisplayRecordDetectorWrapperImpl(kodein: DI): DisplayRecordDetectorWrapper {
    /**
     * The scope is looked up lazily by tag, so the binding only has to exist when applyToDevice
     * first launches work.
     */
    private val scope: CoroutineScope by kodein.instance(StringDecoder.decode(9937))

    override fun prepare() {

    }

    /**
     * Does nothing unless a deviceContext is given. Each call with a context launches a separate
     * coroutine.
     */
    override fun applyToDevice(delegate: WeakReference<out AddonCallbacks>, deviceContext: AddonConfig?) {
        deviceContext?.let {
            scope.launch {
                // A config that is not an AddonConfiguration makes this cast throw inside the
                // coroutine. A context that is not an Activity, or one with no window, turns the
                // next line into a no-op.
                val context = (it as AddonConfiguration).context
                // Mark the activity window as secure so its content cannot be captured
                (context as? Activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    override fun shutdown() {

    }
}
