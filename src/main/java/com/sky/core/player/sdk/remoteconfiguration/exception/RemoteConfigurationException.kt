package com.sky.core.player.sdk.remoteconfiguration.exception

import cl.i_2
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration

/**
 * Base exception for any issue encountered while loading Remote Configuration data.
 *
 * This sealed type allows callers to react to failures deterministically while still
 * leveraging standard Kotlin exception handling.
 *
 * @property source Where the configuration that failed originated.
 * @property httpStatusCode HTTP status code associated with the failure, if applicable.
 * @property path Optional identifier for the specific resource involved.
 */
@Suppress("MagicNumber")
public sealed class RemoteConfigurationException(
    val source: RemoteConfiguration.Source,
    val httpStatusCode: Int? = null,
    cause: Throwable? = null,
    val path: String? = null,
) : Throwable(cause = cause) {

    /**
     * The companion is private, so nothing outside can reach it. Its init block runs once, when
     * the class is first initialized, before any subclass instance can exist.
     */
    private companion object {
        init {
            // Registers this class with [i_2].
            i_2.a(RemoteConfigurationException::class.java, 586)
        }
    }

    /**
     * Builds a human-readable message describing the failure.
     *
     * @return Explanation of what went wrong.
     */
    public abstract fun buildMessage(): String

    /**
     * Indicates that the given [source] is missing.
     */
    public class MissingSourceException(
        source: RemoteConfiguration.Source,
    ) : RemoteConfigurationException(source = source) {

        /**
         * @return Description of the failure.
         */
        override fun buildMessage(): String {
            // The message text is looked up by number rather than written inline. Each subclass
            // uses its own number, so reusing a number elsewhere would make two failures read the
            // same.
            return i_2.a(34308)
        }
    }

    /**
     * Wraps failures that occur while parsing configuration.
     */
    public class ParseErrorException(
        source: RemoteConfiguration.Source,
        cause: Throwable?,
        path: String?,
    ) : RemoteConfigurationException(
        source = source,
        httpStatusCode = null,
        cause = cause,
        path = path,
    ) {

        /**
         * @return Description of the parsing issue.
         */
        override fun buildMessage(): String {
            // The message leaves out cause and path; callers read those from the properties
            // instead.
            return i_2.a(34370)
        }
    }

    /**
     * Represents network failures while loading remote configuration.
     */
    public class NetworkException(
        cause: Throwable?,
        path: String?,
    ) : RemoteConfigurationException(
        source = RemoteConfiguration.Source.REMOTE,
        httpStatusCode = null,
        cause = cause,
        path = path,
    ) {

        /**
         * @return Description of the network failure.
         */
        override fun buildMessage(): String {
            // Source is always REMOTE, and callers cannot choose it.
            return i_2.a(34248)
        }
    }

    /**
     * Represents a failure response, with its HTTP status code when known.
     */
    public class ResponseException2(
        source: RemoteConfiguration.Source,
        httpStatusCode: Int? = null,
        cause: Throwable? = null,
        path: String? = null,
    ) : RemoteConfigurationException(
        source = source,
        httpStatusCode = httpStatusCode,
        cause = cause,
        path = path,
    ) {

        /**
         * @return Description of the failure, including the HTTP status code.
         */
        override fun buildMessage(): String {
            // When httpStatusCode is null, a second lookup supplies fallback text, so the message
            // never contains the word null. With 404, the message is the looked-up prefix followed
            // by 404.
            return "${i_2.a(34356)}${httpStatusCode ?: i_2.a(34357)}"
        }
    }

    /**
     * Represents HTTP status codes that indicate a remote failure.
     */
    public class HttpStatusException(
        httpStatusCode: Int,
        path: String?,
    ) : RemoteConfigurationException(
        source = RemoteConfiguration.Source.REMOTE,
        httpStatusCode = httpStatusCode,
        cause = null,
        path = path,
    ) {

        /**
         * @return Message describing the HTTP status code.
         */
        override fun buildMessage(): String {
            // The constructor takes a non-null Int, so the fallback lookup after ?: is never used
            // for this class.
            return "${i_2.a(34237)}${httpStatusCode ?: i_2.a(34238)}"
        }
    }

    /**
     * Represents client errors when loading configuration.
     */
    public class ClientErrorException(
        source: RemoteConfiguration.Source,
        httpStatusCode: Int? = null,
        cause: Throwable?,
        path: String?,
    ) : RemoteConfigurationException(
        source = source,
        httpStatusCode = httpStatusCode,
        cause = cause,
        path = path,
    ) {

        /**
         * @return Description of the client-side failure, including the HTTP status code.
         */
        override fun buildMessage(): String {
            return "${i_2.a(34426)}${httpStatusCode ?: i_2.a(34427)}"
        }
    }

    /**
     * Represents server errors when loading configuration.
     */
    public class ServerErrorException(
        source: RemoteConfiguration.Source,
        httpStatusCode: Int? = null,
        cause: Throwable?,
        path: String?,
    ) : RemoteConfigurationException(
        source = source,
        httpStatusCode = httpStatusCode,
        cause = cause,
        path = path,
    ) {

        /**
         * @return Description of the server-side failure, including the HTTP status code.
         */
        override fun buildMessage(): String {
            return "${i_2.a(34302)}${httpStatusCode ?: i_2.a(34303)}"
        }
    }
}
