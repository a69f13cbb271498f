/*
 * Describes a grouping asset with the same identity and classification strings as its members. It
 * adds a list of included ServerFranchiseItem entries and its own hypermedia links. Objects come
 * either from reflection through the private constructor or from the positional public
 * constructor.
 */
package com.welravel.skystore.core.model.vo.server.catalog;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

@Deprecated
public class ServerFranchiseAsset {
	private String title;
	private String slug;
	private String id;
	private String rel;
	private String assetType;
	private String catalogSection;
	/**
	 * Each included item repeats the identity, classification and links fields but holds no nested
	 * list, so the structure is exactly two levels deep.
	 */
	private List<ServerFranchiseItem> includedAssets;
	private List<HypermediaLink> links;
	
	private ServerFranchiseAsset()
	{
		
	}
	
	/**
	 * Starts with title, then slug, then id, unlike ServerCatalogItem, which starts with id. All
	 * three are strings, so mixing up the order still compiles.
	 */
	public ServerFranchiseAsset(String title, String slug, String id, String rel, String assetType, String catalogSection, List<ServerFranchiseItem> includedAssets, List<HypermediaLink> links)
	{
		this.title = title;
		this.slug = slug;
		this.id = id;
		this.rel = rel;
		this.assetType = assetType;
		this.catalogSection = catalogSection;
		this.includedAssets = includedAssets;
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

	public List<ServerFranchiseItem> getIncludedAssets() {
		return includedAssets;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}
}
