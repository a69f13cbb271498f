package com.sky.core.player.sdk.remoteconfiguration

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.sky.core.player.sdk.common.DeviceCapability
import com.sky.core.player.sdk.common.DeviceCapabilityType
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import strings.StringDecoder
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.util.Date
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.valueParameters

/**
 * Gson fills these fields without running the constructor, so a field absent from the JSON stays
 * null despite its non-null type. Fields marked RequiredField are therefore checked after parsing.
 */
@Keep
data class RemoteConfiguration(

    @RequiredField
    val commitHash: String,

    @RequiredField
    val commitHashShort: String,

    @RequiredField
    val timestamp: Date,

    @RequiredField
    val mobileCapabilities: Map<DeviceCapabilityType, DeviceCapability>,

    @RequiredField
    val source: Source = Source.DEFAULT,

    var path: String? = null
) {
    /**
     * Kept so constant names survive shrinking, since Gson matches enum values by name.
     */
    @Keep
    enum class Source {
        DEFAULT,
        REMOTE
    }

    companion object {
        /**
         * Deserializes instance of [RemoteConfiguration] from a stream
         *
         * @param gson - Instance of Gson to perform deserialization.
         * @param input - Stream holding JSON data to be deserialized.
         * @param source - Defines from where this configuration was received
         * @param path - The path to configuration file in remote repository.
         * @param httpStatusCode - Status code of server response (if applicable).
         *
         * @return Deserialized instance of [RemoteConfiguration].
         * @throws [RemoteConfigurationException.ClientErrorException] if provided stream holds corrupted JSON data or JSON data that can't be assigned to [RemoteConfiguration] instance.
         * @throws [RemoteConfigurationException.ServerErrorException] if provided stream holds no or incomplete JSON data.
         * @throws [RemoteConfigurationException.ResponseException2] if any other runtime exception occurs.
         */
        fun fromStream(
            gson: Gson,
            input: InputStream,
            source: Source,
            path: String? = null,
            httpStatusCode: Int? = null
        ): RemoteConfiguration {
            // The specific types must be caught before RuntimeException, which would otherwise
            // absorb JsonParseException and IllegalArgumentException. An IOException other than
            // EOFException or MalformedJsonException is not mapped here and reaches the caller as
            // is.
            return try {
                parseConfiguration(gson, input, path, source, httpStatusCode)
            } catch (e: JsonParseException) {
                throw RemoteConfigurationException.ClientErrorException(source, httpStatusCode, e, path);
            } catch (e: IllegalArgumentException) {
                throw RemoteConfigurationException.ClientErrorException(source, httpStatusCode, e, path);
            } catch (e: MalformedJsonException) {
                throw RemoteConfigurationException.ClientErrorException(source, httpStatusCode, e, path);
            } catch (p: ParseException) {
                throw RemoteConfigurationException.ClientErrorException(source, httpStatusCode, p, path)
            } catch (e: EOFException) {
                throw RemoteConfigurationException.ServerErrorException(source, httpStatusCode, e, path);
            } catch (e: RuntimeException) {
                // Includes the NoSuchElementException thrown when a constructor parameter has no
                // property of the same name.
                throw RemoteConfigurationException.ResponseException2(source, httpStatusCode, e, path);
            }
        }

        /**
         * Deserializes instance of [RemoteConfiguration] from a stream
         *
         * @param gson - Instance of Gson to perform deserialization.
         * @param input - Stream holding JSON data to be deserialized.
         * @param path - The path to configuration file in remote repository.
         * @param source - Defines from where this configuration was received
         * @param httpStatusCode - Status code of server response (if applicable).
         *
         * @return Deserialized instance of [RemoteConfiguration].
         * @throws [RemoteConfigurationException.ServerErrorException] if provided stream holds no JSON data.
         * @throws [IllegalArgumentException] if provided stream holds JSON data that can't be assigned to [RemoteConfiguration] instance.
         * @throws [EOFException] if provided stream holds incomplete JSON data.
         * @throws [MalformedJsonException] if provided stream holds corrupted JSON data.
         */
        @Throws(RemoteConfigurationException.ServerErrorException::class, IOException::class)
        private fun parseConfiguration(
            gson: Gson,
            input: InputStream,
            path: String? = null,
            source: Source,
            httpStatusCode: Int? = null
        ): RemoteConfiguration {
            // use closes the reader, and with it the input stream, whether parsing succeeds or
            // throws.
            return gson.newJsonReader(InputStreamReader(input)).use {
                // An empty or whitespace-only stream reports no next token, so it fails here as a
                // server error rather than parsing to null.
                if (!it.hasNext()) {
                    throw RemoteConfigurationException.ServerErrorException(source, httpStatusCode, null, path);
                }

                // Only the first missing required field is reported. Its parameter name starts the
                // message, and fromStream turns the IllegalArgumentException into a
                // ClientErrorException.
                gson.fromJson<RemoteConfiguration>(it, RemoteConfiguration::class.java).also { configuration ->
                    configuration::class.primaryConstructor!!.valueParameters.forEach { parameter ->
                        if (hasMissingRequiredField(parameter, configuration)) {
                            throw IllegalArgumentException("${parameter.name}${StringDecoder.decode(29949)}")
                        }
                    }
                    // Set after validation, so any path value present in the JSON is replaced by
                    // the argument, even when that is null.
                    configuration.path = path
                }
            }
        }

        /**
         * Checks whether 'parameter' of the primary constructor of [RemoteConfiguration] is marked with
         * [RequiredField] annotation and if so whether the value of the property with the same name is 'null'.
         *
         * @param parameter - Constructor parameter to be tested.
         * @param configuration - An instance of [RemoteConfiguration] that the property value comes from.
         *
         * @return 'true' if 'parameter' is marked with [RequiredField] and the property value is 'null'. Otherwise - 'false'.
         */
        private fun hasMissingRequiredField(
            parameter: KParameter,
            configuration: RemoteConfiguration
        ): Boolean {
            val configurationClass = configuration::class
            // The annotation is looked up on the constructor parameter, not on the property or
            // field.
            val isRequiredField = parameter.findAnnotation<RequiredField>() != null
            return if (isRequiredField) {
                // Relies on every constructor parameter being a property of the same name;
                // otherwise first throws NoSuchElementException.
                val value = (configurationClass.members
                    .first { it.name == parameter.name } as KProperty1<RemoteConfiguration, *>)
                    .get(configuration)

                value == null
            } else false
        }
    }

    /**
     * equals and hashCode must list the same fields. path is mutable, so changing it alters both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RemoteConfiguration) return false

        if (commitHash != other.commitHash) return false
        if (commitHashShort != other.commitHashShort) return false
        if (timestamp != other.timestamp) return false
        if (mobileCapabilities != other.mobileCapabilities) return false
        if (source != other.source) return false
        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        var result = commitHash.hashCode()
        result = 31 * result + commitHashShort.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + mobileCapabilities.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)

        return result
    }
}
