/*
 * Holds one entry of a franchise's included list: title, slug, id, link relation, asset type,
 * catalog section and hypermedia links, with getters only.
 */
package com.welravel.skystore.core.model.vo.server.catalog;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerFranchiseItem {
	private String title;
	private String slug;
	private String id;
	private String rel;
	private String assetType;
	private String catalogSection;
	private List<HypermediaLink> links;
	
	/**
	 * Only reflection can reach this constructor, and it leaves every field null.
	 */
	private ServerFranchiseItem()
	{
		
	}
	
	/**
	 * Six consecutive String parameters mean a swapped pair compiles silently; keep the order
	 * title, slug, id, rel, assetType, catalogSection.
	 */
	public ServerFranchiseItem(String title, String slug, String id, String rel, String assetType, String catalogSection, List<HypermediaLink> links)
	{
		this.title = title;
		this.slug = slug;
		this.id = id;
		this.rel = rel;
		this.assetType = assetType;
		this.catalogSection = catalogSection;
		this.links = links;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}

	public String getId() {
		return id;
	}

	public String getRel() {
		return rel;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getCatalogSection() {
		return catalogSection;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}
}
