/*
 * Immutable value holding an id, name, sendToStbUrl and valid flag, built through Builder or from
 * a Parcel, and written to a Parcel so it can travel in intents or bundles.
 */
package com.welravel.skystore.core.model.vo.client;
import android.os.Parcel;
import android.os.Parcelable;
public class StbVO implements Parcelable {
    private final String id;
    private final String name;
    private final String sendToStbUrl;
    private final boolean valid;

    private StbVO(final Builder builder) {
        id = builder.id;
        name = builder.name;
        sendToStbUrl = builder.sendToStbUrl;
        valid = builder.valid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSendToStbUrl() {
        return sendToStbUrl;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Reads in the order writeToParcel writes, with valid last as a byte; any nonzero byte reads
     * true, and a change of order in one method alone would put the wrong strings in the wrong
     * fields.
     */
    protected StbVO(Parcel in) {
        id = in.readString();
        name = in.readString();
        sendToStbUrl = in.readString();
        valid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(sendToStbUrl);
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's hook for rebuilding from a Parcel; newArray returns an array of nulls of that
     * size.
     */
    public static final Creator<StbVO> CREATOR = new Creator<StbVO>() {
        @Override
        public StbVO createFromParcel(Parcel in) {
            return new StbVO(in);
        }

        @Override
        public StbVO[] newArray(int size) {
            return new StbVO[size];
        }
    };

    /**
     * Unset strings stay null and valid stays false; each build makes a new StbVO from the current
     * values, so later setter calls leave it unchanged.
     */
    public static final class Builder {
        private String id;
        private String name;
        private String sendToStbUrl;
        private boolean valid;

        private Builder() {
        }

        public static Builder aStbVo() {
            return new Builder();
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder sendToStbUrl(String sendToStbUrl) {
            this.sendToStbUrl = sendToStbUrl;
            return this;
        }

        public Builder valid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public StbVO build() {
            return new StbVO(this);
        }
    }
}
