/*
 * Contract for tracking playback position during a session. start takes the player wrapper, a
 * listener, the playback URL, content and profile ids, a token and an online flag, and stop ends
 * tracking. Separate methods read and set the position, including positions from Chromecast
 * playback.
 */
package com.welravel.skystore.core.controller;

import com.welravel.skystore.core.controller.listener.PlaybackPositionUpdaterListener;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.media.NexPlayerWrapper;

public interface PlaybackPositionUpdater {
	void start(NexPlayerWrapper nexPlayerWrapper, PlaybackPositionUpdaterListener listener, String playbackUrl, String contentId,
	           String deliveryProviderToken, String profileId, boolean online, String episodeCount);
	void stop(boolean closing);
	void setCurrentPos(boolean online);
	void setChromecastCurrentPosition(boolean isChromecastPlaying, long playerPosition, long duration);
	int getCurrentPos();
	void startChromecastUpdater(final String currentPosition, VideoDetailModel videoDetailModel);
}
