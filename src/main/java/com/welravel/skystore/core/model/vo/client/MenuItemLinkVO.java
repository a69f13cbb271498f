/*
 * Describes one hypermedia link of a menu item (rel, href, method, navigation id and class, href
 * variables), built through a Builder and passed between Android components as a Parcelable. The
 * nested REL and ID enums map constants to the string keys used in rel and id parameters.
 * writeToParcel and the Parcel constructor handle the six fields in one fixed order, and they must
 * keep the same order.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HrefVars;

public class MenuItemLinkVO implements Parcelable {

    /**
     * Enum for menu 'rel:[rel]' params
     */
    public enum REL {
        BANNER("banner"),
        TOP("top"),
        CATEGORY("category"),
        FAQ("faq"),
        GENRE("genre"),
        CATALOG("catalog"),
        MY_MOVIES("mymovies"),
        EXTERNAL("external"), // refers to rel="external" in the hypermedia content responses
        STRUCTURED_CONTENT("structuredContent"),
        TEMPLATE("template"),
        RESULTS("results"),
        USER_PREFERENCES("userPreferences"),
        FAVORITE("favorite");

        /**
         * Holds the string form matched against link rel values, which can differ from the
         * constant name.
         */
        private final String key;

        REL(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the key, so MY_MOVIES prints as "mymovies"; valueOf still expects the constant
         * name, not the key.
         */
        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Enum for menu 'id:[id]' params
     */
    public enum ID {
        HERO("hero"),
        PROMO("promo");

        private final String key;

        ID(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the key, so HERO prints as "hero" rather than the constant name.
         */
        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Stored as a plain string, not a REL, so any value from the response is kept; compare it with
     * REL.getKey().
     */
    private String rel;
    private String href;
    private String method;
    private String navId;
    private String navClass;
    private HrefVars hrefVars;



    public String getRel() {
        return rel;
    }

    public String getMethod() {
        return method;
    }

    public String getNavId() {
        return navId;
    }

    public String getHref() {
        return href;
    }

    public HrefVars getHrefVars() {
        return hrefVars;
    }

    /**
     * Private, so instances come only from the Builder or from a Parcel.
     */
    private MenuItemLinkVO(Builder builder) {
        rel = builder.rel;
        href = builder.href;
        method = builder.method;
        navId = builder.navId;
        navClass = builder.navClass;
        hrefVars = builder.hrefVars;
    }

    @Override
    public String toString() {
        // super.toString() contributes Object's class name and hash code; method, navClass and
        // hrefVars are left out.
        return (String.format("%s [rel:%s] [navId:%s] [href:%s]", super.toString(), rel, navId, href));
    }

    /**
     * PARCEABLE
     */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor; swapping any
        // two would put values into the wrong fields on the receiving side.
        dest.writeString(rel);
        dest.writeString(href);
        dest.writeString(method);
        dest.writeString(navId);
        dest.writeString(navClass);
        // A null hrefVars is written as a null marker and read back as null.
        dest.writeParcelable(hrefVars, 0);
    }

    public MenuItemLinkVO(Parcel in){
        rel = in.readString();
        href = in.readString();
        method = in.readString();
        navId = in.readString();
        navClass = in.readString();
        // HrefVars' own class loader is given so the framework can find and create that class
        // while reading.
        hrefVars = in.readParcelable(HrefVars.class.getClassLoader());
    }

    public static final Creator<MenuItemLinkVO> CREATOR = new Creator<MenuItemLinkVO>() {
        public MenuItemLinkVO createFromParcel(Parcel in) {
            return new MenuItemLinkVO(in);
        }

        public MenuItemLinkVO[] newArray(int size) {
            return new MenuItemLinkVO[size];
        }
    };

    public static class Builder {
        private String rel;
        private String href;
        private String method;
        private String navId;
        private String navClass;
        private HrefVars hrefVars;

        /**
         * Entry point for a chained build; the Builder's implicit constructor is also public.
         */
        public static Builder aMenuItemVO() {
            return new Builder();
        }

        public Builder rel(String rel) {
            this.rel = rel;
            return this;
        }

        public Builder href(String href) {
            this.href = href;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder navId(String navId) {
            this.navId = navId;
            return this;
        }

        public Builder navClass(String navClass) {
            this.navClass = navClass;
            return this;
        }

        public Builder hrefVars(HrefVars hrefVars) {
            this.hrefVars = hrefVars;
            return this;
        }

        /**
         * Fields never set on the Builder stay null in the built link and are parceled as null.
         */
        public MenuItemLinkVO build() {
            return new MenuItemLinkVO(this);
        }

    }
}
