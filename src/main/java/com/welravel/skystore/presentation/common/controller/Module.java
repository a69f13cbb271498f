/*
 * Supplies the ServicesProxy that the no-argument PageController constructor uses.
 */
package com.welravel.skystore.presentation.common.controller;

public class Module {
    public static ServicesProxy platformProxy() {
        return new ServicesProxy();
    }
}
