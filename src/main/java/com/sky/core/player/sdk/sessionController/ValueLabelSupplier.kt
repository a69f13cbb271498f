/*
 * Appends the add-on session state's string form to leading text from cl.i_2.a.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonSessionState

internal class ValueLabelSupplier(private val state: AddonSessionState) :
    () -> String {
    override fun invoke() = "${cl.i_2.a(16775)}$state"
}
