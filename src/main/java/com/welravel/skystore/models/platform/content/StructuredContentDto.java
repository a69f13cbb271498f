/*
 * Wraps one StructuredContent in the shared response base, taken either from a constructor
 * argument or from a Parcel, and writes the base data before the nested content.
 */
package com.welravel.skystore.models.platform.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.ViewVisibilityDTO;
import com.fasterxml.jackson.annotation.JsonView;

public class StructuredContentDto extends ResponseDtoBase implements Parcelable {

    /**
     * Jackson includes this field when the active view is ViewVisibilityDTO.Public or a subtype of
     * it. With no active view, the mapper's default inclusion setting decides.
     */
    @JsonView(ViewVisibilityDTO.Public.class)
    private StructuredContent content;

    private StructuredContentDto() {
    }

    public StructuredContent getContent() {
        return content;
    }

    /**
     * Sets only the content. The base class is built through its no-arg constructor.
     */
    public StructuredContentDto(StructuredContent content) {
        this.content = content;
    }

    protected StructuredContentDto(Parcel in) {
        super(in);
        // The class named in the Parcel is loaded through the loader of CREATOR's anonymous class.
        content = in.readParcelable(StructuredContent.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StructuredContentDto> CREATOR = new Creator<StructuredContentDto>() {
        @Override
        public StructuredContentDto createFromParcel(Parcel in) {
            return new StructuredContentDto(in);
        }

        @Override
        public StructuredContentDto[] newArray(int size) {
            return new StructuredContentDto[size];
        }
    };
}
