/*
 * Play and download requests for an episode, given by asset id and episode id.
 */
package com.welravel.skystore.presentation.pdp.listeners;

public interface OnBoxSetSeasonListActionListener {

    void playEpisode(String assetId, String episodeId);

    void downloadEpisode(String assetId, String episodeId);
}
