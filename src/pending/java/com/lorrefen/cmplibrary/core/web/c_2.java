/*
 * Function0 that calls one static method with the stored Context, chosen by t: 0 calls
 * ConsentWebView.a, 1 calls SpUtils.e, 2 calls SpUtils.a, and any other value calls SpUtils.f. The
 * result is returned unchanged.
 */
package com.lorrefen.cmplibrary.core.web;

import android.content.Context;

import com.lorrefen.cmplibrary.util.SpUtils;

import kotlin.jvm.functions.Function0;

public final class c_2 implements Function0 {
    public final int t;
    public final Context X;

    public c_2(Context context, int i) {
        this.t = i;
        this.X = context;
    }

    @Override
    public final Object invoke() {
        switch (this.t) {
            case 0:
                return ConsentWebView.a(this.X);
            case 1:
                return SpUtils.e(this.X);
            case 2:
                return SpUtils.a(this.X);
            default:
                return SpUtils.f(this.X);
        }
    }
}
