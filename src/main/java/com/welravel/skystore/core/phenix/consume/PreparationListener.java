/*
 * Receives the outcome of playback preparation. Separate callbacks carry the collected data for a
 * download, a local playback or a cast playback, while the rest report failure, user interruption
 * or a request to show the loading view.
 */
package com.welravel.skystore.core.phenix.consume;

import com.welravel.skystore.core.model.vo.client.VideoOptionsVO;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;

public interface PreparationListener {

    void onDownloadPreparationCompleted(
        AssetPlayable assetPlayable,
        String userId,
        VideoOptionsVO videoOptions,
        VideoDetailModel videoDetailModel,
        String mediaLink,
        String badge,
        AssetDetailModel assetDetailData,
        AssetDetailModel boxsetData,
        Entitlement entitlement,
        boolean hasPlayableUrl
    );

    /**
     * Takes every value the player needs in one call, so adding a playback input means changing
     * this signature and every implementer.
     */
    void onPlaybackPreparationCompleted(
        AssetPlayable assetPlayable,
        Entitlement entitlement,
        boolean downloaded,
        String secureUri,
        String userId,
        int startPosition,
        String licenseUri,
        String certificateUri,
        String customEndpointResolver,
        String extensionKey,
        boolean isTrickPlay,
        PlayNext playNext,
        boolean streamName,
        int authorisationType,
        String audioTrackSelected,
        String subtitleSelected,
        VideoDetailModel videoDetailModel,
        int maxBitrate
    );

    /**
     * Cast playback needs only the asset, its entitlement and the video details.
     */
    void onPlaybackCastingPreparationCompleted(
        AssetPlayable playableAsset,
        Entitlement entitlement,
        VideoDetailModel videoDetailModel
    );

    void onPreparationFail(String appId, boolean finish);

    void onUserInterrupted();

    void showVideoLoadingView();
}
