/*
 * Wraps one public playback position in seconds; the no-argument constructor leaves it at 0.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

public class ServerPlaybackPosition {
    public int playbackPositionInSeconds;
	
	public ServerPlaybackPosition() {
		
	}
	
	public ServerPlaybackPosition(int playbackPosition) {
		this.playbackPositionInSeconds = playbackPosition;
	}
}
