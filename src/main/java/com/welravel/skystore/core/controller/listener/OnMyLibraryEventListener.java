/*
 * Library screen events: play a download, open its pdp, show a context menu anchored to a button,
 * toggle edit mode, delete, and discover more.
 */
package com.welravel.skystore.core.controller.listener;

import android.view.View;

import com.welravel.skystore.core.model.vo.client.DrmDownload;

public interface OnMyLibraryEventListener {
    void play(final DrmDownload download);
    void pdp(final DrmDownload download);
    void onContextMenuRequested(final DrmDownload download, final View anchorButton);
    void onEditModeRequested(final boolean isEditing);
    void onDeleteRequested();
    void onDiscoverMoreClicked();
}
