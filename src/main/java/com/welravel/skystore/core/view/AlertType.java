/*
 * Enumerates two alert kinds, INFO and ERROR, with no attached data.
 */
package com.welravel.skystore.core.view;

public enum AlertType {
    INFO,
    ERROR
}
