/*
 * Fetches a remote configuration over HTTP and either returns it checked or throws a
 * RemoteConfigurationException. fetchConfiguration builds the request, and executeRequest runs it
 * on the caching client and maps I/O errors. handleErrorResponse rejects any status other than
 * 200, and parseResponse reads the body with Gson and checks the RequiredField members. The
 * companion logTag is both the URL suffix and the tag on every thrown exception.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.google.gson.Gson
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.ServerAddress
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import kotlin.reflect.KProperty1
import kotlin.reflect.full.findAnnotation
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import strings.StringDecoder

class RemoteConfigurationServiceImpl(
    private val cachingOkHttpClient: OkHttpClient,
    private val gson: Gson,
    private val remoteConfigSettings: ServerAddress?
) : RemoteConfigurationService {
    private companion object {
        val logTag = StringDecoder.decode(21044)
    }

    private fun executeRequest(req: Request): RemoteConfiguration {
        // Shadows the companion value, so the code below writes Companion.logTag explicitly.
        val logTag = StringDecoder.decode(21047)
        return try {
            cachingOkHttpClient.newCall(req).execute().use { response ->
                if (!response.isSuccessful || (response.code != 200 && response.code != 304)) {
                    handleErrorResponse(response)
                }
                parseResponse(response)
            }
        } catch (e: InterruptedIOException) {
            // Caught before IOException, its superclass; the log message includes the client's
            // read timeout in milliseconds.
            CvLogger.warn(logTag, e) {
                StringDecoder.decode(26171) + cachingOkHttpClient.readTimeoutMillis + StringDecoder.decode(26172)
            }
            throw RemoteConfigurationException.NetworkException(e, Companion.logTag)
        } catch (e: UnknownHostException) {
            // Also an IOException, so it must stay above the general catch; it is reported as a
            // parse error.
            CvLogger.warn(logTag, e) { StringDecoder.decode(26164) }
            throw RemoteConfigurationException.ParseErrorException(
                RemoteConfiguration.Source.REMOTE,
                e,
                Companion.logTag
            )
        } catch (e: IOException) {
            CvLogger.warn(logTag, e) { StringDecoder.decode(26151) }
            throw RemoteConfigurationException.ResponseException2(
                RemoteConfiguration.Source.REMOTE,
                null,
                e,
                Companion.logTag
            )
        } catch (e: RemoteConfigurationException) {
            // Logged and rethrown unchanged; exceptions of types not listed here propagate without
            // logging.
            CvLogger.warn(logTag, e) { StringDecoder.decode(26135) }
            throw e
        }
    }

    private fun parseResponse(response: Response): RemoteConfiguration {
        val responseBody = response.body
        // A null body is reported as a server error carrying the response code.
        if (responseBody == null)
            throw RemoteConfigurationException.ServerErrorException(
                RemoteConfiguration.Source.REMOTE,
                response.code,
                null,
                Companion.logTag
            )
        return RemoteConfiguration.fromStream(
            gson,
            responseBody.byteStream(),
            RemoteConfiguration.Source.REMOTE,
            Companion.logTag,
            response.code
        ).apply {
            // Every member marked as required must have been filled in by the parser
            val classOfRemoteConfig = this::class
            // Only members annotated RequiredField are checked. For example, one whose getter
            // returns null fails the whole configuration with a wrapped NullPointerException
            // naming it.
            classOfRemoteConfig.members.forEach {
                if (it.findAnnotation<RequiredField>() == null) {
                    return@forEach
                }
                if ((it as KProperty1<RemoteConfiguration, *>).get(this) == null) {
                    throw RemoteConfigurationException.ClientErrorException(
                        RemoteConfiguration.Source.REMOTE,
                        response.code,
                        NullPointerException(it.name + StringDecoder.decode(21049)),
                        Companion.logTag
                    )
                }
            }
        }
    }

    /**
     * Always throws; the code only picks the log level, e.g. 404 logs at debug and 304 at info.
     */
    private fun handleErrorResponse(response: Response): Nothing {
        if (response.code >= 400) {
            CvLogger.debug(StringDecoder.decode(21050)) {
                StringDecoder.decode(26099) + response.code + StringDecoder.decode(26100)
            }
        } else {
            CvLogger.info(StringDecoder.decode(21051)) { StringDecoder.decode(26079) + response.code }
        }
        throw RemoteConfigurationException.HttpStatusException(response.code, Companion.logTag)
    }

    /**
     * Concurrent callers on one instance run their requests one at a time.
     */
    @Synchronized
    override fun fetchConfiguration(forceRefetch: Boolean): RemoteConfiguration? {
        // With no server address, returns null without sending a request.
        return remoteConfigSettings?.let {
            val requestBuilder = Request.Builder()
            if (forceRefetch) {
                // no-cache makes OkHttp validate with the server rather than serve a stored
                // response.
                requestBuilder.cacheControl(CacheControl.Builder().noCache().build())
            }
            // Scheme, decoded separator, host, colon and port, followed by the companion logTag.
            val urlString =
                it.scheme.value + StringDecoder.decode(21052) + it.hostname + ":" + it.port + Companion.logTag
            val request = try {
                requestBuilder.url(urlString).build()
            } catch (e: RuntimeException) {
                // A malformed URL makes url() throw; it is logged together with the URL and
                // reported as a parse error.
                CvLogger.warn(
                    StringDecoder.decode(21053),
                    e
                ) { StringDecoder.decode(26119) + urlString }
                throw RemoteConfigurationException.ParseErrorException(
                    RemoteConfiguration.Source.REMOTE,
                    e,
                    Companion.logTag
                )
            }
            executeRequest(request)
        }
    }
}
