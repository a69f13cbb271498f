/*
 * Decides whether an external display is present and reports it to an ExternalDisplayCallback as
 * onDetected or onCleared. Three sources feed it: DisplayManager changes through the monitor,
 * broadcasts through its own HDMIReceiver, and an explicit start call. registerCallback must run
 * first, because it stores the callback and creates and registers the receiver. release and reset
 * then attach and detach the monitor, and stop unregisters the receiver and drops the context.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.Context
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.util.PropertyDelegates
import java.io.File
import java.io.FileNotFoundException
import java.util.NoSuchElementException
import java.util.Scanner
import kotlinx.coroutines.CompletableDeferred

internal class HdmiDisplayController(
    private var context: Context?,
    private var listener: ExternalDisplayMonitor?,
    private val initialised: CompletableDeferred<Unit>,
    private val logger: Logger2
) : ExternalDisplayManager, ExternalDisplayMonitor.DisplayChangeListener, HDMIReceiver.ConnectionListener {

    private val intentFilter = IntentFilter()
    private var hdmiReceiver: HDMIReceiver? = null
    private val controllerDelegate = PropertyDelegates.lazyProperty<ExternalDisplayCallback>(::registerCallback)
    private var controller: ExternalDisplayCallback by controllerDelegate

    override fun start() {
        updateDisplayState(false)
    }

    override fun stop() {
        unregisterHdmiReceiver()
        hdmiReceiver = null
        listener = null
        context = null
    }

    override fun reset() {
        listener?.unregisterListener()
    }

    override fun release() {
        listener?.registerListener()
    }

    override fun onDisplayChanged() {
        updateDisplayState(false)
    }

    override fun onConnectionChanged(connected: Boolean) {
        updateDisplayState(connected)
    }

    private fun updateDisplayState(forceStop: Boolean) {
        val c = controller
        // A true argument reports detected with no further checks. Otherwise a display from the
        // DisplayManager query or a positive file flag counts as detected. For example, a
        // broadcast with extra false, no displays and a file holding 0 gives onCleared, while a
        // file holding 1 gives onDetected.
        if (forceStop || isExternalDisplayConnected() || readConnectionFlag())
            c.onDetected()
        else
            c.onCleared()
    }

    private fun hasExternalDisplay() = isExternalDisplayConnected()

    private fun isExternalDisplayConnected() =
        (context?.getSystemService(cl.i_2.a(40846)) as DisplayManager?)?.getDisplays(cl.i_2.a(40847))?.isNotEmpty() ?: false

    // Reads an integer from the first existing of two files; a positive value counts as connected.
    private fun readConnectionFlag(): Boolean = try {
        var file = File(cl.i_2.a(40848))
        if (!file.exists()) file = File(cl.i_2.a(40849))
        val scanner = Scanner(file)
        // use closes the Scanner. Empty or non-numeric content throws a NoSuchElementException
        // subtype, which yields false.
        val value = scanner.use { it.nextInt() }
        value > 0
    } catch (e: FileNotFoundException) {
        false
    } catch (e: NoSuchElementException) {
        false
    }

    private fun registerHdmiReceiver() {
        hdmiReceiver = HDMIReceiver(initialised)
        hdmiReceiver?.setListener(this)
        intentFilter.addAction(cl.i_2.a(40850))
        context?.registerReceiver(hdmiReceiver, intentFilter)
    }

    private fun unregisterHdmiReceiver() =
        try {
            context?.unregisterReceiver(hdmiReceiver)
            Unit
        } catch (e: IllegalArgumentException) {
            logger.error(cl.i_2.a(40851))
        }

    override fun registerCallback(callback: ExternalDisplayCallback) {
        controller = callback
        listener?.setCallback(this)
        registerHdmiReceiver()
    }
}
