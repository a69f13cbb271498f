/*
 * Turns a subscription into callback registration: registering passes the executor, the consumer
 * and the controller's g result for the activity to a CallbackToFlowAdapter, and unregistering
 * passes the same consumer to disconnect.
 */
package app.split

import android.app.Activity
import androidx.core.util.Consumer
import androidx.window.core.f_2
import androidx.window.embedding.A_2
import androidx.window.embedding.y_2
import androidx.window.java.core.CallbackToFlowAdapter
import java.util.concurrent.Executor

/**
 * Exposes the split info flow of a [y_2] through callback registration.
 */
@f_2
class SplitInfoFlowAdapter private constructor(
    private val splitController: y_2,
    private val flowAdapter: CallbackToFlowAdapter
) {

    constructor(
        splitController: y_2
    ) : this(splitController, CallbackToFlowAdapter())

    fun registerSplitInfoCallback(
        activity: Activity,
        executor: Executor,
        consumer: Consumer<List<A_2>>
    ) {
        flowAdapter.connect(
            executor, consumer,
            splitController.g(activity)
        )
    }

    fun unregisterSplitInfoCallback(
        consumer: Consumer<List<A_2>>
    ) {
        // Only the consumer identifies the registration, so callers must keep and pass the
        // instance they registered.
        flowAdapter.disconnect(consumer)
    }
}
