/*
 * Counts down the latch the shared reference holds at call time, and does nothing while that
 * reference is null.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.concurrent.CountDownLatch2
import kotlin.jvm.internal.Ref

internal class CancelTaskAction(private val latch: Ref.ObjectRef<CountDownLatch2>) : Function0<Unit> {

    override fun invoke() {
        latch.element?.countDown()
    }
}
