package com.welravel.skystore.player.media;

/**
 * Provides information about the display
 */
public interface DisplayInfo {

    /**
     * Color depth of the display
     *
     * @return the color depth
     */
    int getColorDepth();

    /**
     * Format of the display
     *
     * @return the screen pixel format
     */
    int getScreenPixelFormat();

}
