/*
 * Packs eleven single-argument callbacks into one Function1 type: the constructor fixes which
 * target runs, and invoke casts its argument to the type that target expects, passes the wrapped
 * delegate as the target's first argument and returns whatever the target returns.
 */
package com.welravel.skystore.downloadsapi;

import com.sky.core.player.sdk.common.downloads.DownloadItem;
import app.error.DownloadException;
import app.error.PlayerError;
import functions.Function1;
import io.ktor.client.plugins.api.MonitoringEvent;
import io.ktor.client.plugins.sse.BuildersKt;
import io.ktor.client.plugins.sse.SSEConfig;
import io.ktor.client.plugins.websocket.WebSockets;
import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.http.CodecsKt;

public final class FunctionDispatcher implements Function1 {

    public final int kind;
    public final Function1 delegate;

    public FunctionDispatcher(Function1 function1, int i) {
        this.kind = i;
        this.delegate = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 to 4 hand the delegate to CvsdkDownloadManager together with a download item, an
        // error or a transaction id; later kinds call into the ktor client and coroutine libraries
        // instead.
        switch (this.kind) {
            case 0:
                return CvsdkDownloadManager.completeWithDownload(this.delegate, (DownloadItem) obj);
            case 1:
                return CvsdkDownloadManager.failWithDownloadError(this.delegate, (DownloadException) obj);
            case 2:
                return CvsdkDownloadManager.failWithPlayerError(this.delegate, (PlayerError) obj);
            case 3:
                return CvsdkDownloadManager.successWithTransactionId(this.delegate, (String) obj);
            case 4:
                return CvsdkDownloadManager.failWithThrowable(this.delegate, (Exception) obj);
            case 5:
                return MonitoringEvent.a(this.delegate, obj);
            case 6:
                return BuildersKt.j(this.delegate, (SSEConfig) obj);
            case 7:
                return io.ktor.client.plugins.websocket.BuildersKt.k(this.delegate, (WebSockets.Config) obj);
            case 8:
                return io.ktor.client.plugins.websocket.BuildersKt.q(this.delegate, (HttpRequestBuilder) obj);
            case 9:
                return CodecsKt.a(this.delegate, (kotlinx.io.b_2) obj);
            // Kind 10 and any unlisted value arrive here, so the argument must be a Throwable or
            // the cast throws ClassCastException.
            default:
                return kotlinx.coroutines.internal.p_2.b(this.delegate, (Throwable) obj);
        }
    }
}
