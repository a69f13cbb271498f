/*
 * Lets one Function1 class act as the callback for several unrelated call sites, each fixed at
 * construction by kind. invoke casts receiver, argument and the incoming value to the types the
 * chosen static call expects, then returns that call's result. A mismatch between kind and the
 * stored objects therefore surfaces as a ClassCastException when invoked, not when built.
 */
package com.welravel.skystore.downloadsapi

import android.webkit.JsPromptResult
import com.lorrefen.cmplibrary.SpConsentLibImpl
import com.lorrefen.cmplibrary.data.network.model.optimized.MessagesResp
import io.flutter.plugins.webviewflutter.N0_2
import io.flutter.plugins.webviewflutter.U0_2
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HeaderValueParam
import io.ktor.http.auth.HeaderValueEncoding
import io.ktor.http.auth.HttpAuthHeader
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.k0_2
import kotlin.sequences.`A_2$h`
import kotlinx.coroutines.Y_2
import kotlinx.coroutines.android.c_2
import kotlinx.coroutines.android.`c_2$a`

// Single function object standing in for several lambdas; kind selects which body runs.
class DelegatingFunction(@JvmField val receiver: Any?, @JvmField val argument: Any?, @JvmField val kind: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {

    /**
     * Kind 0 passes the manager, the optional error callback and the Unit value to
     * onDownloaderReady. Kinds 1 to 6 go to the other listed targets. Any other value, including a
     * negative one, falls to the HttpAuthHeader.Parameterized branch.
     */
    override fun invoke(p0: Any?): Any? = when (kind) {
        0 -> CvsdkDownloadManager.onDownloaderReady(receiver as CvsdkDownloadManager, argument as Function1<Throwable?, Unit>?, p0 as Unit)
        1 -> SpConsentLibImpl.x(receiver as SpConsentLibImpl, argument as Int?, p0 as MessagesResp)
        2 -> U0_2.b_2.e(receiver as U0_2.b_2, argument as JsPromptResult, p0 as N0_2)
        3 -> BuildersKt.m(receiver as Int?, argument as Function1<HttpRequestBuilder, Unit>, p0 as HttpRequestBuilder)
        4 -> `A_2$h`.c(receiver as k0_2.a_2, argument, p0)
        5 -> c_2.h0(receiver as c_2, argument as `c_2$a`, p0 as Throwable)
        6 -> kotlinx.coroutines.future.e_2.b(receiver as CompletableFuture<*>, argument as Y_2, p0 as Throwable?)
        else -> HttpAuthHeader.Parameterized.a(receiver as HttpAuthHeader.Parameterized, argument as HeaderValueEncoding?, p0 as HeaderValueParam)
    }
}
