/*
 * Maps a table of width-height rows to display heights and a chosen row.
 */
package com.welravel.skystore.core.view;

public interface ImageHeightCalculator {
    int getHeight(int[][] imageDimensions);
    int getImageHeight(int[][] imageDimensions);
    int[] getImageDimensions(int[][] imageDimensions);
}
