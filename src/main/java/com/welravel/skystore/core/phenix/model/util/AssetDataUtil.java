/*
 * Looks up the stored DRM download for an entitlement id in the downloads repository supplied by
 * DownloadsRepositoryModule.
 */
package com.welravel.skystore.core.phenix.model.util;

import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.support.arrow.strings.Strings;

public class AssetDataUtil {
    public static DrmDownload getDrmDownloadForEntitlement(String entitlementId) {
        if (!Strings.isNullOrEmpty(entitlementId)) {
            DownloadsRepository repository = DownloadsRepositoryModule.downloadsRepository();
            if (repository != null) {
                return repository.getDownloadForId(entitlementId);
            }
        }
        // This is reached for a null or empty id, or when the module yields no repository. A
        // lookup result, including null, is returned as is above.
        return null;
    }
}
