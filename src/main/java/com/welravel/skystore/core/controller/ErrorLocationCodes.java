/*
 * Integer codes naming where an error arose, for the error manager. The values run from 50 to 77
 * with gaps, none repeats, and none falls in the 10 to 31 range of ErrorCodes.
 */
package com.welravel.skystore.core.controller;

/**
 * Contains the error location for error manager
 */
public class ErrorLocationCodes {

    public static final int BROWSE_ACTIVITY = 50;

    public static final int MYLIBRARY_FRAGMENT = 53;

    public static final int PDP_FRAGMENT = 55;

    public static final int PIN_MANAGEMENT_FRAGMENT = 59;

    public static final int BROWSE_MENU_FRAGMENT = 61;

    public static final int SEARCH_FRAGMENT = 62;

    public static final int ADDRESS_POSTCODE_FRAGMENT = 65;

    public static final int ADDRESS_MANUAL_FRAGMENT = 66;

    public static final int TRANSACT_CONFIRMATION_FRAGMENT = 69;

    public static final int SEND_TO_STB_ACTIVITY = 72;
    public static final int EMAIL_US_FRAGMENT = 73;
    public static final int COMPATIBLE_DEVICES_FRAGMENT = 74;

    public static final int BOX_SET_MOVIE_DETAILS_FRAGMENT = 77;

}
