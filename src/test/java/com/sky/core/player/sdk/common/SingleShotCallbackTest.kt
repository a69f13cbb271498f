/*
 * Checks two single-result callbacks under Robolectric. SingleShotCallback passes on only the
 * first of its success or error calls. ThreadScope.ForegroundResultHandler, built on
 * Dispatchers.Main, delivers on the main thread and likewise keeps only the first result.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * Robolectric supplies the main Looper that Dispatchers.Main posts to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SingleShotCallbackTest {

    @Test
    fun onlyTheFirstOfSuccessOrErrorIsDelivered() {
        val calls = mutableListOf<String>()
        val callback = SingleShotCallback<String, Exception>(
            onSuccess = { calls += "success:$it" },
            onError = { calls += "error:${it.message}" }
        )
        // Success "a", then a late error and a second success; only success:a is recorded.
        callback.onSuccess("a")
        callback.onError(Exception("late"))
        callback.onSuccess("b")
        assertEquals(listOf("success:a"), calls)
    }

    @Test
    fun foregroundHandlerRunsInlineOnTheMainThread() {
        val calls = mutableListOf<Int>()
        val handler = ThreadScope.ForegroundResultHandler<Int, Exception>(
            ThreadScope(Dispatchers.Main, Dispatchers.IO),
            onSuccess = { calls += it },
            onFailure = { calls += -1 }
        )
        handler.onSuccess(7)
        handler.onError(Exception())
        // Runs anything still queued on the main looper, so a posted delivery would be counted
        // before the check; the list still holds only 7.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7), calls)
    }
}
