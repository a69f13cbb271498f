/*
 * Wraps a catalogue asset detail model and hands out lazily built views of it: core data,
 * programme metadata, and a wrapper for each included asset. Instances come from convert, a JSON
 * round trip from AssetDetailModel into this subclass through the shared ObjectMapperModule
 * mapper. The three cached fields are JsonIgnore and are not written to the parcel. A copy made by
 * JSON or by parcelling therefore starts with empty caches and rebuilds each one on first use.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ProgrammeDetailsWrapperVO extends com.welravel.skystore.models.catalog.AssetDetailModel implements Parcelable, MetaDataProvider, ChildDataProvider {

    public static final Creator<ProgrammeDetailsWrapperVO> CREATOR = new Creator<ProgrammeDetailsWrapperVO>() {
        @Override
        public ProgrammeDetailsWrapperVO createFromParcel(Parcel source) {
            return new ProgrammeDetailsWrapperVO(source);
        }

        @Override
        public ProgrammeDetailsWrapperVO[] newArray(int size) {
            return new ProgrammeDetailsWrapperVO[size];
        }
    };

    /**
     * Cache for getMetaData; it is filled once from the current state and is not refreshed if the
     * underlying data later changes.
     */
    @JsonIgnore
    private ProgrammeDetailsMetadataVO metaData;

    @JsonIgnore
    private CoreAssetDataVO coreData;

    @JsonIgnore
    private List<ProgrammeDetailsWrapperVO> includedAssetsVO;

    @JsonCreator
    private ProgrammeDetailsWrapperVO() {
        super();
    }

    /**
     * Built on the first call by CoreAssetDataVO.convert on this object and reused on every later
     * call.
     */
    @JsonIgnore
    public CoreAssetDataVO getCoreData() {
        if (coreData == null) {
            coreData = CoreAssetDataVO.convert(this);
        }
        return coreData;
    }

    /**
     * Takes the first entry of getIncludedIn, or null when that list is empty.
     */
    @JsonIgnore
    public AssetDetailModel getFranchise() {
        return !getIncludedIn().isEmpty() ? getIncludedIn().get(0) : null;
    }

    /**
     * Converts this wrapper into a ProgrammeDetailsMetadataVO the first time, which costs a full
     * JSON round trip, and returns the same instance afterwards.
     */
    @JsonIgnore
    @Override
    public ProgrammeDetailsMetadataVO getMetaData() {
        if (metaData == null) {
            metaData = ProgrammeDetailsMetadataVO.convert(this);
        }
        return metaData;
    }


    public ProgrammeDetailsWrapperVO(Parcel source) {
        super(source);
    }

    /**
     * Wraps each included asset with convert, in list order, so each child is a separate wrapper
     * with its own lazy caches; an empty included list yields an empty list that is still cached.
     */
    @JsonIgnore
    @Override
    public List<ProgrammeDetailsWrapperVO> getIncludedAssetsVO() {
        if (includedAssetsVO == null) {
            includedAssetsVO = new ArrayList<>();
            for (com.welravel.skystore.models.catalog.AssetDetailModel assetDetailModel :
                    getIncludedAssets()) {
                includedAssetsVO.add(ProgrammeDetailsWrapperVO.convert(assetDetailModel));
            }
        }
        return includedAssetsVO;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Writes the input as AssetDetailModel JSON and reads it back as this class; a failed write or
     * read is printed and ends in IllegalStateException, never returning.
     */
    public static ProgrammeDetailsWrapperVO convert(AssetDetailModel itemDetailModel) {

        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            ObjectWriter writer = objectMapper.writerFor(ProgrammeDetailsWrapperVO.class.getSuperclass());
            ObjectReader reader = objectMapper.readerFor(ProgrammeDetailsWrapperVO.class);
            String dataJson = writer.writeValueAsString(itemDetailModel);

            return reader.readValue(dataJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        throw new IllegalStateException(ProgrammeDetailsWrapperVO.class.getSimpleName() + " could not convert " +
                "from " + ProgrammeDetailsWrapperVO.class.getSuperclass().getSimpleName());
    }

}
