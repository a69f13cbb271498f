/*
 * Callbacks from a box set movie list that add play, download, more, selection and trailer events
 * to the franchise view events it extends.
 */
package com.welravel.skystore.presentation.pdp.listeners;

import android.view.View;

import com.welravel.skystore.core.controller.listener.OnFranchiseViewEventListener;
import com.welravel.skystore.models.catalog.AssetDetailModel;

public interface OnBoxSetMovieListActionListener extends OnFranchiseViewEventListener {
    void onPlayClicked(int position);
    void onDownloadClicked(int position);

    void onMoreClicked(View anchor, int position);

    /**
     * Unlike the others, this one gets a trailer id, a request id and the asset model, not a list
     * position.
     */
    void onTrailerClicked(String trailerId, int requestId, AssetDetailModel assetModel);

    void onBoxSetMovieSelected(int position);
}
