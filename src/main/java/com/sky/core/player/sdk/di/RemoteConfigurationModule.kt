/*
 * Builds a Kodein DI module for the remote configuration pieces. An in-memory configuration cache
 * is built from a remote service, a raw resource stream, a coroutine scope and a Gson instance,
 * and a lifecycle observer is built on that cache. The service gets a caching OkHttp client, a
 * tagged Gson and the remote settings from PlayerConfiguration2. Singleton bindings are created
 * once per DI container on first request, while provider bindings are built again on every lookup.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.resources2.ResourceIds
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.InMemoryConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigurationService
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigurationServiceImpl
import com.sky.core.player.sdk.remoteconfiguration.ResumeRefreshObserver
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RemoteConfigurationModule : DrmBindingProvider {
    init {
        // Registers this object with the string decoder under its key before provideBinding
        // decodes module names and tags.
        strings.StringDecoder.register(RemoteConfigurationModule::class.java, 778)
    }

    /**
     * Each call returns a new DI.Module; the bindings are only declared here and are resolved when
     * a container asks for them.
     */
    override fun provideBinding(): DI.Module =
        DI.Module(name = strings.StringDecoder.decode(2794)) {

        // This is a provider, so ProcessLifecycleOwner.get() runs on every lookup.
        bind<LifecycleOwner>() with provider {
            ProcessLifecycleOwner.get()
        }
        // Untagged Gson mapping field names to dash-separated lower-case keys, so a field
        // remoteConfig matches the JSON key "remote-config".
        bind<Gson>() with singleton {
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()
        }
        // Its dependencies are resolved on first request, so the order of bind calls in this block
        // does not matter.
        bind<ConfigurationCache>(tag = null) with singleton { InMemoryConfigurationCache(
            service = instance<RemoteConfigurationService>(tag = null),
            defaultConfiguration = instance<InputStream>(tag = strings.StringDecoder.decode(21156)),
            coroutineScope = instance<CoroutineScope>(tag = strings.StringDecoder.decode(21157)),
            gson = instance<Gson>(tag = strings.StringDecoder.decode(21158))
        )
        }
        // Each lookup opens a new stream on the raw resource, so no consumer gets a stream another
        // has already read.
        bind<InputStream>(tag = strings.StringDecoder.decode(32576)) with provider { instance<Context>(tag = strings.StringDecoder.decode(21283)).resources.openRawResource(ResourceIds.raw.idThree) }
        // Uses the same singleton cache as the untagged ConfigurationCache binding.
        bind<LifecycleEventObserver>(tag = strings.StringDecoder.decode(32577)) with singleton { ResumeRefreshObserver(configurationCache = instance<ConfigurationCache>(tag = null)) }
        bind<RemoteConfigurationService>(null) with singleton {
            RemoteConfigurationServiceImpl(
                cachingOkHttpClient = instance<OkHttpClient>(tag = strings.StringDecoder.decode(21190)),
                gson = instance<Gson>(tag = strings.StringDecoder.decode(21191)),
                remoteConfigSettings = instance<PlayerConfiguration2>().remoteConfigSettings
            )
        }

        // A new SimpleDateFormat is made per value, so no formatter is shared across threads; text
        // not matching the pattern makes parse throw a ParseException.
        bind<Gson>(tag = strings.StringDecoder.decode(32578)) with singleton { GsonBuilder()
                .registerTypeAdapter(Date::class.java,
                    JsonDeserializer<Date> { json, _, _ ->
                        SimpleDateFormat(strings.StringDecoder.decode(21435), Locale.getDefault())
                            .parse(json.asJsonPrimitive.asString)
                    }).create() }
        }
}
