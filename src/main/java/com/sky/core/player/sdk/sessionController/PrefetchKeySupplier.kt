/*
 * Appends a failed prefetch state's error, in its string form, to leading text from cl.i_2.a.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.prefetch.PrefetchState.PrefetchStateFailed

internal class PrefetchKeySupplier(private val state: PrefetchStateFailed) :
    () -> String {
    override fun invoke() = "${cl.i_2.a(40618)}${state.error}"
}
