/*
 * Describes an external account linked to the user: a status, an account id, a flag for a valid
 * set-top box and a customer sub-type. Jackson fills it through the private constructor, with
 * status parsed by AccountStatus's tolerant creator. The getters wrap a null status in Optional
 * and sanitize the strings on read. The Parcel form keeps the field order fixed between
 * writeToParcel and the reading constructor.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ExternalUserAccount implements Parcelable {
    /**
     * May be null when the JSON status is missing or blank, because AccountStatus returns null in
     * that case.
     */
    private AccountStatus status;
    private String accountId;
    /**
     * Binds the private field to the JSON key "hasValidStb"; the hasValidStb() accessor is not a
     * bean-style getter.
     */
    @JsonProperty("hasValidStb")
    private boolean hasValidStb;
    private String customerSubType;

    public Optional<AccountStatus> getStatus() {
        return Optional.fromNullable(status);
    }

    public String getAccountId() {
        return SanitizationUtils.sanitizeString(accountId);
    }

    public boolean hasValidStb() {
        return hasValidStb;
    }

    public String getCustomerSubType() {
        return SanitizationUtils.sanitizeString(customerSubType);
    }

    // For jackson
    private ExternalUserAccount() {
    }

    protected ExternalUserAccount(Parcel in) {
        // The enum travels as a Serializable, so a null status round-trips as null and no ordinal
        // mapping is involved.
        status = (AccountStatus) in.readSerializable();
        accountId = in.readString();
        // Any non-zero byte reads as true, matching the 1/0 encoding in writeToParcel.
        hasValidStb = in.readByte() != 0;
        customerSubType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(status);
        dest.writeString(accountId);
        dest.writeByte((byte) (hasValidStb ? 1 : 0));
        dest.writeString(customerSubType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExternalUserAccount> CREATOR = new Creator<ExternalUserAccount>() {
        @Override
        public ExternalUserAccount createFromParcel(Parcel in) {
            return new ExternalUserAccount(in);
        }

        @Override
        public ExternalUserAccount[] newArray(int size) {
            return new ExternalUserAccount[size];
        }
    };
}
