/*
 * Describes the asset offered to play next: text fields such as title, slug, id, rel, type,
 * synopsis and year, the numeric duration, number and season number, and a list of hypermedia
 * links from which an image link is looked up. Instances come from the long public constructor,
 * the deprecated Builder, or a Parcel. The Parcel layout has its own field order, different from
 * the constructor's argument order, and the reader and writer must stay in step.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

@SuppressWarnings("unused")
public class PlayNextAsset implements Parcelable {

    private String title;
    private String slug;
    private String id;
    private String rel;
    private String assetType;
    private String shortSynopsis;
    private int duration;
    /**
     * Unlike number and seasonNumber, year is kept as text and is never parsed here.
     */
    private String year;
    private int number;
    private int seasonNumber;
    private List<HypermediaLink> links;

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

    public int getDuration() {
        return duration;
    }

    public String getYear() {
        return year;
    }

    public int getNumber() {
        return number;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

    /**
     * The argument order differs from the field order: links comes seventh, between shortSynopsis
     * and duration. Positional calls must follow this signature and not the Parcel layout.
     */
    public PlayNextAsset(final String title, final String slug, final String id, final String rel, final String assetType, final String shortSynopsis, final List<HypermediaLink> links, final int duration, final String year, final int number, final int seasonNumber) {
        this.title = title;
        this.slug = slug;
        this.id = id;
        this.rel = rel;
        this.assetType = assetType;
        this.shortSynopsis = shortSynopsis;
        this.links = links;
        this.duration = duration;
        this.year = year;
        this.number = number;
        this.seasonNumber = seasonNumber;
    }

    /**
     * Collects the same eleven values one setter at a time, and each setter returns the builder
     * for chaining. Any setter left uncalled gives a null String, null links or a 0 int in the
     * built asset.
     */
    @Deprecated
    public static class Builder {
        private String title;
        private String slug;
        private String id;
        private String rel;
        private String assetType;
        private String shortSynopsis;
        private int duration;
        private String year;
        private int number;
        private int seasonNumber;
        private List<HypermediaLink> links;

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder slug(final String slug) {
            this.slug = slug;
            return this;
        }

        public Builder id(final String id) {
            this.id = id;
            return this;
        }

        public Builder rel(final String rel) {
            this.rel = rel;
            return this;
        }

        public Builder assetType(final String assetType) {
            this.assetType = assetType;
            return this;
        }

        public Builder shortSynopsis(final String shortSynopsis) {
            this.shortSynopsis = shortSynopsis;
            return this;
        }

        public Builder duration(final int duration) {
            this.duration = duration;
            return this;
        }

        public Builder year(final String year) {
            this.year = year;
            return this;
        }

        public Builder number(final int number) {
            this.number = number;
            return this;
        }

        public Builder seasonNumber(final int seasonNumber) {
            this.seasonNumber = seasonNumber;
            return this;
        }

        public Builder links(final List<HypermediaLink> links) {
            this.links = links;
            return this;
        }

        /**
         * Static entry point named after the outer class. For example,
         * Builder.PlayNextAsset().title(t).duration(1800).build() gives an asset whose other
         * strings and links are null and whose number and seasonNumber are 0.
         */
        public static Builder PlayNextAsset() {
            return new Builder();
        }

        public PlayNextAsset build() {
            return new PlayNextAsset(this);
        }
    }

    /**
     * Copies each builder value by reference. The links list object is shared with the builder and
     * not copied, so later changes to that list show up in the built asset.
     */
    private PlayNextAsset(final Builder builder) {
        this.title = builder.title;
        this.slug = builder.slug;
        this.id = builder.id;
        this.rel = builder.rel;
        this.assetType = builder.assetType;
        this.shortSynopsis = builder.shortSynopsis;
        this.links = builder.links;
        this.duration = builder.duration;
        this.year = builder.year;
        this.number = builder.number;
        this.seasonNumber = builder.seasonNumber;
    }

    private PlayNextAsset() {
        super();
    }

    /**
     * Reads in writeToParcel's order: six strings, duration, year, number, seasonNumber, then
     * links. Year sits between two ints, so moving any read by one slot would read a string as an
     * int or the reverse.
     */
    protected PlayNextAsset(final Parcel in) {
        title = in.readString();
        slug = in.readString();
        id = in.readString();
        rel = in.readString();
        assetType = in.readString();
        shortSynopsis = in.readString();
        duration = in.readInt();
        year = in.readString();
        number = in.readInt();
        seasonNumber = in.readInt();
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeString(id);
        dest.writeString(rel);
        dest.writeString(assetType);
        dest.writeString(shortSynopsis);
        dest.writeInt(duration);
        dest.writeString(year);
        dest.writeInt(number);
        dest.writeInt(seasonNumber);
        // Links go last as a typed list, and createTypedArrayList on the reading side turns a
        // written null back into null.
        dest.writeTypedList(links);
    }

    /**
     * Passes the stored links and the rel type "image" to HypermediaLink.findWithRelType. What
     * comes back for no match or for null links depends on that helper.
     */
    public HypermediaLink getImage() {
        return HypermediaLink.findWithRelType(links, "image");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayNextAsset> CREATOR = new Creator<PlayNextAsset>() {
        @Override
        public PlayNextAsset createFromParcel(final Parcel in) {
            return new PlayNextAsset(in);
        }

        @Override
        public PlayNextAsset[] newArray(final int size) {
            return new PlayNextAsset[size];
        }
    };
}
