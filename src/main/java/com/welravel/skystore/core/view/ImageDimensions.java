/*
 * Holds fixed tables of image sizes, each row a width followed by a height. HeroHeightCalculator
 * reads them that way once an index has been chosen for the screen.
 */
package com.welravel.skystore.core.view;

public class ImageDimensions {

    /**
     * Mixes tall and wide rows; LANDING_SIGN_IN holds the same fourteen rows in the same order.
     */
    public static int[][] ABOUT_US = new int[][]{
            {1080, 1920},
            {720, 1280},
            {640, 1136},
            {480, 854},
            {1536, 2048},
            {768, 1024},
            {800, 1280},
            {1920, 1080},
            {1280, 720},
            {1136, 640},
            {854, 480},
            {2048, 1536},
            {1024, 768},
            {1280, 800}
    };

    public static int[][] PROMO_HORIZONTAL = new int[][]{
            {2048, 438},
            {1024, 219},
            {720, 154},
            {480, 102}
    };

    public static int[][] HERO_SMALL = new int[][]{
            {2048, 1152},
            {1024, 576},
            {720, 405},
            {640, 360},
            {480, 270}
    };

    /**
     * Its last four rows are the same as the last four rows of HERO_SMALL.
     */
    public static int[][] PDP_BG = new int[][]{
            {1366, 768},
            {1280, 720},
            {1024, 576},
            {720,  405},
            {640,  360},
            {480,  270}
    };

    public static int[][] LANDING_SIGN_IN = new int[][] {
            {1080, 1920},
            {720, 1280},
            {640, 1136},
            {480, 854},
            {1536, 2048},
            {768, 1024},
            {800, 1280},
            {1920, 1080},
            {1280, 720},
            {1136, 640},
            {854, 480},
            {2048, 1536},
            {1024, 768},
            {1280, 800}
    };
}
