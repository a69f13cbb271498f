/*
 * Holds a playback position in seconds, an integer progress percentage and links, and only reads
 * them back out.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerEntitlementContentsVideo {
	private int playbackPositionInSeconds;
	/**
	 * An int, unlike ServerEntitlement's float progressPercent, so a value such as 42.5 cannot be
	 * held here.
	 */
	private int progressPercent;
	private List<HypermediaLink> links;
	
	public ServerEntitlementContentsVideo(int pPlaybackPositionInSeconds, int pProgressPercent, List<HypermediaLink> pLinks) {
		this.playbackPositionInSeconds = pPlaybackPositionInSeconds;
		this.progressPercent = pProgressPercent;
		this.links = pLinks;
	}

	/**
	 * Only reflection can reach this constructor, which leaves both numbers at 0 and the links
	 * null.
	 */
	private ServerEntitlementContentsVideo() {}

	public int getPlaybackPositionInSeconds() {
		return playbackPositionInSeconds;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}
}
