/*
 * Joins the data layer against a StoreServer started on a free port: the constructor writes the
 * server's boot URL to the endpointBoot preference, builds the header chain, and passes this
 * instance's mapper, queue, cache strategy and headers to SkyGenericRequest.init. boot, navigation
 * and configEndpoint form a chain in which each call fetches the document before it afresh and
 * follows one of its links; no answer is kept in a field. run and add block the test thread until
 * a Result holds a value or an error. close stops the request queue and then the server.
 */
package com.welravel.skystore.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.OkHttpStack;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.AcetraxHeaderData;
import com.welravel.skystore.comms.headers.AcetraxHeaderProvider;
import com.welravel.skystore.comms.headers.AuthenticatedAcetraxHeaderProvider;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.headers.MockedHeaderProviderWrapper;
import com.welravel.skystore.comms.request.SkyGenericRequest;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.platform.content.BootModel;
import com.welravel.skystore.models.platform.navigation.NavigationDto;
import com.welravel.skystore.models.platform.navigation.NavigationItem;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.welravel.skystore.services.platform.platform.GetNavigationInfo;
import com.welravel.skystore.support.preferences.SkyDefaultSharedPreferences;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StoreServer;

/**
 * The app's data layer joined as MainApp joins it (RequestQueueModule's queue over OkHttp,
 * SkyGenericRequest.init with the object mapper, the medium-priority cache strategy and the
 * authenticated header provider), against the local store server on a free port, with the
 * environment preference endpointBoot pointed at it. Boot and navigation run as
 * NavigationController.bootAndNavigation runs them, so the other endpoints come from their links.
 */
public final class LocalStore implements AutoCloseable {
    /**
     * Started in the constructor; its port is what url and the stored boot URL point at.
     */
    public final StoreServer server;
    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Wraps the application's default SharedPreferences; the constructor writes endpointBoot here
     * and boot reads it back from here.
     */
    public final SkyPreferences preferences =
            new SkyDefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    public final ObjectMapper mapper = ObjectMapperModule.objectMapper();
    /**
     * Volley.newRequestQueue starts the queue's dispatcher threads at once; close stops them.
     */
    public final RequestQueue queue = Volley.newRequestQueue(context, new OkHttpStack(new OkHttpClient()));
    public final HeaderProvider headers;
    public final CacheStrategy cache = CacheStrategyModule.mediumPriorityCacheStrategy();

    /**
     * The order matters: the server must be running before its boot URL can be stored, and the
     * header providers must exist before init receives them. commit writes synchronously, so the
     * URL is stored before anything reads it.
     */
    public LocalStore() throws Exception {
        // Port 0 lets the server take any free port, which url later reads back through
        // server.port().
        server = StoreServer.start(new File(StoreServer.findRoot().getPath()), 0);
        preferences.addOrUpdateString("endpointBoot", server.bootUrl());
        preferences.commit();
        // Acetrax headers built from the local-uk data, wrapped by the mocked-header wrapper and
        // then by the authenticated provider; both wrappers are given the same preferences.
        HeaderProvider acetrax = new MockedHeaderProviderWrapper(new AcetraxHeaderProvider(
                new AcetraxHeaderData(context, "local-uk", "ANDROID", "skystore|Local:UK|local-uk")), preferences);
        headers = new AuthenticatedAcetraxHeaderProvider(acetrax, preferences);
        SkyGenericRequest.init(mapper, queue, cache, headers);
    }

    /** The boot document, from the URL in the endpointBoot preference. */
    public BootModel boot() {
        // Uses the high-priority cache strategy instead of the field's medium one. value() throws
        // an AssertionError carrying the VolleyError if the request failed.
        return run(new PlatformGetTransaction<>(preferences.getString("endpointBoot", null), queue,
                new SkyGetRequestFactory<>(mapper, BootModel.class, headers, CacheStrategyModule.highPriorityCacheStrategy()))).value();
    }

    /** The navigation that the boot document links to. */
    public NavigationDto navigation() {
        // Every call fetches boot again first; get fails when the boot document has no Navigation
        // link.
        HypermediaLink link = boot().getContent().tryGetLink(RelType.Navigation).get();
        return run(new GetNavigationInfo(link.getHRef(), queue,
                GetNavigationInfo.getGetNavigationInfoRequestFactory(mapper, headers, cache))).value();
    }

    /** The endpoint that the navigation's configuration item names by rel (what SkyPreferencesUrlPopulator stores). */
    public String configEndpoint(String rel) {
        // Only the first item whose navId is "configuration" is used; orNull gives null for items
        // without an id, and "configuration".equals(null) is false, so those are skipped. Each
        // call fetches boot and navigation again.
        for (NavigationItem item : navigation().getContent().getItems()) {
            if ("configuration".equals(item.getNavId().orNull())) {
                HypermediaLink link = HypermediaLink.findWithRelType(item.getLinks(), rel);
                assertNotNull("configuration has no " + rel, link);
                return link.getHRef();
            }
        }
        throw new AssertionError("navigation has no configuration item");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** Runs a transaction and waits for its callback, letting the main looper deliver it. */
    public <T> Result<T> run(AsyncTransaction<T> transaction) {
        Result<T> result = new Result<>();
        // The callbacks may run on another thread; the AtomicReferences make their writes visible
        // to the waiting test thread.
        transaction.execute(result.value::set, result.error::set);
        return result.await();
    }

    /** Queues a request and waits for its callback. */
    public <T> Result<T> add(Request<T> request, Result<T> result) {
        // Only queues and waits: the caller must already have built the request to deliver into
        // this result, since nothing here wires its listeners to it.
        queue.add(request);
        return result.await();
    }

    @Override
    public void close() {
        // The queue is stopped before the server, so its dispatchers stop taking requests before
        // the server goes away.
        queue.stop();
        server.stop();
    }

    /**
     * Answered once either reference is non-null; a callback that delivers a null value never
     * counts, because await checks for non-null.
     */
    public static final class Result<T> {
        public final AtomicReference<T> value = new AtomicReference<>();
        public final AtomicReference<VolleyError> error = new AtomicReference<>();

        Result<T> await() {
            // Returns this so that run and add can hand the same Result straight back.
            LocalApp.await(() -> value.get() != null || error.get() != null, "answer");
            return this;
        }

        public T value() {
            // An error wins even if a value was also set; if neither was set, the answer is null.
            if (error.get() != null) throw new AssertionError("request failed: " + error.get(), error.get());
            return value.get();
        }

        public VolleyError error() {
            // Fails if a value came instead; otherwise the answer is the error, which is null if
            // nothing has answered yet.
            if (value.get() != null) fail("expected an error, got " + value.get());
            return error.get();
        }
    }
}
