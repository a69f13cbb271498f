package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

import D3.j_2
import D3.o_2
import D3.p_2
import com.sky.core.player.sdk.common.n_2
import com.sky.core.player.sdk.common.y_2
import com.sky.core.player.sdk.data.I_2
import com.sky.core.player.sdk.data.r_2
import com.sky.core.player.sdk.ovpService.d_2
import com.sky.core.player.sdk.util.h_2

/**
 * No-op implementation of [d_2]; the transaction calls succeed with the given transaction id.
 */
class OvpServiceStub : d_2 {
    override fun A(ovpSessionItem: r_2) {
    }

    override fun a(
        transactionId: String,
        callback: n_2<String, F3.f_2>
    ) {
        // Invokes the callback at once on the calling thread, passing back the same transaction id
        // it was given.
        callback.c().invoke(transactionId)
    }

    override fun c(
        transactionId: String,
        callback: n_2<String, F3.f_2>
    ) {
        callback.c().invoke(transactionId)
    }

    /**
     * The callback is never invoked here, so no result or error is delivered. The other empty
     * methods behave the same way.
     */
    override fun d(
        contentId: String,
        maturityRating: Int?,
        callback: n_2<D3.i_2, F3.f_2>
    ) {

    }

    override fun e(
        transactionId: String,
        callback: n_2<String, F3.f_2>
    ) {
        callback.c().invoke(transactionId)
    }

    override fun g(
        transactionId: List<String>,
        callback: n_2<D3.c_2, F3.f_2>
    ) {

    }

    override fun h(callback: n_2<D3.l_2, Exception>) {

    }

    override fun i(
        status: D3.e_2,
        options: D3.g_2,
        callback: n_2<List<String>, F3.f_2>
    ) {

    }

    override fun m(
        sessionItem: r_2,
        sessionMetadata: I_2?,
        callback: n_2<D3.n_2, Exception>,
        sessionCapabilities: h_2
    ) {

    }

    override fun n(
        drmType: com.sky.core.player.sdk.data.m_2,
        callback: n_2<com.sky.core.player.sdk.data.l_2, Exception>
    ) {

    }

    override fun o(
        ovpSessionItem: r_2,
        sessionMetadata: I_2,
        streamPosition: () -> Int,
        callback: n_2<Unit, F3.f_2>
    ) {

    }

    override fun q(
        sessionItem: r_2,
        sessionMetadata: I_2,
        bookmark: Long,
        timestamp: Long,
        callback: n_2<Unit, F3.f_2>
    ) {

    }

    override fun t(
        sessionItem: r_2,
        sessionMetadata: I_2?,
        journeyContext: y_2?,
        isPrefetch: Boolean,
        callback: n_2<j_2, Exception>,
        sessionCapabilities: h_2
    ) {
    }

    override fun v(
        sessionItem: r_2,
        sessionMetadata: I_2?,
        journeyContext: y_2?,
        isPrefetch: Boolean,
        callback: n_2<p_2, Exception>,
        sessionCapabilities: h_2
    ) {

    }

    override fun y(
        sessionItem: r_2,
        sessionMetadata: I_2?,
        journeyContext: y_2?,
        isPrefetch: Boolean,
        callback: n_2<o_2, Exception>,
        sessionCapabilities: h_2
    ) {

    }
}
