/*
 * Wraps an asset detail content DTO and, on first access, turns its content and its included
 * assets into ProgrammeDetailsWrapperVO objects, caching them in ignored fields. The static
 * convert builds an instance by serializing the given DTO as AssetDetailContentDto with the shared
 * ObjectMapper and reading that JSON back as FranchiseVO. Parcel support hands all work to the
 * superclass, so selfHref and the cached wrappers are not parceled and come back null.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FranchiseVO extends AssetDetailContentDto implements Parcelable {

    @JsonIgnore
    private String selfHref;

    @JsonIgnore
    private List<ProgrammeDetailsWrapperVO> catalogItems;

    @JsonIgnore
    private ProgrammeDetailsWrapperVO franchise;

    @JsonCreator
    private FranchiseVO() {
    }

    @JsonIgnore
    public List<ProgrammeDetailsWrapperVO> getCatalogItems() {
        // Built once on first call and then reused, so later changes to the included assets are
        // not reflected in the returned list.
        if (catalogItems == null) {
            catalogItems = new ArrayList<ProgrammeDetailsWrapperVO>();
            for (AssetDetailModel assetDetailModel : getContent().getIncludedAssets())
                catalogItems.add(ProgrammeDetailsWrapperVO.convert(assetDetailModel));
        }
        return catalogItems;
    }

    @JsonIgnore
    public ProgrammeDetailsWrapperVO getFranchise() {
        if (franchise == null) {
            // Converts the whole content, not an included asset, and caches it like the catalog
            // items.
            franchise = ProgrammeDetailsWrapperVO.convert(getContent());
        }
        return franchise;
    }

    @JsonIgnore
    public String getSelfHref() {
        return selfHref;
    }

    @JsonIgnore
    @Deprecated
    public void setSelfHref(String selfHref) {
        this.selfHref = selfHref;
    }


    public static FranchiseVO convert(AssetDetailContentDto assetDetailContentDto) {
        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            // Writing for the superclass type limits the JSON to what AssetDetailContentDto
            // serializes, which is the shape the FranchiseVO reader then fills.
            String json_str = objectMapper
                    .writerFor(FranchiseVO.class.getSuperclass())
                    .writeValueAsString(assetDetailContentDto);
            // Reading goes through the private JsonCreator constructor; the JsonIgnore fields stay
            // null until their getters or setter run.
            return objectMapper
                    .readerFor(FranchiseVO.class)
                    .readValue(json_str);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the catch blocks printed its trace, so every failure ends in
        // this exception rather than a null result.
        throw new IllegalStateException(FranchiseVO.class.getSimpleName() + " could not convert from " + FranchiseVO.class.getSuperclass().getSimpleName());
    }

    /**
     * All parceled state belongs to the superclass; this class's own fields start null.
     */
    public FranchiseVO(Parcel in) {
        super(in);
    }

    public static final Creator<FranchiseVO> CREATOR = new Creator<FranchiseVO>() {
        public FranchiseVO createFromParcel(Parcel in) {
            return new FranchiseVO(in);
        }

        public FranchiseVO[] newArray(int size) {
            return new FranchiseVO[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only superclass data, matching what the Parcel constructor reads back.
        super.writeToParcel(parcel, i);
    }
}
