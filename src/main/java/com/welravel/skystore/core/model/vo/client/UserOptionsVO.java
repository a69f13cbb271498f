/*
 * Extends the user options DTO with a cached entitlement view and makes it parcelable. convert
 * turns a plain UserOptionsDto into this subclass by writing it as superclass JSON and reading it
 * back through the shared ObjectMapperModule mapper. The entitlement cache is JsonIgnore and is
 * not written to the parcel. After either kind of copy the cache is empty, and getEntitlement
 * rebuilds it from the preferred entitlement.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.List;

public class UserOptionsVO extends UserOptionsDto implements Parcelable {

    /**
     * Set either explicitly by setEntitlementVO or lazily by getEntitlement; it stays null until
     * one of them finds an entitlement.
     */
    @JsonIgnore
    private EntitlementVO entitlementVO;

    private UserOptionsVO() {

    }

    public UserOptionsVO(Parcel in) {
        super(in);
    }

    /**
     * Scans the content's entitlements in order and converts the first whose id equals the
     * argument; if none matches, the previously cached value is left as it was.
     */
    public void setEntitlementVO(String entitlementId) {
        for (Entitlement entitlement : getContent().getEntitlements()) {
            if (entitlement.getId().equals(entitlementId)) {
                entitlementVO = EntitlementVO.convert(entitlement);
                break;
            }
        }
    }

    /**
     * Falls back to the preferred entitlement from UserOptionUtils only when nothing is cached; if
     * there is none it returns null and tries again on the next call.
     */
    @JsonIgnore
    public EntitlementVO getEntitlement() {
        if (entitlementVO == null) {
            Optional<Entitlement> entitlementOptional = UserOptionUtils.from(this).getPreferredEntitlement();
            if (entitlementOptional.isPresent()) {
                entitlementVO = EntitlementVO.convert(entitlementOptional.get());
            }
        }
        return entitlementVO;
    }

    @JsonIgnore
    public List<RemoteDownloadOption> getRemoteDownloadOptions() {
        return getContent().getRemoteDownloadOptions();
    }

    public static final Parcelable.Creator<UserOptionsVO> CREATOR = new Parcelable.Creator<UserOptionsVO>() {
        @Override
        public UserOptionsVO createFromParcel(Parcel source) {
            return new UserOptionsVO(source);
        }

        @Override
        public UserOptionsVO[] newArray(int size) {
            return new UserOptionsVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Round trip through JSON written as UserOptionsDto and read as this class; a processing or IO
     * failure is printed and then ends in IllegalStateException.
     */
    public static UserOptionsVO convert(UserOptionsDto userOptionsDto) {

        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            ObjectWriter writer = objectMapper.writerFor(UserOptionsVO.class.getSuperclass());
            ObjectReader reader = objectMapper.readerFor(UserOptionsVO.class);
            String dataJson = writer.writeValueAsString(userOptionsDto);

            return reader.readValue(dataJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        throw new IllegalStateException(UserOptionsVO.class.getSimpleName() + " could not convert " +
                "from " + UserOptionsVO.class.getSuperclass().getSimpleName());
    }
}
