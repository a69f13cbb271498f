/*
 * ValueCallback that casts each received value to String and hands it to SPWebViewClient.b.
 */
package com.lorrefen.cmplibrary.core.web;

import android.webkit.ValueCallback;

public final class d_2 implements ValueCallback {
    @Override
    public final void onReceiveValue(Object obj) {
        SPWebViewClient.b((String) obj);
    }
}
