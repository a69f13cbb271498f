package com.welravel.skystore.core.util;

import android.text.TextUtils;

import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.preferences.SkyPreferences;

public class VideoDetailUtils {

    /**
     * Returns the $.deliveryPath value.
     * But if debugging, we may need to override this based on what the user set in Debug settings.
     *
     * @param videoDetail The video data
     * @param preferences The user preferences
     * @return The delivery path either from $.deliveryPath or from the "deliveryFilenameOverride" preference
     */
    public static String getDeliveryFilePathOrOverride(VideoDetailModel videoDetail, SkyPreferences preferences) {
        // The override always takes precedence over the model's path when it is set.
        return getDeliveryFilePathOrOverride(videoDetail.getDeliveryFilePath(), preferences);
    }

    /**
     * Returns the "deliveryFilenameOverride" preference if set, otherwise the given delivery file path
     *
     * @param deliveryFilePath The delivery file path to fall back to
     * @param preferences      The user preferences
     * @return The override or the given delivery file path
     */
    public static String getDeliveryFilePathOrOverride(String deliveryFilePath, SkyPreferences preferences) {
        String override = preferences.getString("deliveryFilenameOverride", null);
        // An empty override counts as unset. The fallback path is returned as given, even if null.
        return !TextUtils.isEmpty(override) ? override : deliveryFilePath;
    }
}
