/*
 * Browse menu header clicks: the login text, a menu item with its content type, and the settings
 * button.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;

public interface OnBrowseMenuHeaderEventListener {
    void onLoginTextClicked();

    void onMenuItemClicked(final ContentType contentType);

    void onSettingsButtonClicked();
}
