package window.area

import android.app.Activity
import android.os.Binder
import androidx.core.util.Consumer
import androidx.window.area.WindowAreaController
import androidx.window.area.WindowAreaInfo
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import androidx.window.core.ExperimentalWindowApi
import androidx.window.java.core.CallbackToFlowAdapter
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.Flow

/**
 * [WindowAreaController] that forwards every call to another controller and also lets callers
 * observe the [List] of [WindowAreaInfo] objects through [Consumer] listeners.
 */
@ExperimentalWindowApi
public class WindowAreaControllerAdapter
/**
 * The callback adapter can be supplied through this constructor, while the public one makes a new
 * adapter, so listeners are never shared between two wrapper instances.
 */
private constructor(
    private val controller: WindowAreaController,
    private val callbackAdapter: CallbackToFlowAdapter,
) : WindowAreaController {

    public constructor(
        controller: WindowAreaController
    ) : this(controller, CallbackToFlowAdapter())

    override fun transferActivityToWindowArea(
            token: Binder,
            activity: Activity,
            executor: Executor,
            windowAreaSessionCallback: WindowAreaSessionCallback,
    ) {
        // Forwarded unchanged, so session callbacks run on the caller's executor.
        return controller.transferActivityToWindowArea(token, activity, executor, windowAreaSessionCallback)
    }

    // This is the wrapped flow itself, the same one that listeners are connected to.
    override val windowAreaInfos: Flow<List<WindowAreaInfo>>
        get() = controller.windowAreaInfos

    override fun presentContentOnWindowArea(
        token: Binder,
        activity: Activity,
        executor: Executor,
        windowAreaPresentationSessionCallback: WindowAreaPresentationSessionCallback,
    ) {
        return controller.presentContentOnWindowArea(
                token,
                activity,
                executor,
                windowAreaPresentationSessionCallback
        )
    }

    /**
     * Subscribes a listener to the [List] of [WindowAreaInfo] objects of the wrapped controller.
     *
     * @param executor An executor on which updates are delivered to the listener.
     * @param listener A [Consumer] that will receive the updates until it is removed.
     */
    public fun addWindowAreaInfoListener(
        executor: Executor,
        listener: Consumer<List<WindowAreaInfo>>,
    ) {
        // Each call connects this listener to the wrapped controller's flow and delivers updates
        // on the given executor. The listener instance is what later identifies this subscription.
        callbackAdapter.connect(executor, listener, controller.windowAreaInfos)
    }

    /**
     * Removes a listener from the feed of [List] of [WindowAreaInfo] objects.
     *
     * @param listener A previously subscribed [Consumer] to be removed
     */
    public fun removeWindowAreaInfoListener(listener: Consumer<List<WindowAreaInfo>>) {
        // Pass the same Consumer instance that was given to addWindowAreaInfoListener, or no
        // subscription is matched.
        callbackAdapter.disconnect(listener)
    }

}
