/*
 * Ignores its Unit argument and passes DefaultLabelSupplier as the message to CvLogger.log under
 * the controller's log tag.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLogger

internal class LifecycleLogHandler(private val controller: SessionControllerImpl) :
    (Unit) -> Unit {
    override fun invoke(ignored: Unit) {
        CvLogger.log(
            controller.getLogTag(), message = DefaultLabelSupplier
        )
    }
}
