package com.welravel.skystore.core.phenix.consume;

import static org.junit.Assert.assertEquals;

import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMPurgeOption;
import com.sun.net.httpserver.HttpServer;
import com.welravel.skystore.player.module.DrmAgentModule;
import com.welravel.skystore.player.module.DrmAgentWrapperModule;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;

/**
 * What only a test may do with the device's DRM: hold a granted licence (the store's licence server
 * refuses every one). A licence server of the test's own answers each request with a licence, and
 * grant asks it, through the app's agent, as the playback preparation asks the store's. Closing
 * resets the device's licence store.
 */
public final class DeviceDrm implements AutoCloseable {
    private final HttpServer licences;

    public DeviceDrm() throws Exception {
        licences = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        licences.createContext("/licence", exchange -> {
            exchange.getRequestBody().readAllBytes();
            final byte[] licence = "<AcquireLicenseResponse/>".getBytes();
            exchange.sendResponseHeaders(200, licence.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(licence);
            }
        });
        licences.start();
    }

    /** The content's licence, acquired by the app's agent. */
    public void grant(String contentUrl) {
        final CompletableFuture<DRMError> result = new CompletableFuture<>();
        DrmAgentWrapperModule.drmAgentWrapper().acquireLicense(contentUrl,
                "http://127.0.0.1:" + licences.getAddress().getPort() + "/licence", false, Optional.of(result::complete));
        assertEquals(DRMError.SUCCESS, LocalApp.await(() -> result.getNow(null), "the licence"));
    }

    @Override
    public void close() {
        licences.stop(0);
        DrmAgentModule.drmAgent().cleanup(DRMPurgeOption.LICENSES);
    }
}
