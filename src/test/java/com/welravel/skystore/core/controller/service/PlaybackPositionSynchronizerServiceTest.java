/*
 * Checks that a playback position saved offline reaches the local server once when connectivity
 * returns, and is not sent again later. Each test saves a position for a downloaded title, calls
 * the connectivity receiver and drives the service that the receiver starts. It then reads the
 * position back from the server's options endpoint and waits for the saved sync timestamp. To tell
 * a resend from no send, the tests overwrite the server's position with 10 through a PUT and check
 * that it stays 10 after another run. That second run is either a fresh start through the receiver
 * or a second start command on the running service.
 */
package com.welravel.skystore.core.controller.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.model.receiver.ConnectivityChangedReceiver;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.presentation.LocalApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Positions saved while a downloaded title played offline go to the server when the connection
 * comes back: the connectivity receiver starts the synchronizer service, which sends them in one
 * request to the navigation's updatePlaybackPosition endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PlaybackPositionSynchronizerServiceTest {
    private LocalApp app;

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void anOfflinePositionReachesTheServerOnceWhenTheConnectionReturns() throws Exception {
        // Stores a finished download for ent-1 and m-1001 and answers its id.
        String id = app.downloaded("ent-1", "m-1001");
        // as the offline player's position updater saves it
        DownloadsRepositoryModule.downloadsRepository().updateOfflinePlaybackProgress(id, 95, 3600);

        // The first run, start id 1.
        ServiceController<PlaybackPositionSynchronizerService> service = connectionReturns();
        // 95 is the position saved above; 3600 was passed alongside it.
        LocalApp.await(() -> serverPosition() == 95, "the position on the server");
        // An empty default means this waits until the service has written a non-empty value under
        // that preference key.
        LocalApp.await(() -> !SkyPreferencesModule.skyPreferences().getString("timeStampUpdatePlaybackPosition", "").isEmpty(),
                "the accepted sync's time");
        // The first run must have ended before the PUT below, or it could still write 95 over the
        // 10.
        LocalApp.await(() -> shadowOf(service.get()).isStoppedBySelf(), "the service's end");

        // the title is watched on another device; the position sent already is not sent again
        putServerPosition(10);
        ServiceController<PlaybackPositionSynchronizerService> again = connectionReturns();
        LocalApp.await(() -> shadowOf(again.get()).isStoppedBySelf(), "the second run's end");
        // Lets any pending work of the second run finish before asserting the server still has 10.
        LocalApp.settle();
        assertEquals(10, serverPosition());
    }

    /** The connection returns again while the service still runs: the position sent already is not sent again. */
    @Test
    public void aSecondStartOfTheRunningServiceDoesNotResendThePositionSentAlready() throws Exception {
        String id = app.downloaded("ent-1", "m-1001");
        // The same offline position of 95 as in the first test.
        DownloadsRepositoryModule.downloadsRepository().updateOfflinePlaybackProgress(id, 95, 3600);
        ServiceController<PlaybackPositionSynchronizerService> service = connectionReturns();
        LocalApp.await(() -> serverPosition() == 95, "the position on the server");
        LocalApp.await(() -> !SkyPreferencesModule.skyPreferences().getString("timeStampUpdatePlaybackPosition", "").isEmpty(),
                "the accepted sync's time");

        putServerPosition(10);
        // A second start on the same instance with start id 2, as when the service is started
        // again while it runs.
        service.startCommand(0, 2);
        // A stop-self id of 2 means the service stopped itself for the latest start, so the second
        // run is over.
        LocalApp.await(() -> shadowOf(service.get()).getStopSelfId() == 2, "the second run's end");
        LocalApp.settle();
        assertEquals(10, serverPosition());
    }

    /** The system's connectivity broadcast, connected: answers the service the receiver starts, started. */
    private ServiceController<PlaybackPositionSynchronizerService> connectionReturns() {
        // Calls the receiver directly with a bare CONNECTIVITY_ACTION intent; it is expected to
        // start the synchronizer, which the next lines check.
        new ConnectivityChangedReceiver().onReceive(app.application, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Takes only the next started service, so the synchronizer must be the first service the
        // receiver started.
        Intent started = shadowOf(app.application).getNextStartedService();
        assertEquals(PlaybackPositionSynchronizerService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PlaybackPositionSynchronizerService.class, started).create().startCommand(0, 1);
    }

    /**
     * Fetches the options JSON for m-1001 and follows
     * content.entitlements[0].playbackPositionInSeconds; any failure, including a missing node's
     * NullPointerException, becomes an AssertionError.
     */
    private int serverPosition() {
        try {
            JsonNode options = ObjectMapperModule.objectMapper().readTree(new URL(app.base() + "/api/user/options/m-1001"));
            return options.get("content").get("entitlements").get(0).get("playbackPositionInSeconds").asInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void putServerPosition(int seconds) throws Exception {
        // The position is addressed by the entitlement id ent-1, not by the asset id.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.base() + "/api/user/position/ent-1").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // For 10 the body is {"playbackPositionInSeconds":10}, in UTF-8.
            out.write(("{\"playbackPositionInSeconds\":" + seconds + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the answer; anything but 200
        // fails the test.
        assertEquals(200, connection.getResponseCode());
    }
}
