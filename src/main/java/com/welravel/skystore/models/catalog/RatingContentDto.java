/*
 * Response wrapper whose content is a list of ratings. The content field is tagged with the Public
 * JSON view, so Jackson writes it when that view, or no view, is active. Parcelling writes the
 * base fields and then the list with writeTypedList, and reads them back in the same order through
 * RatingModel.CREATOR.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.ViewVisibilityDTO;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.ArrayList;

public class RatingContentDto extends ResponseDtoBase implements Parcelable {
    private static final String TAG = "RatingContentDto";

    @JsonView(ViewVisibilityDTO.Public.class)
    private ArrayList<RatingModel> content;

    private RatingContentDto() {
    }

    public ArrayList<RatingModel> getContent() {
        return content;
    }

    /**
     * The given list is stored as is, not copied, so later changes to it show through getContent.
     */
    public RatingContentDto(ArrayList<RatingModel> content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.content);
    }

    protected RatingContentDto(Parcel in) {
        super(in);
        this.content = in.createTypedArrayList(RatingModel.CREATOR);
    }

    public static final Creator<RatingContentDto> CREATOR = new Creator<RatingContentDto>() {
        @Override
        public RatingContentDto createFromParcel(Parcel source) {
            return new RatingContentDto(source);
        }

        @Override
        public RatingContentDto[] newArray(int size) {
            return new RatingContentDto[size];
        }
    };
}
