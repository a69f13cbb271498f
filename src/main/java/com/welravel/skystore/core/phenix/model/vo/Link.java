/*
 * Parcelable hypermedia link made of a relation name, a target href, an HTTP method and an
 * authentication flag. Template looks these links up by relation and strips the template
 * placeholders from their hrefs before use.
 */
package com.welravel.skystore.core.phenix.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Link implements Parcelable {
    private String rel;
    private String href;
    private String method;
    private boolean needsAuthentication;

    public Link() {
    }

    public Link(final String rel, final String href, final String method, final boolean needsAuthentication) {
        this.rel = rel;
        this.href = href;
        this.method = method;
        this.needsAuthentication = needsAuthentication;
    }

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    public String getMethod() {
        return method;
    }

    public boolean isNeedsAuthentication() {
        return needsAuthentication;
    }

    /**
     * Fields are read in the order writeToParcel writes them: rel, href, method, then the flag
     * byte.
     */
    protected Link(Parcel in) {
        rel = in.readString();
        href = in.readString();
        method = in.readString();
        needsAuthentication = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rel);
        dest.writeString(href);
        dest.writeString(method);
        // The boolean travels as one byte, 1 or 0; on reading, any nonzero byte counts as true.
        dest.writeByte((byte) (needsAuthentication ? 1 : 0));
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
