/*
 * Reports whether content loaded or failed; NO_OP ignores both outcomes.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnContentLoadListener {
    OnContentLoadListener NO_OP = new OnContentLoadListener() {
        @Override public void onContentLoaded() { /*no-op*/ }
        @Override public void onContentFailed() { /*no-op*/ }
    };

    void onContentLoaded();

    void onContentFailed();
}
