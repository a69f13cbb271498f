/*
 * Carries one catalog entry: id, title, slug, year, synopsis, release date, link relation, asset
 * type, catalog section, type and hypermedia links, each exposed by a getter. The private
 * no-argument constructor lets a reflection-based mapper create the object and fill every field.
 * The public constructor serves code that builds an entry directly.
 */
package com.welravel.skystore.core.model.vo.server.catalog;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerCatalogItem {

	private String id;
	private String title;
	private String slug;
	/**
	 * A primitive, so an absent year reads as 0, not null.
	 */
	private int year;
	private String shortSynopsis;
	private String dvdReleaseDate;
	private String rel;
	private String assetType;
	private String catalogSection;
	/**
	 * Neither sticker field is a constructor parameter, so an object built with the public
	 * constructor always returns null for both.
	 */
	private String stickerClass;
	private String stickerTitle;
	private List<HypermediaLink> links;
	private String type;
	
	private ServerCatalogItem() {
		
	}
	
	/**
	 * Stores the links list by reference, so later changes the caller makes to it show through
	 * getLinks.
	 */
	public ServerCatalogItem(String id, String title, String slug, int year, String shortSynopsis, String dvdReleaseDate, String rel, String assetType, String catalogSection, List<HypermediaLink> links, String type) {
		this.id = id;
		this.title = title;
		this.slug = slug;
		this.year = year;
		this.shortSynopsis = shortSynopsis;
		this.dvdReleaseDate = dvdReleaseDate;
		this.rel = rel;
		this.assetType = assetType;
		this.catalogSection = catalogSection;
		this.links = links;
		this.type = type;
	}
		
	public String getSlug() {
		return slug;
	}

	public int getYear() {
		return year;
	}

	public String getDvdReleaseDate() {
		return dvdReleaseDate;
	}

	public String getRel() {
		return rel;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getShortSynopsis() {
		return shortSynopsis;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getCatalogSection() {
		return catalogSection;
	}

	public String getType() {
		return type;
	}

	public String getStickerClass() {
		return stickerClass;
	}

	public String getStickerTitle() {
		return stickerTitle;
	}
}
