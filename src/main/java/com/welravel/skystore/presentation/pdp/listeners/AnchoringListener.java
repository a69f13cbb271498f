/*
 * Callback that passes the toolbar height once a page body has loaded.
 */
package com.welravel.skystore.presentation.pdp.listeners;

public interface AnchoringListener {

    void onBodyLoaded(int toolbarHeight);
}
