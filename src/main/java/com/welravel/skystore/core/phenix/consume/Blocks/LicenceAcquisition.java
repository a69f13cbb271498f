/*
 * Acquires a DRM license for a video through DrmAgentWrapper and ends the block according to the
 * returned DRMError. The persistent flag chooses between the persistent and the regular licensing
 * URL. The content path comes from VideoDetailUtils, which may take an override from preferences.
 * A non-success error is logged as a non-fatal exception before the block fails.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.util.VideoDetailUtils;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.lannebex.drmagent.DRMError;

import java.util.Locale;

public class LicenceAcquisition extends BaseBlock {
    private final DrmAgentWrapper drmAgent;
    private final SkyPreferences skyPreferences;
    private final VideoDetailDto videoDetail;
    private final boolean persistent;
    /**
     * Read once, at construction, from the "SETTINGS_EXTERNAL_STORAGE" preference (default false);
     * later changes to the setting do not affect this block.
     */
    private final boolean toExternalStorage;

    public LicenceAcquisition(DrmAgentWrapper drmAgent, SkyPreferences preferences,
                              VideoDetailDto videoDetail, boolean persistent) {
        this.drmAgent = drmAgent;
        this.skyPreferences = preferences;
        this.videoDetail = videoDetail;
        this.persistent = persistent;
        toExternalStorage = preferences.getBoolean("SETTINGS_EXTERNAL_STORAGE", false);
    }

    @Override
    public void run() {
        String licenseUrl = persistent ?
                videoDetail.getContent().getPersistentLicensingUrl() :
                videoDetail.getContent().getLicensingUrl();
        String path = VideoDetailUtils.getDeliveryFilePathOrOverride(videoDetail.getContent(), skyPreferences);

        // Only DRMError.SUCCESS ends in success. Any other value, for example a network failure,
        // is logged with its name and ends the block as failed.
        drmAgent.acquireLicense(path, licenseUrl, toExternalStorage, Optional.of((DrmAgentWrapper.AcquireLicenseCallback) drmError -> {
            if (drmError == DRMError.SUCCESS) {
                endOnSuccess(this);
            } else {
                FirebaseEventLogger.logNonFatal(new IllegalStateException(
                        String.format(Locale.getDefault(), "drmError: %s", drmError)));
                endOnFail(this);
            }
        }));
    }
}
