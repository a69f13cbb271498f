/*
 * Posts a download status for one entitlement and a batch of playback positions, each through
 * SkyPostRequestFactory with a ResponseDtoBase answer, and checks the message in the answer's
 * meta. The status goes through the PostDownloadStatus transaction. The positions test builds its
 * POST request directly and queues it with store.add, passing the Result whose setters the
 * request's callbacks call.
 */
package com.welravel.skystore.services.platform.user.download;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.entitlement.DownloadStatusBody;
import com.welravel.skystore.models.user.entitlement.OfflinePositionsVO;
import com.welravel.skystore.models.user.entitlement.UpdatePlaybackPositionBody;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What an owned title reports back: its download status and its playback position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class PostDownloadStatusTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    @Test
    public void downloadStatusIsAccepted() {
        // The enum constant's name, Complete, is the status sent, and the server's message echoes
        // it.
        ResponseDtoBase answer = store.run(new PostDownloadStatus(store.url("/api/user/downloads/ent-1"),
                new DownloadStatusBody(DownloadStateAPI.Complete.name()), store.queue,
                new SkyPostRequestFactory<>(store.mapper, ResponseDtoBase.class, store.headers))).value();
        assertEquals("download status Complete", answer.getMeta().getMessage());
    }

    @Test
    public void playbackPositionsAreKeptForOwnedEntitlementsOnly() {
        // Two positions go out, for ent-1 and ent-9, each with an asset, a timestamp and a
        // position given as text.
        UpdatePlaybackPositionBody body = new UpdatePlaybackPositionBody("2024-06-01T10:00:00Z", java.util.Arrays.asList(
                OfflinePositionsVO.Builder.aOfflinePositionsVO().getEntitlementID("ent-1").getAssetID("m-1001")
                        .getTimestamp("2024-06-01T09:59:00Z").getPlaybackPosition("1830").build(),
                OfflinePositionsVO.Builder.aOfflinePositionsVO().getEntitlementID("ent-9").getAssetID("m-1002")
                        .getTimestamp("2024-06-01T09:59:00Z").getPlaybackPosition("60").build()));
        LocalStore.Result<ResponseDtoBase> result = new LocalStore.Result<>();
        // createRequest takes the URL, the method, the body and the success and error callbacks,
        // which fill result.
        Request<ResponseDtoBase> request = new SkyPostRequestFactory<UpdatePlaybackPositionBody, ResponseDtoBase>(store.mapper, ResponseDtoBase.class, store.headers)
                .createRequest(store.configEndpoint("updatePlaybackPosition"), Request.Method.POST, body, result.value::set, result.error::set);
        // Of the two positions sent, the server keeps one and reports the count in its meta
        // message.
        assertEquals("1 positions kept", store.add(request, result).value().getMeta().getMessage());
    }
}
