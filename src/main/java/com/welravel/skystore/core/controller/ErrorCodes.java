package com.welravel.skystore.core.controller;

/**
 * This class holds all the errors codes for network requests, not http status codes,
 * but codes to communicate the error to the user visually.
 */
public class ErrorCodes {

    /**
     * No connection errors, eg. device has no connection or we have encountered
     * IOException errors.
     */
    public static final int NO_CONNECTION = 10;

    /**
     * Network errors - Any android.VolleyError is mapped to this error
     */
    public static final int NETWORK_ERROR = 11;

    /**
     * Auth errors - Auth header is invalid
     */
    public static final int AUTH_ERROR = 12;

    /**
     * Server errors, eg. 4xx and 5xx responses. - Errors that the user can't do anything about
     */
    public static final int SERVER_ERROR = 13;

    /**
     * Specifically handles 400 bad request errors
     */
    public static final int SERVER_ERROR_400 = 14;

    /**
     * Handles web maintenance
     */
    public static final int MAINTENANCE_ERROR = 15;

    /**
     * Duplication of server error as this is not the same type of error they deserve to be differentiated
     */
    public static final int PARSE_ERROR = 16;

    /**
     * Duplication of network errors as this is not the same type of error they deserve to be differentiated
     */
    public static final int TIMEOUT_ERROR = 17;

    /**
     * Runtime error.
     */
    public static final int RUNTIME_ERROR = 18;

    /**
     * Error case when we've got an exception but don't know what it is.
     */
    public static final int UNKNOWN_ERROR = 19;

    /**
     * Server responded with an pending action response.
     */
    public static final int PENDING_ACTION = 20;

    /**
     * Server responded with an pending action T&Cs.
     */
    public static final int PENDING_ACTION_TC = 21;

    /**
     * Server responded with an pending action payment.
     */
    public static final int PENDING_ACTION_PAYMENT = 22;

    /**
     * Server responded with an pending action transact pin.
     */
    public static final int PENDING_ACTION_TRANSACT_PIN = 23;

    /**
     * Server responded with an pending action adult pin.
     */
    public static final int PENDING_ACTION_ADULT_PIN = 24;

    /**
     * Error code for when there's no endpoint defined
     */
    public static final int NO_ENDPOINT = 25;

    /**
     * Error case for the send to stb requests
     */
    public static final int STB_REQUEST_ERROR = 26;

    /**
     * Status code for invalid stb
     */
    public static final int INVALID_STB = 27;

    /**
     * Status code for invalid stb for account
     */
    public static final int INVALID_STB_FOR_ACCOUNT = 28;


    /**
     * Status code for no address found
     */
    public static final int NO_ADDRESSES_FOUND = 29;

    /**
     * Forced update
     */
    public static final int FORCE_UPDATE = 30;

    /**
     * Generic server 5xx error with JSON error body
     */
    public static final int SERVER_ERROR_500 = 31;
}
