/*
 * Contract with one method for a view to register a login receiver.
 */
package com.welravel.skystore.core.controller.view;

public interface BrowseView {
    void registerLoginReceiver();
}
