/*
 * Response wrapper whose content is one CatalogContentPage, next to the inherited meta. Parceling
 * writes meta through the superclass first and then the page, and the Parcel constructor reads
 * them back in that order using this class's loader.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class CatalogContentDto extends ResponseDtoBase implements Parcelable {
	protected CatalogContentPage content;

	/**
	 * Leaves content null until Jackson or a parcel fills it.
	 */
	public CatalogContentDto() {
	}

	public CatalogContentPage getContent() {
		return content;
	}

	/* Parcelable related Code */
	@Override
	public int describeContents() {
		return 0;
	}
	
	protected CatalogContentDto(Parcel in) {
		super(in);
		this.content = in.readParcelable(getClass().getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.content, flags);
	}
	
	public static final Creator<CatalogContentDto> CREATOR = new Creator<CatalogContentDto>() {
		public CatalogContentDto createFromParcel(Parcel source) {
			return new CatalogContentDto(source);
		}

		public CatalogContentDto[] newArray(int size) {
			return new CatalogContentDto[size];
		}
	};
}
