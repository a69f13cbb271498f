/*
 * Detail of one catalog asset as bound by Jackson, with hypermedia links inherited from ModelBase.
 * Getters shield callers from missing data: null strings become "", null lists become empty lists,
 * and optional values, string-coded enums and rel-typed links come back as Optional. Included
 * assets and the assets this one is included in are nested AssetDetailModel lists, so both JSON
 * and parceling recurse through them. writeToParcel and the Parcel constructor move the ModelBase
 * state first and then every field in one fixed order, and the two must be kept in step.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.video.VideoItemModel;
import com.welravel.skystore.models.user.video.VideoOptionsModel;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AssetDetailModel extends ModelBase implements Parcelable {
	@JsonProperty
	private String lastUpdateDate;
	protected String title;
	private String slug;
	private int year;
	/**
	 * Kept as raw text; getAssetType turns it into an AssetType on each call.
	 */
	@JsonProperty
	protected String assetType;
	/**
	 * Raw text, converted on each call by getCatalogSection.
	 */
	@JsonProperty
	private String catalogSection;
	private String availableInCatalogSince;
	protected String stickerTitle;
	protected String stickerClass;
	private String shortSynopsis;
	private String mediumSynopsis;
	private int duration;
	@JsonProperty
	private String mediumPriceNarrative;
	private List<OfferModel> offers;
	private int number;
	private int seasonNumber;
	/**
	 * Nested assets of the same type; hasIncludedAssets treats null and empty alike.
	 */
	private List<AssetDetailModel> includedAssets;
	private List<AssetDetailModel> includedIn;
	private String synopsis;
	private String guidanceText;
	private List<PersonModel> actors;
	private List<PersonModel> directors;
	private List<RatingModel> ratings;
	private List<Country> countries;
	private List<GenreModel> genres;
	/**
	 * May be null; getTrailers wraps it, and hasTrailers also checks for videos.
	 */
	private VideoOptionsModel trailers;
	@JsonProperty
	private String shortPriceNarrative;
	@JsonProperty
	private String priceNarrative;

	public String getSynopsis() {
		return SanitizationUtils.sanitizeString(synopsis);
	}

	public String getGuidanceText() {
		return SanitizationUtils.sanitizeString(guidanceText);
	}

	public List<PersonModel> getActors() {
		return SanitizationUtils.sanitizeList(actors);
	}

	public List<PersonModel> getDirectors() {
		return SanitizationUtils.sanitizeList(directors);
	}

	public List<Country> getCountries() {
		return SanitizationUtils.sanitizeList(countries);
	}

	public List<GenreModel> getGenres() {
		return SanitizationUtils.sanitizeList(genres);
	}

	public Optional<VideoOptionsModel> getTrailers() {
		return Optional.fromNullable(trailers);
	}

	/**
	 * Searches getLinks() for the link whose rel is Entitlement, using
	 * HypermediaLink.findWithRelType. The other link getters differ only in the RelType they ask
	 * for.
	 */
	public Optional<HypermediaLink> getEntitlementLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.Entitlement);
	}

	@JsonIgnore
	public Optional<HypermediaLink> getFavoriteLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.favorite);
	}

	@JsonIgnore
	public Optional<HypermediaLink> getAssetLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.Asset);
	}

	public Optional<HypermediaLink> getUserOptionsLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.UserOptions);
	}

	public Optional<HypermediaLink> getBackgroundImageLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.BackgroundImage);
	}

	@JsonIgnore
	public Optional<String> getLastUpdateDate() {
		return Optional.fromNullable(lastUpdateDate);
	}

	public String getTitle() {
		return SanitizationUtils.sanitizeString(title);
	}

	public String getSlug() {
		return SanitizationUtils.sanitizeString(slug);
	}

	public int getYear() {
		return year;
	}

	/**
	 * Uses AssetType.valueOf on the raw text, so only an exact, case-sensitive constant name
	 * works. "Episode" gives Episode, while "episode" throws IllegalArgumentException and null
	 * throws NullPointerException; both print a stack trace and yield absent. Unlike
	 * AssetType.fromString, there is no Unknown fallback here.
	 */
	@JsonIgnore
	public Optional<AssetType> getAssetType() {
		Optional<AssetType> optionalAssetType;
		try {
			optionalAssetType = Optional.of(AssetType.valueOf(assetType));
		} catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
			optionalAssetType = Optional.absent();
		}
		return optionalAssetType;
	}

	/**
	 * Same scheme as getAssetType: "Movies" gives Movies, but "movies" (the form
	 * CatalogSectionType.toJsonValue writes) or null gives absent after printing a stack trace.
	 */
	@JsonIgnore
	public Optional<CatalogSectionType> getCatalogSection() {
		Optional<CatalogSectionType> optionalCatalogSection;
		try {
			optionalCatalogSection = Optional.of(CatalogSectionType.valueOf(catalogSection));
		} catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
			optionalCatalogSection = Optional.absent();
		}
		return optionalCatalogSection;
	}

	public String getAvailableInCatalogSince() {
		return SanitizationUtils.sanitizeString(availableInCatalogSince);
	}

	public String getStickerTitle() {
		return SanitizationUtils.sanitizeString(stickerTitle);
	}

	/**
	 * Unlike the other string getters, this returns the field as is, so it can be null.
	 */
	public String getStickerClass() {
		return stickerClass;
	}

	/**
	 * Text for which Strings.isNullOrEmpty holds comes back absent; anything else is wrapped as
	 * stored. The medium and full narratives below follow the same rule.
	 */
	@JsonIgnore
	public Optional<String> getShortPriceNarrative() {
		return Optional.fromNullable(Strings.isNullOrEmpty(shortPriceNarrative) ?
				null :
					shortPriceNarrative);
	}

	@JsonIgnore
	public Optional<String> getMediumPriceNarrative() {
		return Optional.fromNullable(Strings.isNullOrEmpty(mediumPriceNarrative) ?	null :	mediumPriceNarrative);
	}

	@JsonIgnore
	public Optional<String> getPriceNarrative() {
		return Optional.fromNullable(Strings.isNullOrEmpty(priceNarrative) ? null : priceNarrative);
	}

	/**
	 * Has no field of its own: it returns the same value as getPriceNarrative.
	 */
	@JsonIgnore
	public Optional<String> getLongPriceNarrative() {
		return getPriceNarrative();
	}

	public List<RatingModel> getRatings() {
		return SanitizationUtils.sanitizeList(ratings);
	}

	public String getShortSynopsis() {
		return SanitizationUtils.sanitizeString(shortSynopsis);
	}

	public String getMediumSynopsis() {
		return SanitizationUtils.sanitizeString(mediumSynopsis);
	}

	public int getDuration() {
		return duration;
	}

	@JsonIgnore
	public Optional<HypermediaLink> getSelfLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.Self);
	}

	@JsonIgnore
	public Optional<HypermediaLink> getImageLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.Image);
	}

	@JsonIgnore
	public Optional<HypermediaLink> getTrailerLink() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.Trailer);
	}

	public List<OfferModel> getOffers() {
		return SanitizationUtils.sanitizeList(offers);
	}

	public int getNumber() {
		return number;
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}

	public List<AssetDetailModel> getIncludedAssets() {
		return SanitizationUtils.sanitizeList(includedAssets);
	}

	/**
	 * Goes through getIncludedAssets, so a null list counts as no included assets.
	 */
	@JsonIgnore
	public boolean hasIncludedAssets() {
		return !getIncludedAssets().isEmpty();
	}

	public List<AssetDetailModel> getIncludedIn() {
		return SanitizationUtils.sanitizeList(includedIn);
	}

	/* Parcelable related Code */
	protected AssetDetailModel() {
		// no-args
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the ModelBase state via super(in), then each field in exactly the order writeToParcel
	 * writes them; a field added to one method and not the other shifts every later read. The two
	 * nested asset lists reuse this class's CREATOR, recursing into each child.
	 */
	protected AssetDetailModel(Parcel in) {
		super(in);
		this.lastUpdateDate = in.readString();
		this.title = in.readString();
		this.slug = in.readString();
		this.year = in.readInt();
		this.assetType = in.readString();
		this.catalogSection = in.readString();
		this.availableInCatalogSince = in.readString();
		this.stickerTitle = in.readString();
		this.stickerClass = in.readString();
		this.shortSynopsis = in.readString();
		this.mediumSynopsis = in.readString();
		this.duration = in.readInt();
		this.offers = in.createTypedArrayList(OfferModel.CREATOR);
		this.number = in.readInt();
		this.seasonNumber = in.readInt();
		this.includedAssets = in.createTypedArrayList(CREATOR);
		this.includedIn = in.createTypedArrayList(CREATOR);
		this.synopsis = in.readString();
		this.guidanceText = in.readString();
		this.actors = in.createTypedArrayList(PersonModel.CREATOR);
		this.directors = in.createTypedArrayList(PersonModel.CREATOR);
		this.ratings = in.createTypedArrayList(RatingModel.CREATOR);
		this.countries = in.createTypedArrayList(Country.CREATOR);
		this.genres = in.createTypedArrayList(GenreModel.CREATOR);
		// Reads trailers with VideoOptionsModel's class loader so the parcel can rebuild that
		// type.
		this.trailers = in.readParcelable(VideoOptionsModel.class.getClassLoader());
		this.shortPriceNarrative = in.readString();
		this.mediumPriceNarrative = in.readString();
		this.priceNarrative = in.readString();
	}

	/**
	 * super.writeToParcel first writes the ModelBase part, matching super(in) in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.lastUpdateDate);
		dest.writeString(this.title);
		dest.writeString(this.slug);
		dest.writeInt(this.year);
		dest.writeString(this.assetType);
		dest.writeString(this.catalogSection);
		dest.writeString(this.availableInCatalogSince);
		dest.writeString(this.stickerTitle);
		dest.writeString(this.stickerClass);
		dest.writeString(this.shortSynopsis);
		dest.writeString(this.mediumSynopsis);
		dest.writeInt(this.duration);
		// A null list is written as a null marker and read back as null, so the getters'
		// sanitizing still applies after parceling.
		dest.writeTypedList(this.offers);
		dest.writeInt(this.number);
		dest.writeInt(this.seasonNumber);
		dest.writeTypedList(this.includedAssets);
		dest.writeTypedList(this.includedIn);
		dest.writeString(this.synopsis);
		dest.writeString(this.guidanceText);
		dest.writeTypedList(this.actors);
		dest.writeTypedList(this.directors);
		dest.writeTypedList(this.ratings);
		dest.writeTypedList(this.countries);
		dest.writeTypedList(this.genres);
		dest.writeParcelable(this.trailers, flags);
		dest.writeString(this.shortPriceNarrative);
		dest.writeString(this.mediumPriceNarrative);
		dest.writeString(this.priceNarrative);
	}

	public static final Creator<AssetDetailModel> CREATOR = new Creator<AssetDetailModel>() {
		public AssetDetailModel createFromParcel(Parcel source) {
			return new AssetDetailModel(source);
		}

		public AssetDetailModel[] newArray(int size) {
			return new AssetDetailModel[size];
		}
	};

	/**
	 * True only when trailers are present and their video list is non-null and non-empty; trailers
	 * with an empty list give false.
	 */
	@JsonIgnore
	public boolean hasTrailers() {
		Optional<VideoOptionsModel> optionalVideoOptionsModel = this.getTrailers();
		if(optionalVideoOptionsModel.isPresent()) {
			VideoOptionsModel videoOptionsModel = optionalVideoOptionsModel.get();
			if(videoOptionsModel != null) {
				List<VideoItemModel> videos = videoOptionsModel.getVideos();
				if(videos != null && videos.size() > 0)
					return true;
			}
		}
		return false;
	}
}
