/*
 * Extends the asset detail model with derived getters. These give endpoint URLs taken from
 * hypermedia links, a sized packshot URL, and the asset type and catalog section with defaults.
 * convert makes an instance by writing an AssetDetailModel to JSON as the superclass and reading
 * it back as this class. Parcelling is left entirely to the superclass.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@Deprecated
public class CoreAssetDataVO extends AssetDetailModel implements Parcelable {

    @JsonCreator
    private CoreAssetDataVO() {
        super();
    }

    public CoreAssetDataVO(Parcel parcel) {
        super(parcel);
    }

    public String getSizedImageEndpoint(ImageUrlGenerator imageUrlGenerator, ConfigUI.PackshotType packshotType) {
        // Picks the link with the Image rel type from the inherited links and lets the generator
        // turn it into a URL for the requested packshot type.
        return imageUrlGenerator.getPackshotURL(HypermediaLink.findWithRelType(links, RelType.Image), packshotType);
    }

    @JsonIgnore
    public String getAssetEndpoint() {
        // Each endpoint getter uses the href of HypermediaLink.EMPTY when its link is absent,
        // instead of failing.
        return getSelfLink().or(HypermediaLink.EMPTY).getHRef();
    }

    @JsonIgnore
    public String getEntitlementEndpoint() {
        return getUserOptionsLink().or(HypermediaLink.EMPTY).getHRef();
    }

    @JsonIgnore
    public String getTrailerEndpoint() {
        return getTrailerLink().or(HypermediaLink.EMPTY).getHRef();
    }

    @JsonIgnore
    public AssetType getAssetTypeVal() {
        // A missing asset type defaults to Programme, and a missing section to Na.
        return super.getAssetType().or(AssetType.Programme);
    }

    @JsonIgnore
    public CatalogSectionType getCatalogSectionType() {
        return super.getCatalogSection().or(CatalogSectionType.Na);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        super.writeToParcel(parcel, i);
    }

    public static final Creator<CoreAssetDataVO> CREATOR = new Creator<CoreAssetDataVO>() {
        @Override
        public CoreAssetDataVO createFromParcel(Parcel in) {
            return new CoreAssetDataVO(in);
        }

        @Override
        public CoreAssetDataVO[] newArray(int size) {
            return new CoreAssetDataVO[size];
        }
    };

    /**
     * Same JSON round trip as the other converters: the superclass writer, then this class's
     * reader through the private JsonCreator constructor. Jackson failures print their stack trace
     * and end in an IllegalStateException.
     */
    public static CoreAssetDataVO convert(AssetDetailModel assetDetailModel) {
        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            String json = objectMapper.writerFor(CoreAssetDataVO.class.getSuperclass()).writeValueAsString(assetDetailModel);
            return objectMapper.readerFor(CoreAssetDataVO.class).readValue(json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException(CoreAssetDataVO.class.getSimpleName() + " could not convert from "
                + CoreAssetDataVO.class.getSuperclass().getSimpleName());
    }
}
