/*
 * Builds one string from text given by cl.i_2.a followed by the failed prefetch state's error.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.prefetch.PrefetchState.PrefetchStateFailed

internal class PrefetchLabelSupplier(private val state: PrefetchStateFailed) :
    () -> String {
    override fun invoke() = "${cl.i_2.a(17831)}${state.error}"
}
