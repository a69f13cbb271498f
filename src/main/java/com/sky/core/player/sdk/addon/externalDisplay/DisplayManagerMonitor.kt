/*
 * Watches the system DisplayManager and turns each added, changed or removed display event into
 * one argument-free onDisplayChanged call on the listener given to setCallback. registerListener
 * and unregisterListener attach and detach this object, and both do nothing once the context is
 * null. Set the listener before registering, because every event reads it.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.annotation.TargetApi
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import com.sky.core.player.addon.common.util.PropertyDelegates

@TargetApi(17)
internal class DisplayManagerMonitor(private var context: Context?) : ExternalDisplayMonitor, DisplayManager.DisplayListener {

    private val listenerDelegate = PropertyDelegates.lazyProperty<ExternalDisplayMonitor.DisplayChangeListener>(::setCallback)
    private var listener: ExternalDisplayMonitor.DisplayChangeListener by listenerDelegate

    override fun setCallback(listener: ExternalDisplayMonitor.DisplayChangeListener) {
        this.listener = listener
    }

    override fun unregisterListener() {
        getDisplayManager()?.unregisterDisplayListener(this)
    }

    override fun registerListener() {
        // Events are posted to the main looper, so they run on the main thread whichever thread
        // registered.
        getDisplayManager()?.registerDisplayListener(this, Handler(Looper.getMainLooper()))
    }

    override fun onDisplayAdded(displayId: Int) = notifyListener()

    override fun onDisplayChanged(displayId: Int) = notifyListener()

    override fun onDisplayRemoved(displayId: Int) = notifyListener()

    private fun getDisplayManager() = context?.getSystemService(cl.i_2.a(40707)) as DisplayManager?

    private fun notifyListener() {
        listener.onDisplayChanged()
    }
}
