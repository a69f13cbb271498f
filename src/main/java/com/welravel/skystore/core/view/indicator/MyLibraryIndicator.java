/*
 * Declares the contract for a library downloads view: binding to a root layout and event listener,
 * loading DrmDownload lists, toggling edit mode, reading checked ids, context menus, configuration
 * changes and error or progress display.
 */
package com.welravel.skystore.core.view.indicator;

import android.content.res.Configuration;
import android.view.View;

import com.welravel.skystore.core.controller.listener.OnMyLibraryEventListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.view.Toaster;

import java.util.List;

public interface MyLibraryIndicator {
	void setData(final List<DrmDownload> downloads, final boolean hasExpiredItems);
    void notifyDataSetChanged();
    void initialize(final View rootLayout, final OnMyLibraryEventListener myLibraryEventListener);
	boolean setEditMode(final boolean editModeOn);
	boolean isInEditMode();
	void showContextMenu(final String assetId);
	void onConfigurationChanged(final Configuration newConfig);
	List<String> getCheckedItemsIds();
	void collapseList();
	void showGeneralError(final String errorMessage, final Toaster toaster);
    void showProgress();
}
