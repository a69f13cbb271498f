package com.welravel.skystore.core.phenix.consume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.Entitlement;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import stubs.server.StoreServer;

/**
 * A title's play button leads here (NavigationController.getPlaybackPreparationIntent): the
 * preparation runs the pre-playback checks against the local store server, booted and navigated
 * as the app boots, with the device's DRM agent handed in by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class ConsumePreparationActivityTest {

    /**
     * One port for the JVM: the app's modules keep the endpoints of the first boot for the
     * process, as on a device, so every test's server answers on the same port.
     */
    private static final int PORT = freePort();

    private StoreServer server;
    private DeviceDrm drm;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StoreServer.start(StoreServer.findRoot(), PORT);
        EnvironmentHelper.setEnvironment(server.bootUrl(), "local-uk");
        // the endpoints the checks call come with the navigation, as at the app's start
        final AtomicBoolean navigated = new AtomicBoolean();
        NavigationController.getInstance().bootAndNavigation(v -> navigated.set(true), e -> { throw new AssertionError(e); });
        waitFor(navigated::get);
        drm = new DeviceDrm().install();
        onWifi();
        freeSpace(800);
    }

    /** The device's storage, with this many 4 KB blocks free. */
    private static void freeSpace(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, blocks, blocks);
    }

    private void onWifi() {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        DeviceDrm.uninstall();
        server.stop();
    }

    @Test
    public void watchingATitleRunsThePrePlaybackChecksAndTheLicenceServerRefusesIt() throws Exception {
        final Intent intent = NavigationController.getPlaybackPreparationIntent(app, playable("ent-1", "m-1001"),
                entitlement("m-1001"), null, false);
        Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup();

        final Intent dialog = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.getString(R.string.errorProblemPlaying), dialog.getStringExtra("dialogBody"));
        // the checks passed and the licence for the title's stream was asked at the server's licence URL
        assertEquals(Collections.singletonList(base() + "/api/licence"), drm.licenceRequests);
    }

    @Test
    public void aRefusedLicenceWithTheStorageFullShowsTheStorageFullDialog() throws Exception {
        freeSpace(0);
        final Intent intent = NavigationController.getPlaybackPreparationIntent(app, playable("ent-1", "m-1001"),
                entitlement("m-1001"), null, false);
        Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup();

        final Intent dialog = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.bothStorageFull), dialog.getStringExtra("dialogTitle"));
        assertEquals(app.getString(R.string.notEnoughSpaceToStreaming), dialog.getStringExtra("dialogBody"));
    }

    private String base() {
        return "http://127.0.0.1:" + server.port();
    }

    private AssetPlayable playable(String entitlementId, String assetId) {
        return new AssetPlayable(new AssetProgress(0, 0), assetId, null, null, entitlementId,
                base() + "/api/assets/" + assetId, base() + "/api/user/video/" + entitlementId, "pdp",
                PurchaseStatus.Purchased, CatalogSectionType.Movies, AssetType.Programme, "Title", assetId,
                -1, -1, false, null, new ArrayList<>(), new ArrayList<>());
    }

    private Entitlement entitlement(String assetId) throws Exception {
        final JsonNode options = ObjectMapperModule.objectMapper().readTree(new URL(base() + "/api/user/options/" + assetId));
        return ObjectMapperModule.objectMapper().treeToValue(options.get("content").get("entitlements").get(0), Entitlement.class);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T waitFor(Supplier<T> value) {
        final long end = System.currentTimeMillis() + 10000;
        T result = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertNotNull("timed out", result);
        assertTrue("timed out", !Boolean.FALSE.equals(result));
        return result;
    }
}
