/*
 * Runs network requests through OkHttp from a coroutine, within a time limit. send limits the call
 * with withTimeout, moves to the IO dispatcher, builds an OkHttp request through toOkHttpRequest
 * and runs it blocking, so that cancelling the coroutine cancels the call. handleResponse sends
 * the outcome by status code to the success task or to the error callback. send turns thrown
 * failures into error callbacks and rethrows plain cancellation.
 */
package com.sky.core.player.sdk.addon.networkLayer

import cl.i_2
import com.google.gson.GsonBuilder
import com.sky.core.player.addon.common.AddonConfig
import io.ktor.http.HttpMethod
import networkcontent.ResponseContent
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NativeNetworkApi(kodein: DI) : RequestSender {

    /**
     * newBuilder derives a separate client from the injected one, so the retry and interceptor
     * settings apply only here and the injected client keeps its own.
     */
    private val client: OkHttpClient = kodein.direct.instance<OkHttpClient>()
        .newBuilder()
        .retryOnConnectionFailure(true)
        .addInterceptor(TimeoutInterceptor())
        .build()

    /**
     * The Kodein delegate resolves this on first access, which is the first request built.
     */
    private val config: AddonConfig by kodein.instance()

    /**
     * Request headers are copied first, then the timeout is added as text, so 5000 becomes "5000".
     * Post sends parameters as a JSON body and puts only query into the URL. Any other method
     * sends GET and puts both maps into the URL.
     */
    private fun toOkHttpRequest(request: NetworkRequest2): Request {
        val headers = Headers.Builder()
        request.headers.forEach { (name, value) -> headers.add(name, value) }
        headers.add(i_2.a(20590), request.timeout.toString())
        // set, not add: the user agent replaces one that the request's headers carry.
        headers.set(i_2.a(20591), config.userAgentString)
        val requestBuilder = Request.Builder().headers(headers.build())

        return if (request.httpMethod == HttpMethod.Post) {
            // serializeNulls keeps null entries, so a key mapped to null is written as {"a":null}
            // rather than being left out.
            val json = GsonBuilder()
                .serializeNulls()
                .create()
                .toJson(request.parameters)
            val postData = json.toRequestBody(i_2.a(20592).toMediaType())

            // toHttpUrl throws on a malformed URL, and send's generic Exception clause reports
            // that through error.
            val builder = request.url.toHttpUrl().newBuilder()
            val queries = request.query
            if (queries != null) {
                addQueryParams(queries, builder)
            }
            requestBuilder
                .post(postData)
                .url(builder.build())
                .build()
        } else {
            val parameters = request.parameters
            val builder = request.url.toHttpUrl().newBuilder()
            if (parameters != null) {
                addQueryParams(parameters, builder)
            }
            val queries = request.query
            if (queries != null) {
                addQueryParams(queries, builder)
            }
            requestBuilder
                .get()
                .url(builder.build())
                .build()
        }
    }

    /**
     * Null values are replaced by a fixed string, not skipped. addQueryParameter appends, so a key
     * found in both parameters and query appears twice.
     */
    private fun addQueryParams(params: Map<String, Any?>, builder: HttpUrl.Builder) {
        params
            .mapValues { it.value?.toString() ?: i_2.a(20589) }
            .forEach { builder.addQueryParameter(it.key, it.value) }
    }

    private fun handleResponse(
        response: Response,
        successResult: RequestSender.StreamTask?,
        error: ((NetworkException) -> Unit)?
    ) {
        response.use {
            val statusCode = it.code
            // 204 is checked before isSuccessful so that no body is read. execute returns a
            // NetworkException or null, and only a non-null result reaches error.
            if (statusCode == 204) {
                successResult
                    ?.execute(ResponseContent.empty())
                    ?.also { exception -> error?.invoke(exception) }
            } else if (it.isSuccessful) {
                it.body.use { body ->
                    val content = if (body != null) {
                        // The 4096-byte buffer wraps the body stream. release runs right after
                        // execute returns, so the task must read the stream before returning.
                        ResponseContent(body.contentType(), body.byteStream().buffered(4096))
                    } else {
                        ResponseContent.empty()
                    }
                    successResult?.execute(content)?.also { exception -> error?.invoke(exception) }
                    content.release()
                }
            } else {
                // For a non-2xx response, the body text becomes the message together with the
                // status code.
                error?.invoke(
                    NetworkException(it.body?.use { body -> body.string() } ?: i_2.a(20593), statusCode)
                )
            }
        }
    }

    override suspend fun send(
        request: NetworkRequest2,
        successResult: RequestSender.StreamTask?,
        error: ((NetworkException) -> Unit)?
    ) {
        try {
            withTimeout(request.timeout) {
                withContext(Dispatchers.IO) {
                    suspendCancellableCoroutine<Unit> { continuation ->
                        val call = client.newCall(toOkHttpRequest(request))
                        // A timeout or a cancelled caller cancels the OkHttp call, which makes the
                        // blocked execute throw.
                        continuation.invokeOnCancellation { call.cancel() }
                        try {
                            val response = call.execute()
                            if (!continuation.isCancelled) {
                                continuation.resume(Unit)
                                handleResponse(response, successResult, error)
                            } else {
                                // The response arrived after cancellation, so it is closed unread
                                // to free its connection.
                                response.close()
                            }
                        } catch (exception: Exception) {
                            // When cancelled, the exception is dropped, because the continuation
                            // is already done with cancellation.
                            if (!continuation.isCancelled) {
                                runCatching { call.cancel() }
                                continuation.resumeWithException(exception)
                            }
                        }
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            error?.invoke(SimpleNetworkException((e.message ?: e.toString())))
        } catch (e: TimeoutCancellationException) {
            // This clause must come before the CancellationException one, because
            // TimeoutCancellationException is a subclass of it. In the reverse order, timeouts
            // would be rethrown instead of reported.
            error?.invoke(SimpleNetworkException((e.message ?: e.toString())))
        } catch (e: CancellationException) {
            // Rethrowing keeps the caller's cancellation working.
            throw e
        } catch (e: Exception) {
            // The null status code marks a failure with no HTTP response.
            error?.invoke(NetworkException((e.message ?: e.toString()), null))
        }
    }

    // Applies a per-request read timeout (in milliseconds) carried in a header, then strips that header.
    private class TimeoutInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: okhttp3.Request = chain.request()
            val timeout = request.header(i_2.a(2107))
            return if (timeout != null) {
                // toInt throws on text that is not a number. withReadTimeout changes only this
                // chain, not the shared client.
                chain
                    .withReadTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
                    .proceed(request.newBuilder().removeHeader(i_2.a(2107)).build())
            } else chain.proceed(request)
        }
    }

    private companion object
}
