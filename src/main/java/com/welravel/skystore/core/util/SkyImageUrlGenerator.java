/*
 * Builds sized artwork URLs: a width and height become a "WxH" string, which either fills a
 * dimensions placeholder already in the URL or is added as a query parameter. The display-metrics
 * overload first picks the closest entry from a table of available sizes with getArtworkSize, then
 * sizes the URL and appends any trailing parameters. getPackshotURL takes its size from the
 * ConfigUI passed to the constructor.
 */
package com.welravel.skystore.core.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.support.arrow.optional.Optional;

public class SkyImageUrlGenerator implements ImageUrlGenerator {
    /**
     * When a URL contains this exact text, it is replaced in place and no query parameter is
     * added.
     */
    private final String DIMENSIONS_PLACEHOLDER = "{{w}}x{{h}}";
    private final ConfigUI configUI;

    private static final String DIMENSIONS_PARAM_NAME = "s";

    public SkyImageUrlGenerator(ConfigUI configUI) {
        this.configUI = configUI;
    }

    @Override
    public String addArtworkSize(String artworkUrl, int width, int height) {
        // Both null and empty URLs return null, so callers of either overload must handle null.
        if (artworkUrl == null || TextUtils.isEmpty(artworkUrl)) {
            return null;
        }

        String separator = "x";
        // For example, 320 and 180 give "320x180".
        String dimension = String.format("%s%s%s", width, separator, height);
        if (artworkUrl.contains(DIMENSIONS_PLACEHOLDER)) {
            return artworkUrl.replace(DIMENSIONS_PLACEHOLDER, dimension);
        }
        // Without the placeholder, the size goes in as the query parameter "s", so ".../a.jpg"
        // becomes ".../a.jpg?s=320x180".
        return Uri.parse(artworkUrl)
                .buildUpon()
                .appendQueryParameter(DIMENSIONS_PARAM_NAME, dimension)
                .build()
                .toString();
    }

    @Override
    public String addArtworkSize(String artworkUrl, DisplayMetrics displayMetrics, int[][] availableArtworkDimensions, boolean ignoreAspectRatio, String endUrlParams) {
        if (artworkUrl == null) {
            return null;
        }
        // displayMetrics must be non-null, and the table needs at least one row, each holding at
        // least a width and a height.
        int artworkSizeIndex = getArtworkSize(displayMetrics.widthPixels, displayMetrics.heightPixels, availableArtworkDimensions, ignoreAspectRatio);
        int artworkWidth = availableArtworkDimensions[artworkSizeIndex][0];
        int artworkHeight = availableArtworkDimensions[artworkSizeIndex][1];

        String url = addArtworkSize(artworkUrl, artworkWidth, artworkHeight);
        // endUrlParams is appended exactly as given, with no separator added.
        if (url != null && endUrlParams != null) {
            url += endUrlParams;
        }
        return url;
    }

    @Override
    public int getArtworkSize(int displayWidth, int displayHeight, int[][] availableArtworkDimensions, boolean ignoreAspectRatio) {
        int bestMatchIndex = 0;
        // Row 0 is the starting best match and is never checked for orientation, so it is returned
        // when no later row qualifies.
        int smallestDifference = Math.abs(availableArtworkDimensions[0][0] - displayWidth);

        if (!ignoreAspectRatio) {
            // Subtracting 1 makes the sign show orientation: positive for landscape, negative for
            // portrait and zero for square. The signum sum has absolute value 2 only when both
            // signs match and neither is zero. For example, a 1080x1920 screen gives -0.44, a
            // 720x1280 row gives -0.44 and matches, and a 1280x720 row does not. Because the
            // comparison is strict, a tie keeps the earlier row.
            float screenRatio = (float) displayWidth / displayHeight - 1;

            for (int i = 1; i < availableArtworkDimensions.length; i++) {
                int numberDifference = Math.abs(availableArtworkDimensions[i][0] - displayWidth);
                float listItemRatio = (float) availableArtworkDimensions[i][0] / availableArtworkDimensions[i][1] - 1;

                if (numberDifference < smallestDifference && Math.abs(Math.signum(screenRatio) + Math.signum(listItemRatio)) == 2) {
                    smallestDifference = numberDifference;
                    bestMatchIndex = i;
                }
            }
        } else {
            for (int i = 1; i < availableArtworkDimensions.length; i++) {
                int numberDifference = Math.abs(availableArtworkDimensions[i][0] - displayWidth);
                if (numberDifference < smallestDifference) {
                    smallestDifference = numberDifference;
                    bestMatchIndex = i;
                }
            }
        }

        return bestMatchIndex;
    }

    @Override
    public String getPackshotURL(Optional<HypermediaLink> link, ConfigUI.PackshotType packshotType) {
        // An absent link gives "" here, while addArtworkSize gives null for a missing URL.
        if (!link.isPresent()) {
            return "";
        }
        Size packShotSize = configUI.getPackshotSizeWithName(packshotType);
        return addArtworkSize(ConverterUtils.stripParameters(link.get().getHRef()), packShotSize.getWidth(), packShotSize.getHeight());
    }

}
