/*
 * Adapts a catalogue asset detail model into a view object with display-ready getters, and makes
 * it parcelable. Instances come from convert, which serializes the given AssetDetailModel to JSON
 * as the superclass type and reads that JSON back as this subclass through the shared
 * ObjectMapperModule mapper. The derived getters are marked JsonIgnore so they add no properties
 * to that JSON. Parcelling is handed wholly to the superclass, so this class keeps no state of its
 * own to save.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.catalog.PersonModel;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.List;

import java8.util.stream.StreamSupport;

@Deprecated
public class ProgrammeDetailsMetadataVO extends AssetDetailModel implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which passes the parcel to the
     * superclass, so the parcel format is whatever AssetDetailModel writes.
     */
    public static final Parcelable.Creator<ProgrammeDetailsMetadataVO> CREATOR = new Parcelable.Creator<ProgrammeDetailsMetadataVO>() {
        @Override
        public ProgrammeDetailsMetadataVO createFromParcel(Parcel source) {
            return new ProgrammeDetailsMetadataVO(source);
        }

        @Override
        public ProgrammeDetailsMetadataVO[] newArray(int size) {
            return new ProgrammeDetailsMetadataVO[size];
        }
    };

    /**
     * Private no-argument constructor marked JsonCreator so Jackson can instantiate this class
     * inside convert.
     */
    @JsonCreator
    private ProgrammeDetailsMetadataVO() {
        super();
    }

    public ProgrammeDetailsMetadataVO(Parcel source) {
        super(source);
    }

    @JsonIgnore
    public String getGuidance() {
        return super.getGuidanceText();
    }

    @JsonIgnore
    public String getYearString() {
        return String.valueOf(super.getYear());
    }

    @JsonIgnore
    public String getDurationAsString() {
        return String.valueOf(super.getDuration());
    }

    /**
     * Returns the offer that ListHelper.find picks among those whose type equals OfferType.EST;
     * getOfferTVOD matches OfferType.TVOD the same way.
     */
    @JsonIgnore
    public OfferModel getOfferEST() {
        return ListHelper.find(getOffers(), m -> m.getType().equals(OfferType.EST));
    }

    @JsonIgnore
    public OfferModel getOfferTVOD() {
        return ListHelper.find(getOffers(), m -> m.getType().equals(OfferType.TVOD));
    }

    @JsonIgnore
    public List<PersonModel> getCast() {
        return super.getActors();
    }

    /**
     * True as soon as any offer lists the HD video definition; findAny stops at the first match,
     * and an empty offer list gives false.
     */
    @JsonIgnore
    public boolean isAvailableInHD() {
        return StreamSupport.stream(getOffers())
                .filter(m -> m.containsDefinition(VideoDefinition.HD))
                .findAny()
                .isPresent();
    }

    /**
     * Converts by a JSON round trip: for an input with a year and offers set, the writer emits
     * those superclass properties and the reader fills a new instance with them. Either exception
     * type is printed and then falls through to the IllegalStateException below, so a failed
     * conversion never returns.
     */
    public static ProgrammeDetailsMetadataVO convert(AssetDetailModel itemDetailModel) {

        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            ObjectWriter writer = objectMapper.writerFor(ProgrammeDetailsMetadataVO.class.getSuperclass());
            ObjectReader reader = objectMapper.readerFor(ProgrammeDetailsMetadataVO.class);
            String dataJson = writer.writeValueAsString(itemDetailModel);

            return reader.readValue(dataJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        throw new IllegalStateException(ProgrammeDetailsMetadataVO.class.getSimpleName() + " could not convert " +
                "from " + ProgrammeDetailsMetadataVO.class.getSuperclass().getSimpleName());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
