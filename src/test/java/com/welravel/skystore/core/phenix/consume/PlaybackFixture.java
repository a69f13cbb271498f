package com.welravel.skystore.core.phenix.consume;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import stubs.server.StoreServer;

/**
 * The app as the playback jobs find it: the local store server, the app booted and navigated
 * against it as at its start, on Wi-Fi with free storage, and the device's DRM agent (DeviceDrm)
 * handed in.
 */
public final class PlaybackFixture {

    /**
     * One port for the JVM: what the app keeps for the process (its request queue's cache) was
     * fetched from the first boot's server, so every test's server answers on the same port.
     */
    private static final int PORT = freePort();

    public final Application app = RuntimeEnvironment.getApplication();
    public DeviceDrm drm;
    private StoreServer server;

    public void start() throws Exception {
        server = StoreServer.start(StoreServer.findRoot(), PORT);
        EnvironmentHelper.setEnvironment(server.bootUrl(), "local-uk");
        onWifi();
        freeSpace(800);
        // the endpoints the checks call come with the navigation, as at the app's start
        final AtomicBoolean navigated = new AtomicBoolean();
        NavigationController.getInstance().bootAndNavigation(v -> navigated.set(true), e -> { throw new AssertionError(e); });
        waitFor(navigated::get);
        drm = new DeviceDrm().install();
        // the platform media router's process state, which the cast button's router (kept by the
        // process since an earlier boot) goes on using
        app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    public void stop() throws Exception {
        DeviceDrm.uninstall();
        server.stop();
    }

    public String base() {
        return "http://127.0.0.1:" + server.port();
    }

    public void onWifi() {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void onMobileData() {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's storage, with this many 4 KB blocks free. */
    public void freeSpace(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), Math.max(1000, blocks), blocks, blocks);
    }

    /** The title as its details page hands it to the play and download buttons. */
    public AssetPlayable playable(String entitlementId, String assetId) {
        return playable(entitlementId, assetId, false);
    }

    /** The title as its details page hands it to the download button (forStartingDownload). */
    public AssetPlayable downloadable(String entitlementId, String assetId) {
        return playable(entitlementId, assetId, true);
    }

    private AssetPlayable playable(String entitlementId, String assetId, boolean forStartingDownload) {
        return new AssetPlayable(new AssetProgress(0, 0), assetId, null, null, entitlementId,
                base() + "/api/assets/" + assetId, base() + "/api/user/video/" + entitlementId, "pdp",
                PurchaseStatus.Purchased, CatalogSectionType.Movies, AssetType.Programme, "Title", assetId,
                -1, -1, forStartingDownload, null, new ArrayList<>(), new ArrayList<>());
    }

    /** The user's entitlement to the title, from the server's user options. */
    public Entitlement entitlement(String assetId) throws Exception {
        final JsonNode options = ObjectMapperModule.objectMapper().readTree(new URL(base() + "/api/user/options/" + assetId));
        return ObjectMapperModule.objectMapper().treeToValue(options.get("content").get("entitlements").get(0), Entitlement.class);
    }

    /**
     * A title downloaded as the download service records it: queued with its details, video data
     * and entitlement from the server, then marked DOWNLOADED. Answers the download's id.
     */
    public String downloaded(String entitlementId, String assetId) throws Exception {
        final ObjectMapper mapper = ObjectMapperModule.objectMapper();
        final AssetDetailModel asset = mapper.treeToValue(
                mapper.readTree(new URL(base() + "/api/assets/" + assetId)).get("content"), AssetDetailModel.class);
        final VideoDetailModel video = mapper.treeToValue(
                mapper.readTree(new URL(base() + "/api/user/video/" + entitlementId + "/HD")).get("content"), VideoDetailModel.class);
        final DownloadsRepository downloads = DownloadsRepositoryModule.downloadsRepository();
        final DrmDownload download = downloads.queueDownload(base() + "/api/assets/" + assetId,
                base() + "/api/user/video/" + entitlementId + "/HD", asset, video, false, base() + "/api/user/video/" + entitlementId,
                null, null, null, entitlement(assetId), new ArrayList<>(), false);
        downloads.updateStateForId(download.getId(), DownloadState.DOWNLOADED);
        return download.getId();
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the value is there (non-null, not false), for up to 10 s. */
    public static <T> T waitFor(Supplier<T> value) {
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
