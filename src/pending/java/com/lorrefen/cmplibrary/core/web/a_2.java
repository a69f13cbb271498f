/*
 * Function1 that passes the stored ConsentWebView and its one argument to a handler chosen by t.
 * With 0 the argument is cast to ConsentLibExceptionK for ConsentWebView.f, with 1 to String for
 * ConsentWebView.e, and with any other value to String for ConsentWebView$chromeClient$1.a. An
 * argument of the wrong type throws ClassCastException.
 */
package com.lorrefen.cmplibrary.core.web;

import kotlin.jvm.functions.Function1;

import com.lorrefen.cmplibrary.exception.ConsentLibExceptionK;

public final class a_2 implements Function1 {
    public final int t;
    public final ConsentWebView X;

    public a_2(ConsentWebView consentWebView, int i) {
        this.t = i;
        this.X = consentWebView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.t) {
            case 0:
                return ConsentWebView.f(this.X, (ConsentLibExceptionK) obj);
            case 1:
                return ConsentWebView.e(this.X, (String) obj);
            default:
                return ConsentWebView$chromeClient$1.a(this.X, (String) obj);
        }
    }
}
