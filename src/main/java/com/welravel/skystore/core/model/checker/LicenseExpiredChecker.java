/*
 * Decides whether offline DRM licences are close to expiring, for one download or for any stored
 * download. Both checks ask the DRM agent for the cached rights of a download's delivery endpoint.
 * They consider only rights of type VALID that have an end date. That end date is moved back by
 * the configured renew-before-ending number of days, and the check reports true once this
 * threshold lies before the current time. A URI syntax error is logged and counts as not near
 * expiration.
 */
package com.welravel.skystore.core.model.checker;

import android.content.Context;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.player.module.DrmAgentWrapperModule;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;
import com.lannebex.drmagent.DRMRights;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class LicenseExpiredChecker implements ExpiredChecker {

    private static final String TAG = LicenseExpiredChecker.class.getName();

    @Override
    public boolean isAnyLicenseNearExpiration(Context context) {
        // With no stored downloads the loop is skipped and the result is false.
        Collection<DrmDownload> downloads = DownloadsRepositoryModule.downloadsRepository().getAllDownloads().values();
        // The time is read once, so every download is compared with the same instant.
        Date currentDate = new Date(getSystemTime());

        for (DrmDownload download : downloads) {
            try {
                Optional<DRMRights> drmRightsOptional = DrmAgentWrapperModule.drmAgentWrapper().syncGetLicenseCachedRights(download.getDeliveryEndpoint(), download.isOnExternalStorage());
                if (drmRightsOptional.isPresent() && DRMRights.DRMRightsType.VALID.equals(drmRightsOptional.get().getDRMRightsType())){
                    Date licenseDate = drmRightsOptional.get().getEndDate();
                    if (licenseDate != null) {
                        Calendar threshold = Calendar.getInstance();
                        threshold.setTime(licenseDate);
                        // The cast applies before the negation, so the configured value is
                        // truncated to whole days and then subtracted. For example, an end date of
                        // the 10th with 3 days gives a threshold of the 7th, and a current date of
                        // the 8th returns true.
                        threshold.add(Calendar.DAY_OF_MONTH, (int) EnvironmentHelper.getRenewLicenseBeforeEnding(context) * -1);

                        if (threshold.getTime().before(currentDate)) {
                            // Returns at the first download past its threshold, so later downloads
                            // are not queried.
                            return true;
                        }
                    }
                }
            } catch (URISyntaxException e) {
                Log.w(TAG, String.format("URISyntaxException - %s %s", e.getInput(), e.getReason()));
            }
        }
        return false;
    }

    /**
     * Applies the same threshold rule to a single download.
     */
    @Override
    public boolean isNearExpiration(DrmDownload drmDownload, Context context) {
        try {
            Optional<DRMRights> drmRightsOptional = DrmAgentWrapperModule.drmAgentWrapper().syncGetLicenseCachedRights(drmDownload.getDeliveryEndpoint(), drmDownload.isOnExternalStorage());
            Date currentDate = new Date(getSystemTime());

            if (drmRightsOptional.isPresent() && DRMRights.DRMRightsType.VALID.equals(drmRightsOptional.get().getDRMRightsType())){
                Date licenseDate = drmRightsOptional.get().getEndDate();
                if (licenseDate != null) {
                    Calendar threshold = Calendar.getInstance();
                    threshold.setTime(licenseDate);
                    threshold.add(Calendar.DAY_OF_MONTH, (int) EnvironmentHelper.getRenewLicenseBeforeEnding(context) * -1);

                    if (threshold.getTime().before(currentDate)) {
                        return true;
                    }
                }
            }
        } catch (URISyntaxException e) {
            Log.w(TAG, String.format("URISyntaxException - %s %s", e.getInput(), e.getReason()));
        }
        return false;
    }

    /**
     * Time source in milliseconds since the epoch, used by both checks; a subclass can override it
     * to supply a fixed clock.
     */
    protected long getSystemTime() {
        return System.currentTimeMillis();
    }
}
