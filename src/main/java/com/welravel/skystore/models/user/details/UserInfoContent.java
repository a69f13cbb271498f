/*
 * Holds a user's account details as received in JSON: name parts, profile id, email, a state
 * string, an optional external account, a remote-download setting and hypermedia links. Some
 * accessors change missing values before returning them: the account comes back as an Optional, a
 * missing remote-download object counts as false, and links go through sanitizeList. tryGetLink
 * searches those links for a relation type through HypermediaLink.findWithRelType. The Parcel
 * constructor and writeToParcel share one field order, so a field added to one must go in at the
 * same position in the other.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserInfoContent implements Parcelable {
    @JsonProperty("username")
    private String userName;

    public String getUserName() {
        return userName;
    }

    @JsonProperty("firstname")
    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("familyname")
    private String familyName;

    public String getFamilyName() {
        return familyName;
    }

    private ExternalUserAccount account;

    public Optional<ExternalUserAccount> getAccount() {
        return Optional.fromNullable(account);
    }

    @JsonProperty("fullname")
    private String fullName;

    public String getFullName() {
        return fullName;
    }

    private String profileId;

    public String getProfileId() {
        return profileId;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    private String state;

    public String getState() {
        return state;
    }

    @JsonProperty("remoteDownload")
    private RemoteDownloadSpec remoteDownload;

    public boolean isRemoteDownloadEnabled() {
        // A response without a remoteDownload object leaves the field null, and that counts as
        // disabled instead of throwing.
        return remoteDownload == null ? false : remoteDownload.isEnabled();
    }

    private List<HypermediaLink> links;

    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }

    /**
     * Passes the list from getLinks to the search, not the raw field, so lookups see the same list
     * that getLinks callers get.
     */
    public Optional<HypermediaLink> tryGetLink(RelType type) {
        return HypermediaLink.findWithRelType(getLinks(), type);
    }

    /* Used for serialization */
    @SuppressWarnings("UnusedDeclaration")
    private UserInfoContent() {}

    protected UserInfoContent(Parcel in) {
        userName = in.readString();
        firstName = in.readString();
        familyName = in.readString();
        // fullName is read fourth, after familyName, even though it is declared later. The order
        // has to match writeToParcel, not the declarations.
        fullName = in.readString();
        // account and remoteDownload may be null, and readParcelable returns null for either one
        // that writeParcelable recorded as null. Otherwise it uses the given class loader to load
        // the class named in the parcel.
        account = in.readParcelable(ExternalUserAccount.CREATOR.getClass().getClassLoader());
        profileId = in.readString();
        email = in.readString();
        state = in.readString();
        remoteDownload = in.readParcelable(RemoteDownloadSpec.CREATOR.getClass().getClassLoader());
        // A links list written as null by writeTypedList comes back null here, and getLinks then
        // passes it through sanitizeList.
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(familyName);
        dest.writeString(fullName);
        dest.writeParcelable(account, flags);
        dest.writeString(profileId);
        dest.writeString(email);
        dest.writeString(state);
        dest.writeParcelable(remoteDownload, flags);
        dest.writeTypedList(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserInfoContent> CREATOR = new Parcelable.Creator<UserInfoContent>() {
        @Override
        public UserInfoContent createFromParcel(Parcel in) {
            return new UserInfoContent(in);
        }

        @Override
        public UserInfoContent[] newArray(int size) {
            return new UserInfoContent[size];
        }
    };
}
