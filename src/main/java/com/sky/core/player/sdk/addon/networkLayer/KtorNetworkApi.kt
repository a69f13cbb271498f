/*
 * Sends NetworkRequest2 objects through a Ktor HttpClient and reports outcomes through callbacks
 * rather than return values. Each request becomes a builder from HttpRequestFactory, gains the
 * caller's headers, a user-agent value from the injected AddonConfig and URL parameters, and is
 * then executed. A 2xx body is streamed to a StreamTask, while other statuses and the caught
 * exception types become a NetworkException for onError. executeWithSerializer adds JSON decoding
 * by wrapping a decoder in a StreamTask and reusing the same path.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.util.JsonConfig
import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.takeFrom
import kotlinx.serialization.KSerializer
import org.kodein.di.DI
import org.kodein.di.instance
import stream.ResponseStream
import stream.StreamSerializer
import strings.StringDecoder
import java.io.IOException

class KtorNetworkApi(
    private val kodein: DI,
    val client: HttpClient
): RequestSender {
    private val requestBuilderFactory: HttpRequestFactory = HttpRequestFactory()
    /**
     * Resolved from the DI container when first read, so the AddonConfig binding must exist before
     * the first request is built.
     */
    private val headersProvider: AddonConfig by kodein.instance()
    /**
     * Inclusive at both ends: 204 counts as success, while 304 is reported as an error.
     */
    private val validStatusRange = 200..299

    override suspend fun send(
        request: NetworkRequest2,
        onSuccessFailableCallback: RequestSender.StreamTask?,
        onError: ((NetworkException) -> Unit)?
    ) = executeRequest(request, onSuccessFailableCallback, onError)

    suspend fun <Response> executeWithSerializer(
        request: NetworkRequest2,
        serializer: KSerializer<Response>,
        onSuccess: (Response) -> Unit,
        onError: (NetworkException) -> Unit
    ) = executeTyped(request, serializer, onSuccess, onError)

    private fun noop() {}

    private fun isValidStatus(code: Int): Boolean {
        return code in validStatusRange
    }

    private fun NetworkRequest2.buildRequest(): HttpRequestBuilder {
        val req = this

        val aggregatedHeaders = req.headers.toMutableMap()
        // Set after copying the request headers, so it replaces any caller header of the same
        // name; the copy leaves the request's own map unchanged.
        aggregatedHeaders[StringDecoder.decode(20705)] = headersProvider.userAgentString
        val finalHeaders = aggregatedHeaders.toMap()

        val requestBuilder = requestBuilderFactory.createRequestBuilder(req)
        requestBuilder.url.takeFrom(req.url)

        requestBuilder.method = req.httpMethod
        for ((key, value) in finalHeaders) {
            requestBuilder.header(key, value)
        }

        // Both maps become URL query parameters, parameters first; a null map adds nothing.
        req.parameters?.forEach { (k, v) -> requestBuilder.parameter(k, v) }
        req.query?.forEach { (k, v) -> requestBuilder.parameter(k, v) }
        return requestBuilder
    }

    private fun Throwable.toNetworkError(): NetworkException {
        // Uses the message, falling back to toString when it is null, and carries no status code.
        return NetworkException(this.message ?: this.toString(), null)
    }

    private fun Throwable.toFailure(): SimpleNetworkException {
        return SimpleNetworkException(this.message ?: this.toString())
    }

    private suspend fun executeRequest(
        request: NetworkRequest2,
        onSuccessFailableCallback: RequestSender.StreamTask?,
        onError: ((NetworkException) -> Unit)?
    ) {
        try {
            val statement = HttpStatement(request.buildRequest(), this.client)
            val response = statement.execute()

            val statusCode = response.status.value
            if (isValidStatus(statusCode)) {
                val stream = ResponseStream.fromChannel(response.bodyAsChannel())
                // With no callback the failure is null and the body is only closed; the finally
                // closes the stream even if the callback throws.
                val failure = try {
                    onSuccessFailableCallback?.execute(stream)
                } finally {
                    stream.close()
                }
                // A non-null result means the callback rejected the body, so it is reported
                // through onError.
                if (failure != null) {
                    onError?.invoke(failure)
                }
            } else {
                // Non-2xx responses keep their status code, for example 404, with a fixed decoded
                // message.
                onError?.invoke(NetworkException(StringDecoder.decode(20704), statusCode))
            }
        } catch (e: ResponseException) {
            val statusCode = e.response.status
            // Reads the error response body as the message and keeps its status code.
            onError?.invoke(NetworkException(message = e.response.bodyAsText(), statusCode = statusCode.value))
        } catch (e: HttpRequestTimeoutException) {
            onError?.invoke(e.toFailure())
        } catch (e: SocketTimeoutException) {
            onError?.invoke(e.toFailure())
        } catch (e: IOException) {
            // Other I/O failures get a null status code; exception types not caught here propagate
            // to the caller.
            onError?.invoke(e.toNetworkError())
        }
    }

    private suspend fun <Response> executeTyped(
        request: NetworkRequest2,
        serializer: KSerializer<Response>,
        onSuccess: (Response) -> Unit,
        onError: (NetworkException) -> Unit
    ) {
        // Decodes the whole streamed body with the shared JsonConfig.json settings and passes the
        // typed value to onSuccess.
        val callback = RequestSender.StreamTask { responseStream ->
            onSuccess(
                StreamSerializer.serialize(
                    json = JsonConfig.json,
                    serializer = serializer,
                    inputStream = responseStream
                )
            )
        }
        // Goes through the same status check, stream closing and error mapping as send.
        executeRequest(request, callback, onError)
    }
}
