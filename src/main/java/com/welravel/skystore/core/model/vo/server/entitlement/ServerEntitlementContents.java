/*
 * Groups the nested content of an entitlement: a resume part, a list of
 * ServerEntitlementContentsItem children and optional asset, video and links. The public
 * constructor sets only the first two.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerEntitlementContents {
	private ServerEntitlementContentsResume resume;
	private List<ServerEntitlementContentsItem> contents;
	
	/**
	 * asset, video and links have no constructor parameters, so they stay null unless reflection
	 * fills them.
	 */
	private ServerEntitlementContentsAsset asset;
	private ServerEntitlementContentsVideo video;
	private List<HypermediaLink> links;

	public ServerEntitlementContents(ServerEntitlementContentsResume pResume, List<ServerEntitlementContentsItem> pItems) {
		this.resume = pResume;
		this.contents = pItems;
	}

	/**
	 * Only reflection can reach this constructor, which leaves all five fields null.
	 */
	private ServerEntitlementContents() {}

	public ServerEntitlementContentsResume getResume() {
		return resume;
	}

	public ServerEntitlementContentsAsset getAsset() {
		return asset;
	}

	public ServerEntitlementContentsVideo getVideo() {
		return video;
	}

	public List<ServerEntitlementContentsItem> getContents() {
		return contents;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}
}
