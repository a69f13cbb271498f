/*
 * Holds one search hit as a plain value object: identifiers, display texts, year, duration,
 * ratings, hypermedia links and sticker data. Each getter returns its field as stored, except
 * getLinks. Nothing is computed or checked when values come in.
 */
package com.welravel.skystore.core.model.vo.server.search;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.catalog.RatingModel;

import java.util.List;

public class ServerSearchResult {

    private String id;
    private String title;
    private String slug;
    private String shortSynopsis;
    private int year;
    private String rel;
    private String mediumSynopsis;
    private List<RatingModel> ratings;
    private int duration;
    private List<HypermediaLink> links;
    private String assetType;
    private String stickerClass;
    private String stickerTitle;

    /**
     * Not a constructor parameter, so an instance made with the public constructor holds null
     * here; only direct field access can fill it.
     */
    private String catalogSection;

    /**
     * Stores each argument without checks, keeping the caller's list references. Parameter order
     * differs from field order: assetType comes before links, so a call ending (…, 90, "FILM",
     * links, "a", "b") puts "FILM" in assetType.
     */
    public ServerSearchResult(String id, String title, String slug, String shortSynopsis, int year, String rel, String mediumSynopsis, List<RatingModel> ratings, int duration, String assetType, List<HypermediaLink> links, String stickerClass, String stickerTitle) {
        this.id = id;
        this.title = title;
        this.slug = slug;
        this.shortSynopsis = shortSynopsis;
        this.year = year;
        this.rel = rel;
        this.mediumSynopsis = mediumSynopsis;
        this.ratings = ratings;
        this.duration = duration;
        this.links = links;
        this.assetType = assetType;
        this.stickerClass = stickerClass;
        this.stickerTitle = stickerTitle;
    }

    /**
     * Leaves every field at its default, null or 0 for year and duration; code outside the class
     * cannot call it directly.
     */
    private ServerSearchResult() {
    }

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public int getYear() {
        return year;
    }

    public String getRel() {
        return rel;
    }

    public String getTitle() {
        return title;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public String getMediumSynopsis() {
        return mediumSynopsis;
    }

    public List<RatingModel> getRatings() {
        return ratings;
    }

    public int getDuration() {
        return duration;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getCatalogSection() {
        return catalogSection;
    }

    public String getStickerClass() {
        return stickerClass;
    }

    public String getStickerTitle() {
        return stickerTitle;
    }

    /**
     * Unlike the other getters, returns the result of SanitizationUtils.sanitizeList on each call
     * rather than the stored list itself.
     */
    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }

}
