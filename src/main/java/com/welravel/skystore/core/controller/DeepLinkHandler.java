package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.content.Intent;

/**
 * Interface for classes that consume an intent and handles deep links
 */
public interface DeepLinkHandler {

    /**
     * Makes the corresponding actions for a deep link Uri.
     * This should consume the intent as described in {@link android.content.Intent#setData}
     * @param intent The intent to handle a data Uri. Can be consumed (set data to null) if the intent has been handled so not to handle it again.
     * @return true if the uri has been handled, false otherwise.
     */
    public boolean handleDeepLink(Activity activity, Intent intent);
}
