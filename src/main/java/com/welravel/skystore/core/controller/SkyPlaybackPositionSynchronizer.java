/*
 * Collects playback positions recorded for downloads and sends them to the server in one PUT.
 * synchronizeUsingDownloads walks the repository's updated downloads and fetches each entitlement
 * synchronously. It passes usable positions to addDownloadPlaybackPositionToSyncList, which keeps
 * only those saved after the last successful sync time held in preferences.
 * setPlaybackPositionRequest then queues a single Volley request whose success listener writes the
 * send time back under that key, so the next run skips positions already sent.
 */
package com.welravel.skystore.core.controller;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.request.sync.SyncRequester;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.UserOptionsVO;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.entitlement.OfflinePositionsVO;
import com.welravel.skystore.models.user.entitlement.UpdatePlaybackPositionBody;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class SkyPlaybackPositionSynchronizer implements PlaybackPositionSynchronizer {

    private final DownloadsRepository downloadsRepository;
    private final SyncRequester<UserOptionsVO> entitlementSyncRequester;
    private final RequestQueue requestQueue;
    private final PostRequestFactory<UpdatePlaybackPositionBody, ResponseDtoBase> setPlaybackPositionRequestFactory;
    /**
     * Rebuilt at the start of every synchronizeUsingDownloads call, so each run sends only the
     * positions it gathered itself.
     */
    private List<OfflinePositionsVO> offlinePositionsVOList = new ArrayList<>();
    /**
     * Send time of the latest request; the success listener reads this field when the response
     * arrives, so it holds whatever the most recent send stored.
     */
    private String formattedTime;

    /**
     * Pulls its collaborators from the module singletons; the four-argument constructor takes them
     * directly.
     */
    public SkyPlaybackPositionSynchronizer() {
        this(RequestQueueModule.requestQueue(), DownloadsRepositoryModule.downloadsRepository(),PostRequestFactoryModule.setPlaybackPositionRequestFactory(), SyncRequesterModule.userOptionsRequester());
    }

    public SkyPlaybackPositionSynchronizer(RequestQueue requestQueue, DownloadsRepository downloadsRepository,
                                    PostRequestFactory<UpdatePlaybackPositionBody, ResponseDtoBase> setPlaybackPositionRequestFactory,
                                    SyncRequester<UserOptionsVO> entitlementSyncRequester) {
        this.requestQueue = requestQueue;
        this.downloadsRepository = downloadsRepository;
        this.setPlaybackPositionRequestFactory = setPlaybackPositionRequestFactory;
        this.entitlementSyncRequester = entitlementSyncRequester;
    }
    @Override
    public void synchronizeUsingDownloads() {
        offlinePositionsVOList = new ArrayList<>();
        for (Map.Entry<String, DrmDownload> drmDownloadMap : downloadsRepository.playbackPositionUpdatedList()) {
            String url = drmDownloadMap.getValue().getEntitlementEndpoint();
            if (url != null && !url.isEmpty()) {
                UserOptionsVO userOptionsVO = null;
                try {
                    // Waits for the entitlement request to finish, so this method blocks for as
                    // long as every fetch in the loop takes.
                    userOptionsVO = entitlementSyncRequester.get(drmDownloadMap.getValue().getEntitlementEndpoint(), true);
                    if (userOptionsVO != null && userOptionsVO.getEntitlement() != null) {
                        DrmDownload drmDownload = drmDownloadMap.getValue();
                        if (drmDownload != null) {
                            int downloadPlaybackPosition = drmDownload.getPlaybackPosition();
                            // Positions equal to -1 are never sent.
                            if (downloadPlaybackPosition != -1) {
                                addDownloadPlaybackPositionToSyncList(drmDownloadMap.getValue(), downloadPlaybackPosition);
                            }
                        }
                    } else {
                        // No entitlement available: abort the whole sync without sending anything
                        return;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // A failed fetch only skips this download and the loop goes on, unlike a
                    // missing entitlement, which ends the whole run.
                    Log.w(getClass().getSimpleName(), "entitlement request failed", e);
                }
            }
        }
        // Nothing is sent when no download qualified, so the stored sync time is not advanced
        // either.
        if (!offlinePositionsVOList.isEmpty()) {
            setPlaybackPositionRequest();
        }
    }

    /**
     * Adds the download only if its saved date is strictly later than the last successful sync
     * time. For example, with a stored time of 10:00, a position saved at 10:05 is added, while
     * one saved at 09:50 or exactly 10:00 is dropped. With no stored time every dated position is
     * added, and a download with no saved date is never added.
     */
    private void addDownloadPlaybackPositionToSyncList(DrmDownload download, int playbackPosition) {

        String lastTimeStamp = SkyPreferencesModule.skyPreferences().getString("timeStampUpdatePlaybackPosition", "");
        String playbackPositionSavedDate = download.getLastPlaybackPositionSavedDate();

        if(Strings.isNullOrEmpty(playbackPositionSavedDate)) return;
        Date lastTimeStampDate = null;

        if (!Strings.isNullOrEmpty(lastTimeStamp)) {
            lastTimeStampDate = TimeFormatterModule.timeFormatter().getDateWithTimeZone(lastTimeStamp);
        }

        Date playbackPositionSavedDateStamp = TimeFormatterModule.timeFormatter().getDateWithTimeZone(playbackPositionSavedDate);

        if (lastTimeStampDate == null || playbackPositionSavedDateStamp.after(lastTimeStampDate)) {
            // The timestamp sent is the download's raw saved-date string, not the parsed Date.
            offlinePositionsVOList.add(OfflinePositionsVO.Builder.aOfflinePositionsVO()
                    .getAssetID(download.getId())
                    .getEntitlementID(download.getEntitlement().getId())
                    .getPlaybackPosition(String.valueOf(playbackPosition))
                    .getTimestamp(download.getLastPlaybackPositionSavedDate())
                    .build());
        }
    }

    private void setPlaybackPositionRequest() {

        // The target URL is read from preferences on every send.
        String params = SkyPreferencesModule.skyPreferences().getString("updatePlaybackPosition", "");
        // Captured before queueing so the body timestamp and the sync time stored on success are
        // the same instant.
        formattedTime = TimeFormatterModule.timeFormatter().formatDateWithTimeZone(new Date());
        UpdatePlaybackPositionBody updatePlaybackPositionBody = new UpdatePlaybackPositionBody(formattedTime, offlinePositionsVOList);
        Request<ResponseDtoBase> request = setPlaybackPositionRequestFactory.createRequest(params,
                Request.Method.PUT, updatePlaybackPositionBody, playbackPositionListener, playbackPositionErrorListener);
        request.setPriority(Request.Priority.NORMAL);
        requestQueue.add(request);

    }
    final Response.Listener<ResponseDtoBase> playbackPositionListener = new Response.Listener<ResponseDtoBase>() {
        @Override
        public void onResponse(ResponseDtoBase responseDtoBase) {
            // Stores the send time, not the response time, under the key
            // addDownloadPlaybackPositionToSyncList compares against.
            SkyPreferencesModule.skyPreferences().addOrUpdateString("timeStampUpdatePlaybackPosition", formattedTime);

        }
    };

    final Response.ErrorListener playbackPositionErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Failure only logs: the stored sync time stays unchanged, so the same positions
            // qualify again on the next run.
            Log.d(this.getClass().getSimpleName(), "setting playback pos failed" );

        }
    };
}
