/*
 * Forms a tree node: each item carries an asset, a resume, links, an optional video and child
 * items of its own type, so contents can nest to any depth. Code that walks the tree recurses
 * through getContents.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerEntitlementContentsItem {
	private ServerEntitlementContentsAsset asset;
	private ServerEntitlementContentsResume resume;
	private List<HypermediaLink> links;
	/**
	 * No constructor parameter sets this, so it stays null unless reflection fills it.
	 */
	private ServerEntitlementContentsVideo video;
	/**
	 * Recursive children; a walker must stop at both a null list and an empty list at every level.
	 */
	private List<ServerEntitlementContentsItem> contents;

	public ServerEntitlementContentsItem(ServerEntitlementContentsAsset pAsset, ServerEntitlementContentsResume pResume, List<HypermediaLink> pLinks, List<ServerEntitlementContentsItem> pItems) {
		this.asset = pAsset;
		this.resume = pResume;
		this.links = pLinks;
		this.contents = pItems;
	}

	/**
	 * Only reflection can reach this constructor, which leaves all five fields null.
	 */
	private ServerEntitlementContentsItem() {}
	
	public ServerEntitlementContentsAsset getAsset() {
		return asset;
	}

	public ServerEntitlementContentsResume getResume() {
		return resume;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}

	public ServerEntitlementContentsVideo getVideo() {
		return video;
	}

	public List<ServerEntitlementContentsItem> getContents() {
		return contents;
	}
}
