/*
 * Keeps events from a Flutter EventChannel that arrive before a listener is attached. Each of
 * success, error and endOfStream appends to one list and then flushes it. A flush replays the
 * whole list to the delegate, if one is set. Errors and the end marker are stored as private
 * marker objects, so replay can call the matching delegate method.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync

import io.flutter.plugin.common.EventChannel.EventSink

/**
 * Queues events until a delegate sink is set, then forwards them in order.
 * Nothing is queued after the stream has ended.
 */
internal class BufferingEventSink : EventSink {

    private val buffer = mutableListOf<Any>()
    private var delegate: EventSink? = null
    private var closed = false

    override fun success(event: Any) {
        bufferEvent(event)
        flush()
    }

    override fun error(
        errorCode: String,
        errorMessage: String,
        errorDetails: Any?
    ) {
        bufferEvent(ErrorEvent(errorCode, errorMessage, errorDetails))
        flush()
    }

    override fun endOfStream() {
        bufferEvent(DoneEvent())
        flush()
        // closed is set only after the flush, so the DoneEvent itself is still queued. It is
        // delivered now, or later when a delegate is set.
        closed = true
    }

    fun setDelegate(delegate: EventSink?) {
        // Passing null stops forwarding. Events then stay queued until a non-null delegate is set.
        this.delegate = delegate
        flush()
    }

    private fun bufferEvent(event: Any) {
        if (closed) {
            return
        }

        buffer.add(event)
    }

    private fun flush() {
        delegate?.let { sink -> drainTo(sink) }
    }

    private fun drainTo(delegate: EventSink) {
        for (event in buffer) {
            when (event) {
                is DoneEvent -> delegate.endOfStream()
                is ErrorEvent -> with(event) {
                    delegate.error(code, message, details)
                }

                else -> delegate.success(event)
            }
        }
        // The list is cleared only after the loop, so each event reaches the delegate exactly
        // once.
        buffer.clear()
    }

    private class ErrorEvent(
        var code: String,
        var message: String,
        var details: Any?
    )

    private class DoneEvent
}
