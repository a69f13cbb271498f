/*
 * Base for response payloads that carry a Meta block alongside each subclass's content. Its Parcel
 * constructor and writeToParcel handle only meta, so subclasses call them first to keep the base
 * fields ahead of their own.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonView;

public class ResponseDtoBase implements Parcelable {

	/**
	 * Serialized only when the active Jackson view is Internal.
	 */
	@JsonView({ ViewVisibilityDTO.Internal.class })
	private Meta meta;

	protected ResponseDtoBase() {
	}

	public Meta getMeta() {
		return meta;
	}

	/* Parcelable related Code */
	@Override
	public int describeContents() {
		return 0;
	}

	protected ResponseDtoBase(Parcel in) {
		this.meta = in.readParcelable(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.meta, flags);
	}

	public static final Creator<ResponseDtoBase> CREATOR = new Creator<ResponseDtoBase>() {
		public ResponseDtoBase createFromParcel(Parcel source) {
			return new ResponseDtoBase(source);
		}

		public ResponseDtoBase[] newArray(int size) {
			return new ResponseDtoBase[size];
		}
	};
}
