/*
 * Declares a deprecated callback contract with two methods that take a flag and a ContentType, and
 * one method that takes no arguments.
 */
package com.welravel.skystore.core.view.indicator;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;

@Deprecated
@SuppressWarnings("UnusedParameters")
public interface BrowseMenuListener {
    void selectMenuItem(boolean hasBeenSelected, final ContentType type);
    void selectLeftSideMenuWithoutAnimation(boolean forceSelected, final ContentType type);
    void selectSettings();
}
