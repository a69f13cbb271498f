/*
 * Carries one entitlement: permission flags, playback progress, licence count, applied duration,
 * date strings, offer id and OfferModel, asset id, ServerPlaybackRules, links and nested
 * ServerEntitlementContents. The twenty-argument constructor stores each argument by reference.
 * The private no-argument constructor lets a reflection-based mapper fill the fields instead. The
 * play and download flags are read through canPlay() and canDownload(), not bean-style getters.
 */
package com.welravel.skystore.core.model.vo.server.entitlement;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.OfferModel;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Deprecated
public class ServerEntitlement 
{
	private boolean canSendToStb;
	
	/**
	 * Jackson's default detection would miss this private field, because canPlay() is not a
	 * bean-style getter; the annotation binds it explicitly.
	 */
	@JsonProperty("canPlay")
	private boolean canPlay;
	
	/**
	 * Explicit binding is needed for the same reason as canPlay: canDownload() is not a bean-style
	 * getter.
	 */
	@JsonProperty("canDownload")
	private boolean canDownload;
	
	/**
	 * A float here, while ServerEntitlementContentsVideo stores an int, so a value like 42.5 keeps
	 * its fraction only at this level.
	 */
	private float progressPercent;
	/**
	 * Primitive fields read 0, and booleans false, when the JSON omits them, so a stored 0 cannot
	 * be told apart from a missing value.
	 */
	private int playbackPositionInSeconds;
	private int totalLicences;
	
	/**
	 * Pins the JSON name appliedDurationHours to this field, as a whole number of hours.
	 */
	@JsonProperty("appliedDurationHours")
	private int appliedDurationHours;
	
	private String rel;
	private String id;
	private String type;
	/**
	 * All date values are kept as raw strings; nothing here parses or validates their format.
	 */
	private String purchaseDate;
	private String licenseExpires;
	private String licenseIssue;
	private String expireOnStoreDate;
	/**
	 * offerId and offer are set independently, and nothing here checks that they describe the same
	 * offer.
	 */
	private String offerId;
	private String assetId;
	private ServerPlaybackRules playbackRules;
	private List<HypermediaLink> links;
	private ServerEntitlementContents content;
	private OfferModel offer;
	
	/**
	 * Parameter order differs from field order and mixes many strings and booleans, so positional
	 * mistakes compile; swapping canPlay and canSendToStb, for instance, goes unnoticed.
	 */
	public ServerEntitlement(String id, String type, int appliedDurationHours, int totalLicences, String offerId, String expireOnStoreDate, String licenseIssue, String licenseExpires, String purchaseDate, int playbackPositionInSeconds, float progressPercent, String rel, boolean canPlay, String assetId, ServerPlaybackRules playbackRules, boolean canSendToStb, List<HypermediaLink> links, ServerEntitlementContents content, boolean canDownload, OfferModel offer) {
		this.id = id;
		this.type = type;
		this.appliedDurationHours = appliedDurationHours;
		this.totalLicences = totalLicences;
		this.offerId = offerId;
		this.offer = offer;
		this.expireOnStoreDate = expireOnStoreDate;
		this.licenseIssue = licenseIssue;
		this.licenseExpires = licenseExpires;
		this.purchaseDate = purchaseDate;
		this.playbackPositionInSeconds = playbackPositionInSeconds;
		this.progressPercent = progressPercent;
		this.rel = rel;
		this.canPlay = canPlay;
		this.assetId = assetId;
		this.playbackRules = playbackRules;
		this.canSendToStb = canSendToStb;
		this.links = links;
		this.content = content;
		this.canDownload = canDownload;
	}
	
	/**
	 * Only reflection can reach this constructor, and every field keeps its default value.
	 */
	private ServerEntitlement()
	{
		
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public ServerPlaybackRules getPlaybackRules()
	{
		return this.playbackRules;
	}
	
	public List<HypermediaLink> getLinks()
	{
		return this.links;
	}
	
	public String getType()
	{
		return type;
	}
	
	public int getAppliedDurationHours()
	{
		return appliedDurationHours;
	}
	
	public int getTotalLicences()
	{
		return totalLicences;
	}
	
	public String getOfferId()
	{
		return offerId;
	}
	
	public OfferModel getOffer()
	{
		return offer;
	}

	public String getExpireOnStoreDate()
	{
		return expireOnStoreDate;
	}
	
	public String getLicenseIssue() {
		return licenseIssue;
	}
	
	public String getLicenseExpires()
	{
		return licenseExpires;
	}
	
	public String getPurchaseDate()
	{
		return purchaseDate;
	}
	
	public int getPlaybackPositionInSeconds()
	{
		return playbackPositionInSeconds;
	}
	
	public float getProgressPercent()
	{
		return progressPercent;
	}
	
	public String getRel()
	{
		return rel;
	}
	
	public boolean canPlay() {
		return this.canPlay;
	}
	
	public boolean canDownload() {
		return this.canDownload;
	}
	
	public String getAssetId() {
		return assetId;
	}
	
	/**
	 * The bean-style name lets Jackson reach canSendToStb through this getter, which is why this
	 * field needs no annotation.
	 */
	public boolean isCanSendToStb() {
		return canSendToStb;
	}
	
	public ServerEntitlementContents getContent(){
		return content;
	}
}
