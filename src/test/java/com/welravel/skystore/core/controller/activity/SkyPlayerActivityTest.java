package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.consume.DeviceDrm;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The player screen as the preparation opens it (NavigationController.getPlayerActivityIntent),
 * playing the stream that the local server hands out for a title, through the app's DRM agent,
 * with the title's licence that the test grants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SkyPlayerActivityTest {

    private LocalApp app;
    private DeviceDrm drm;

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
        drm = new DeviceDrm();
    }

    @After
    public void tearDown() {
        drm.close();
        app.close();
    }

    @Test
    public void theTitlesStreamPlaysPausesResumesSeeksAndItsPositionReachesTheServerWhenItsPlayerCloses() throws Exception {
        final ActivityController<SkyPlayerActivity> controller = Robolectric.buildActivity(SkyPlayerActivity.class, playerIntent(false)).setup();
        final SkyPlayerActivity player = controller.get();
        LocalApp.await(player::isPlayerPlaying, "playing");
        LocalApp.await(() -> app.server.heartbeats().contains("ent-1"), "the stream's first heartbeat");
        // the engine plays the server's 64 KB file at 128 kbit/s: 4 seconds
        assertEquals(4000, player.getContentDuration());
        final SeekBar seekBar = player.findViewById(R.id.seek_position);
        final View playPause = player.findViewById(R.id.btn_play_pause);

        idle(1);
        assertEquals(1, seekBar.getProgress());
        // the controls draw over the video, inside the window
        for (final int id : new int[] {R.id.txt_video_title, R.id.btn_play_pause, R.id.seek_position, R.id.txt_seeking_position}) {
            assertTrue(player.getResources().getResourceEntryName(id), player.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        playPause.performClick();
        LocalApp.await(player::isPlayerPaused, "pause");
        idle(1);
        assertEquals(1, seekBar.getProgress());

        playPause.performClick();
        LocalApp.await(player::isPlayerPlaying, "playing");
        player.seekTo(3);
        idle(0);
        assertTrue(player.isPlayerPlaying());

        // leaving the screen keeps the position reached with the title; closing the player sends it
        // over the stream's concurrency heartbeats
        controller.pause();
        final AssetPlayable kept = player.getIntent().getParcelableExtra("playableAsset");
        assertEquals(3, kept.getProgress().getProgressSeconds());
        controller.stop().destroy();
        LocalApp.await(() -> app.server.heartbeats().contains("ent-1 3"), "the position's heartbeat");
        assertEquals(3, serverPosition());
    }

    @Test
    public void aDownloadedTitlesPositionReachesTheServerWhenItsPlayerCloses() throws Exception {
        app.downloaded("ent-1", "m-1001");
        final ActivityController<SkyPlayerActivity> controller = Robolectric.buildActivity(SkyPlayerActivity.class, playerIntent(true)).setup();
        final SkyPlayerActivity player = controller.get();
        LocalApp.await(player::isPlayerPlaying, "playing");
        idle(2);

        controller.pause().stop().destroy();
        LocalApp.await(() -> serverPosition() == 2, "the position on the server");
    }

    /**
     * The player's intent as the preparation hands it over, once the title's licence is granted, for m-1001 as its details page's play button gives it: the stream (or the download)
     * of its HD video data, with the video data's position and concurrency links.
     */
    private Intent playerIntent(boolean downloaded) throws Exception {
        final JsonNode details = ObjectMapperModule.objectMapper().readTree(new URL(app.base() + "/api/user/video/ent-1/HD"));
        final VideoDetailModel video = ObjectMapperModule.objectMapper().treeToValue(details.get("content"), VideoDetailModel.class);
        drm.grant(video.getDeliveryFilePath());
        final AssetPlayable playable = app.playable("m-1001");
        playable.setVideoSourceUrl(video.getDeliveryFilePath());
        playable.setVideoDetail(video);
        return NavigationController.getPlayerActivityIntent(app.application, playable, app.entitlement("m-1001"), downloaded,
                video.getDurationWithoutClosingCreditsInSeconds(), video.getLinkConcurrencyControl().getHRef(),
                video.getLinkConcurrencyControlRelease().getHRef(), video.getLinkPlaybackPosition().getHRef(),
                video.getConcurrencyControlKey(), video.getConcurrencyControlHookName(), false, null,
                false, false, false, null, null, -1, false);
    }

    private int serverPosition() {
        try {
            final JsonNode options = ObjectMapperModule.objectMapper().readTree(new URL(app.base() + "/api/user/options/m-1001"));
            return options.get("content").get("entitlements").get(0).get("playbackPositionInSeconds").asInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
    }
}
