/*
 * Lists how an error reaches the user: toast, popup, or not at all.
 */
package com.welravel.skystore.core.controller;

public enum ErrorMessageType {
    Toast, Popup, None
}
