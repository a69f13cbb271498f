/*
 * Episode play, download and options callbacks by list position, added to the franchise view
 * events it extends.
 */
package com.welravel.skystore.presentation.pdp.listeners;

import android.view.View;

import com.welravel.skystore.core.controller.listener.OnFranchiseViewEventListener;

public interface OnBoxSetSeasonDetailsActionListener extends OnFranchiseViewEventListener {
    void onEpisodePlayClicked(int position);
    void onEpisodeDownloadClicked(int position);
    void onEpisodeOptionsClicked(View anchor, int position);
}
