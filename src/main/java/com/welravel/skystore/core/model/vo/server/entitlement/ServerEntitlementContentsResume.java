/*
 * Pairs a ServerEntitlementContentsAsset with a ServerEntitlementContentsVideo and stores both
 * references as given, including null.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

public class ServerEntitlementContentsResume {
	private ServerEntitlementContentsAsset asset;
	private ServerEntitlementContentsVideo video;

	public ServerEntitlementContentsResume(ServerEntitlementContentsAsset pAsset, ServerEntitlementContentsVideo pVideo) {
		this.asset = pAsset;
		this.video = pVideo;
	}

	/**
	 * Only reflection can reach this constructor, which leaves both fields null.
	 */
	private ServerEntitlementContentsResume() {}

	public ServerEntitlementContentsAsset getAsset() {
		return asset;
	}

	public ServerEntitlementContentsVideo getVideo() {
		return video;
	}
}
