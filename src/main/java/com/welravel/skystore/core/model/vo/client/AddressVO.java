/*
 * Holds a postal address with an id, its set-top boxes and a send-to-all URL, and turns it into
 * one-line or multi-line display text. Instances come from the Builder, from two buildFromNewDto
 * factories that map user-details models, or from a Parcel via CREATOR. writeToParcel and the
 * Parcel constructor must keep the same field order, because the parcel carries no field names.
 * Display text is built by getAddressLineString, which drops blank parts and trims each kept part
 * before joining.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.CountryCode;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class AddressVO implements Parcelable {

    private final String id;

    private final String houseName;
    private final String street;
    private final String locality;
    private final String town;
    private final String county;
    private final CountryCode country;
    private final String postalCode;
    private final String sendToAllStbsUrl;
    private final List<StbVO> stbs;

    private AddressVO(Builder builder) {
        id = builder.id;
        houseName = builder.houseName;
        street = builder.street;
        locality = builder.locality;
        town = builder.town;
        county = builder.county;
        country = builder.country;
        postalCode = builder.postalCode;
        sendToAllStbsUrl = builder.sendToAllStbsUrl;
        stbs = builder.stbs;
    }

    /**
     * Maps the plain address model field by field. The id and send-to-all URL become empty strings
     * and the box list an empty immutable list. The country name is looked up through
     * CountryCode.fromCode.
     */
    public static AddressVO buildFromNewDto(AddressInfo addressInfo) {
        return Builder.anAddressVO().id("")
                .houseName(addressInfo.getHouseName())
                .street(addressInfo.getStreet())
                .locality(addressInfo.getLocality())
                .town(addressInfo.getTown())
                .county(addressInfo.getCounty())
                .country(CountryCode.fromCode(addressInfo.getCountryName()))
                .postalCode(addressInfo.getPostalCode())
                .sendToAllStbsUrl("")
                .stbs(Collections.<StbVO>emptyList()).build();
    }

    /**
     * Yields the entry's value only when the optional is present and the entry reports itself
     * valid. An absent or invalid entry becomes an empty string, so the valid-address path never
     * stores null for these parts.
     */
    private static String sanitize(Optional<DeliveryAddressInfo.Entry> entryOptional) {
        return entryOptional.isPresent() && entryOptional.get().isValid() ?
                entryOptional.get().getValue() : "";
    }

    public static AddressVO buildFromNewDto(DeliveryAddressInfo deliveryAddressInfo) {
        // An invalid delivery address returns a build from an empty builder, so every field,
        // including the box list, is null. The valid path below instead fills empty strings and an
        // empty list.
        if (!deliveryAddressInfo.isValid()) return AddressVO.Builder.anAddressVO().build();
        // Every part goes through sanitize, including the country, so a missing or invalid country
        // entry reaches CountryCode.fromCode as an empty string.
        return Builder.anAddressVO().id("")
                .houseName(sanitize(deliveryAddressInfo.getHouseName()))
                .street(sanitize(deliveryAddressInfo.getStreet()))
                .locality(sanitize(deliveryAddressInfo.getLocality()))
                .town(sanitize(deliveryAddressInfo.getTown()))
                .county(sanitize(deliveryAddressInfo.getCounty()))
                .country(CountryCode.fromCode(sanitize(deliveryAddressInfo.getCountry())))
                .postalCode(sanitize(deliveryAddressInfo.getPostalCode()))
                .sendToAllStbsUrl("")
                .stbs(Collections.<StbVO>emptyList())
                .build();
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, the country as a Serializable,
     * two more strings, then the box list. Reordering either side shifts every later value. Boxes
     * are read into a fresh mutable ArrayList using StbVO's class loader.
     */
    public AddressVO(Parcel in) {
        id = in.readString();
        houseName = in.readString();
        street = in.readString();
        locality = in.readString();
        town = in.readString();
        county = in.readString();
        country = (CountryCode) in.readSerializable();
        postalCode = in.readString();
        sendToAllStbsUrl = in.readString();
        stbs = new ArrayList<>();
        in.readList(stbs, StbVO.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getStreet() {
        return street;
    }

    public String getTown() {
        return town;
    }

    public String getLocality() {
        return locality;
    }

    public String getCounty() {
        return county;
    }

    public CountryCode getCountry() {
        return country;
    }

    /**
     * Falls back to the INVALID code when no country is set, so a null country does not cause a
     * NullPointerException here.
     */
    public String getCountryString() {
        return country != null ? country.code() : CountryCode.INVALID.code();
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSendToAllStbsUrl() {
        return sendToAllStbsUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressVO> CREATOR = new Creator<AddressVO>() {
        @Override
        public AddressVO createFromParcel(Parcel in) {
            return new AddressVO(in);
        }

        @Override
        public AddressVO[] newArray(int size) {
            return new AddressVO[size];
        }
    };

    public List<StbVO> getSTBs() {
        return stbs;
    }


    private static final String ADDRESS_COMMA_SEPARATOR = ", ";
    private static final String ADDRESS_NEW_LINE_SEPARATOR = "\n";

    public String getOneLineAddress() {
        return getAddressLineString(ADDRESS_COMMA_SEPARATOR);
    }

    public String getMultiLineAddress() {
        return getAddressLineString(ADDRESS_NEW_LINE_SEPARATOR);
    }

    /**
     * Blank or null parts are dropped. The house name never gets a prefix, and the street gets the
     * separator only when a house name precedes it. Example with ", ": house "12", street " High
     * St ", locality null, town "Leeds", county "", postcode "LS1" gives "12" + ", High St" + ",
     * Leeds" + ", LS1" = "12, High St, Leeds, LS1". The final trim removes surrounding whitespace,
     * such as a leading newline in the multi-line form when house name and street are both blank.
     */
    private String getAddressLineString(String singleLineAddressSeparator) {
        String address = cleanWithSeparator(getHouseName(), "")
                + checkAndCleanWithSeparator(getHouseName(), getStreet(), singleLineAddressSeparator)
                + cleanWithSeparator(getLocality(), singleLineAddressSeparator)
                + cleanWithSeparator(getTown(), singleLineAddressSeparator)
                + cleanWithSeparator(getCounty(), singleLineAddressSeparator)
                + cleanWithSeparator(getPostalCode(), singleLineAddressSeparator);
        return address.trim();
    }

    /**
     * Puts the separator before strToClean only when firstString has content; otherwise strToClean
     * is appended bare, as the first visible part.
     */
    private String checkAndCleanWithSeparator(String firstString, String strToClean, String separator) {
        if (checkClean(firstString)) {
            return cleanWithSeparator(strToClean, separator);
        }
        return cleanWithSeparator(strToClean, "");
    }

    /**
     * Returns the separator followed by the trimmed value. A null or whitespace-only value gives
     * an empty string, so it adds nothing to the joined address.
     */
    private String cleanWithSeparator(String strToClean, String separator) {
        if (checkClean(strToClean)) {
            return separator + strToClean.trim();
        }
        return "";
    }

    private boolean checkClean(String strToClean) {
        return strToClean != null && !strToClean.trim().equals("");
    }

    /**
     * Field order here must match the Parcel constructor. The country is written as a Serializable
     * and the boxes through writeList.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(houseName);
        parcel.writeString(street);
        parcel.writeString(locality);
        parcel.writeString(town);
        parcel.writeString(county);
        parcel.writeSerializable(country);
        parcel.writeString(postalCode);
        parcel.writeString(sendToAllStbsUrl);
        parcel.writeList(stbs);
    }


    public static final class Builder {
        private String id;
        private String houseName;
        private String street;
        private String locality;
        private String town;
        private String county;
        private CountryCode country;
        private String postalCode;
        private String sendToAllStbsUrl;
        private List<StbVO> stbs;

        public Builder() {
        }

        /**
         * Starts from an existing address's values so a few can be changed before build(). The box
         * list reference is shared with the source, not copied.
         */
        public Builder(AddressVO copy) {
            this.id = copy.id;
            this.houseName = copy.houseName;
            this.street = copy.street;
            this.locality = copy.locality;
            this.town = copy.town;
            this.county = copy.county;
            this.country = copy.country;
            this.postalCode = copy.postalCode;
            this.sendToAllStbsUrl = copy.sendToAllStbsUrl;
            this.stbs = copy.stbs;
        }

        public static Builder anAddressVO() {
            return new Builder();
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder houseName(String houseName) {
            this.houseName = houseName;
            return this;
        }

        public Builder street(String street) {
            this.street = street;
            return this;
        }

        public Builder locality(String locality) {
            this.locality = locality;
            return this;
        }

        public Builder town(String town) {
            this.town = town;
            return this;
        }

        public Builder county(String county) {
            this.county = county;
            return this;
        }

        public Builder country(CountryCode country) {
            this.country = country;
            return this;
        }

        public Builder postalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder sendToAllStbsUrl(String sendToAllStbsUrl) {
            this.sendToAllStbsUrl = sendToAllStbsUrl;
            return this;
        }

        public Builder stbs(List<StbVO> stbs) {
            this.stbs = stbs;
            return this;
        }

        public AddressVO build() {
            return new AddressVO(this);
        }
    }
}
