/*
 * Response wrapper holding one AssetDetailModel as content alongside the inherited meta. Parceling
 * writes meta through the superclass and then content, and the Parcel constructor reads them back
 * in that same order. Content is null until Jackson or a parcel sets it.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class AssetDetailContentDto extends ResponseDtoBase implements Parcelable {

	private AssetDetailModel content;

	protected AssetDetailContentDto() {
	}

	public AssetDetailModel getContent() {
		return content;
	}

	/* Parcelable related Code */
	@Override
	public int describeContents() {
		return 0;
	}

	protected AssetDetailContentDto(Parcel in) {
		super(in);
		this.content = in.readParcelable(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.content, flags);
	}

	public static final Creator<AssetDetailContentDto> CREATOR = new Creator<AssetDetailContentDto>() {
		public AssetDetailContentDto createFromParcel(Parcel source) {
			return new AssetDetailContentDto(source);
		}

		public AssetDetailContentDto[] newArray(int size) {
			return new AssetDetailContentDto[size];
		}
	};
}
