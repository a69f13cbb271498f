/*
 * One node in the navigation tree: a label, an optional nav id, class and slug, links, visibility
 * restrictions and four flags. It also has its own child items inherited from NavigationNode, so
 * items can nest to any depth. Getters wrap the nullable strings in Optional and pass the label
 * and lists through SanitizationUtils instead of handing out the raw fields. The parcel holds the
 * base items list, then four strings, the restriction list, four flag bytes and finally the links,
 * and the Parcel constructor must read them in exactly that order.
 */
package com.welravel.skystore.models.platform.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NavigationItem extends NavigationNode implements Parcelable {

    private String label;

    private List<HypermediaLink> links;
    private String slug;
    private String navId;
    private List<String> visibilityRestrictions;

    /**
     * The annotation binds the JSON key isSeparator to this private field. Under bean naming, the
     * isSeparator() getter alone would describe a property called separator.
     */
    @JsonProperty("isSeparator")
    private boolean isSeparator;

    /**
     * Each flag is annotated in the same way, so Jackson maps its key straight to the private
     * field, even where the getter, such as shouldShowCounter(), does not follow bean naming.
     */
    @JsonProperty("disabled")
    private boolean disabled;

    @JsonProperty("isDefault")
    private boolean isDefault;

    @JsonProperty("showCounter")
    private boolean showCounter;

    private String navClass;

    private NavigationItem() {
    }

    public String getLabel() {
        return SanitizationUtils.sanitizeString(label);
    }

    public Optional<String> getNavId() {
        return Optional.fromNullable(navId);
    }

    public Optional<String> getNavClass() {
        return Optional.fromNullable(navClass);
    }

    public Optional<String> getSlug() {
        return Optional.fromNullable(slug);
    }

    public Iterable<String> getVisibilityRestrictions() {
        return SanitizationUtils.sanitizeList(visibilityRestrictions);
    }

    public boolean isSeparator() {
        return this.isSeparator;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean shouldShowCounter() {
        return showCounter;
    }

    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }

    protected NavigationItem(Parcel in) {
        super(in);
        label = in.readString();
        navId = in.readString();
        navClass = in.readString();
        slug = in.readString();
        visibilityRestrictions = in.createStringArrayList();
        // Each flag is stored as one byte, and any non-zero byte reads back as true, matching the
        // 1/0 values written in writeToParcel.
        isSeparator = in.readByte() != 0;
        disabled = in.readByte() != 0;
        isDefault = in.readByte() != 0;
        showCounter = in.readByte() != 0;
        // Links are read last, after the four flag bytes. Reordering either method shifts every
        // later read.
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(label);
        dest.writeString(navId);
        dest.writeString(navClass);
        dest.writeString(slug);
        dest.writeStringList(visibilityRestrictions);
        dest.writeByte((byte) (isSeparator ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (showCounter ? 1 : 0));
        dest.writeTypedList(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigationItem> CREATOR = new Creator<NavigationItem>() {
        @Override
        public NavigationItem createFromParcel(Parcel in) {
            return new NavigationItem(in);
        }

        @Override
        public NavigationItem[] newArray(int size) {
            return new NavigationItem[size];
        }
    };
}
