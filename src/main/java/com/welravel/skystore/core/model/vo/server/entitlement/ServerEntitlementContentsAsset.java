/*
 * Describes one asset inside entitlement contents: identity strings, synopsis, duration, year,
 * number, seasonNumber, catalog section, a RatingModel list and links. Sticker fields are left for
 * reflection to fill. Objects come either from the thirteen-argument constructor or from
 * reflection through the private one.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.RatingModel;

import java.util.List;

public class ServerEntitlementContentsAsset {
	private String title;
	private String slug;
	private String id;
	private String rel;
	private String assetType;
	private String shortSynopsis;
	
	/**
	 * int fields read 0 when absent, so a duration or seasonNumber of 0 may simply mean the value
	 * was missing.
	 */
	private int duration;
	
	/**
	 * A String here but an int in ServerCatalogItem, so code that moves a year between the two
	 * must convert it.
	 */
	private String year;
	
	private int seasonNumber;

	private int number;
	
	private String catalogSection;
	
	private List<RatingModel> ratings;
	
	private List<HypermediaLink> links;
	
	/**
	 * Not constructor parameters, so both stay null on objects built through the public
	 * constructor.
	 */
	private String stickerClass;
	private String stickerTitle;

	/**
	 * number comes before seasonNumber here though the fields are declared the other way round;
	 * both are ints, so a swap compiles silently.
	 */
	public ServerEntitlementContentsAsset(String title, String slug, String id,
										  String rel, String assetType, String shortSynopsis, int duration, String year, int number,
										  int seasonNumber, String catalogSection, List<RatingModel> ratings, List<HypermediaLink> links) {
		this.title = title;
		this.slug = slug;
		this.id = id;
		this.rel = rel;
		this.assetType = assetType;
		this.shortSynopsis = shortSynopsis;
		this.duration = duration;
		this.year = year;
		this.number = number;
		this.seasonNumber = seasonNumber;
		this.catalogSection = catalogSection;
		this.ratings = ratings;
		this.links = links;
	}

	/**
	 * Only reflection can reach this constructor.
	 */
	private ServerEntitlementContentsAsset() {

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

	public String getShortSynopsis() {
		return shortSynopsis;
	}

	public List<HypermediaLink> getLinks() {
		return links;
	}

	public int getDuration() { return duration; }

	public String getYear() { return year; }

	public int getNumber() {
		return number;
	}

	public int getSeasonNumber() { return seasonNumber; }

	public String getCatalogSection() {
		return catalogSection;
	}

	public List<RatingModel> getRatings() {
		return ratings;
	}

	public String getStickerClass() {
		return stickerClass;
	}

	public String getStickerTitle() {
		return stickerTitle;
	}
}
