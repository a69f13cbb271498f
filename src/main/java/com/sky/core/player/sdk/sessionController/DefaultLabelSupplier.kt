/*
 * Stateless String supplier; LifecycleLogHandler passes it to CvLogger.log as the message.
 */
package com.sky.core.player.sdk.sessionController

internal object DefaultLabelSupplier : () -> String {
    override fun invoke() = cl.i_2.a(39988)
}
