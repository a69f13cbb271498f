/*
 * Immutable value for one configuration entry, built either through Builder or from a Parcel, and
 * written back to a Parcel so it can travel in intents or bundles. The Parcel constructor and
 * writeToParcel must keep the same field order, and the boolean travels as a byte.
 */
package com.welravel.skystore.core.model.vo.client;
import android.os.Parcel;
import android.os.Parcelable;
public class ConfigItemVO implements Parcelable {
    private final String id;
    private final String endpoint;
    private final boolean needsAuthentication;
    private final String method;
    private final String navClass;

    private ConfigItemVO(final Builder builder) {
        id = builder.id;
        endpoint = builder.endpoint;
        needsAuthentication = builder.needsAuthentication;
        method = builder.method;
        navClass = builder.navClass;
    }

    public String getId() {
        return id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isNeedsAuthentication() {
        return needsAuthentication;
    }

    public String getMethod() {
        return method;
    }

    public String getNavClass() {
        return navClass;
    }

    /**
     * Reads in the order writeToParcel writes: id, endpoint, the flag byte, method, navClass;
     * adding a field means adding it at the same place in both.
     */
    protected ConfigItemVO(Parcel in) {
        id = in.readString();
        endpoint = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        needsAuthentication = in.readByte() != 0;
        method = in.readString();
        navClass = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(endpoint);
        dest.writeByte((byte) (needsAuthentication ? 1 : 0));
        dest.writeString(method);
        dest.writeString(navClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances; newArray only sizes an array of nulls.
     */
    public static final Creator<ConfigItemVO> CREATOR = new Creator<ConfigItemVO>() {
        @Override
        public ConfigItemVO createFromParcel(Parcel in) {
            return new ConfigItemVO(in);
        }

        @Override
        public ConfigItemVO[] newArray(int size) {
            return new ConfigItemVO[size];
        }
    };

    /**
     * Unset fields stay null, and needsAuthentication false. Each build copies the current values
     * into a new VO, so setters called afterwards do not change one already built and the builder
     * can make more.
     */
    public static final class Builder {
        private String id;
        private String endpoint;
        private boolean needsAuthentication;
        private String method;
        private String navClass;

        private Builder() {
        }

        public static Builder aConfigItemVO() {
            return new Builder();
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder needsAuthentication(boolean needsAuthentication) {
            this.needsAuthentication = needsAuthentication;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder navClass(String navClass) {
            this.navClass = navClass;
            return this;
        }

        public ConfigItemVO build() {
            return new ConfigItemVO(this);
        }
    }
}
