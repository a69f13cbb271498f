package com.welravel.skystore.core.util;

import android.util.DisplayMetrics;

import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * Turns the server's artwork url templates into urls for a size.
 */
public interface ImageUrlGenerator {

    String addArtworkSize(String artworkUrl, int width, int height);

    String addArtworkSize(String artworkUrl, DisplayMetrics displayMetrics, int[][] availableArtworkDimensions, boolean ignoreAspectRatio, String endUrlParams);

    /** The index of the available dimension that best fits the display. */
    int getArtworkSize(int displayWidth, int displayHeight, int[][] availableArtworkDimensions, boolean ignoreAspectRatio);

    String getPackshotURL(Optional<HypermediaLink> link, ConfigUI.PackshotType packshotType);
}
