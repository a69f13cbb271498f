/*
 * Sizes a hero image from a table of width-height rows. ImageUrlGenerator.getArtworkSize picks a
 * row index for the current screen, and in portrait that row is scaled to the full screen width.
 */
package com.welravel.skystore.core.view;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.welravel.skystore.core.util.ImageUrlGenerator;

public class HeroHeightCalculator implements ImageHeightCalculator {
    private final Resources resources;
    private ImageUrlGenerator imageUrlGenerator;

    public HeroHeightCalculator(final Resources resources, final ImageUrlGenerator imageUrlGenerator) {
        this.resources = resources;
        this.imageUrlGenerator = imageUrlGenerator;
    }

    @Override
    public int getHeight(int[][] imageDimensions) {
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getImageHeight(imageDimensions);
        } else {
            // Landscape ignores the table: a 1080 px tall display gives 1080 / 2.2 = 490.9,
            // truncated to 490.
            return (int) (resources.getDisplayMetrics().heightPixels / 2.2F);
        }
    }

    @Override
    public int[] getImageDimensions(int[][] imageDimensions) {
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        int screenWidth = resources.getDisplayMetrics().widthPixels;

        int index = imageUrlGenerator.getArtworkSize(screenWidth, screenHeight, imageDimensions, true);
        // Returns a new two-element array, so changing it leaves the table untouched.
        return new int[]{imageDimensions[index][0], imageDimensions[index][1]};
    }

    @Override
    public int getImageHeight(int[][] imageDimensions) {
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        int screenWidth = resources.getDisplayMetrics().widthPixels;

        int index = imageUrlGenerator.getArtworkSize(screenWidth, screenHeight, imageDimensions, true);
        // Float division keeps precision: for a 1080 px wide screen and the row {2048, 1152}, 1080
        // / 2048 × 1152 = 607.5, truncated to 607.
        return  (int) (((float) screenWidth / imageDimensions[index][0]) * imageDimensions[index][1]);
    }
}
