package window.tracker

import android.app.Activity
import android.content.Context
import androidx.core.util.Consumer
import androidx.window.java.core.CallbackToFlowAdapter
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import java.util.concurrent.Executor

/**
 * A wrapper of [WindowInfoTracker] that lets callers register a [Consumer]
 * for [WindowLayoutInfo] updates of an [Activity] or [Context]
 * instead of collecting a flow.
 *
 * @see WindowInfoTracker
 */
class WindowLayoutTrackerAdapter(private val tracker: WindowInfoTracker) :
    WindowInfoTracker by tracker {
    /**
     * A single adapter serves both add methods, so removeLayoutListener can find registrations
     * made by either.
     */
    private val callbackAdapter: CallbackToFlowAdapter = CallbackToFlowAdapter()

    /**
     * Registers a listener for [WindowLayoutInfo] changes of the given [Activity].
     *
     * @param activity An instance of an [Activity] to register.
     * @param executor The executor that should be used to run the callback.
     * @param consumer the [Consumer] that receives callbacks with [WindowLayoutInfo] changes.
     */
    fun addActivityLayoutListener(
        activity: Activity,
        executor: Executor,
        consumer: Consumer<WindowLayoutInfo>,
    ) {
        // The consumer is called on the given executor until it is passed to removeLayoutListener.
        callbackAdapter.connect(
            executor,
            consumer,
            tracker.windowLayoutInfo(activity)
        )
    }

    /**
     * Registers a listener for [WindowLayoutInfo] changes of the given [Context].
     *
     * @param context An instance of a [Context] to register.
     * @param executor The executor that should be used to run the callback.
     * @param consumer the [Consumer] that receives callbacks with [WindowLayoutInfo] changes.
     */
    fun addContextLayoutListener(
        context: Context,
        executor: Executor,
        consumer: Consumer<WindowLayoutInfo>,
    ) {
        // Uses the Context overload of windowLayoutInfo, for callers without an Activity.
        callbackAdapter.connect(
            executor,
            consumer,
            tracker.windowLayoutInfo(context)
        )
    }

    /**
     * Removes a preexisting registration of a
     * [Consumer]<[WindowLayoutInfo]>.
     * @param consumer A previously registered [Consumer] to be unregistered.
     */
    fun removeLayoutListener(consumer: Consumer<WindowLayoutInfo>) {
        // Pass the same consumer instance that was given to an add method.
        callbackAdapter.disconnect(consumer)
    }
}
