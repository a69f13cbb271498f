/*
 * Holds an immutable description of one dialog button (result code, primary and message flags,
 * label, title, icon id and a click callback), built through the nested Builder and passed between
 * Android components as a Parcelable. The Parcel constructor reads back exactly what writeToParcel
 * wrote, in the same order. The click callback is not part of the parcel, so a copy rebuilt from a
 * Parcel has a null listener.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.util.SkyAlert;

public class DialogButtonVO implements Parcelable {

	private final int resultCode;
	private final boolean isPrimary;
	private final boolean isMessage;
	private final String label;
	private final String title;
	private final int iconId;
	/**
	 * Not final and not parceled, so only instances made by the Builder carry a callback.
	 */
	private SkyAlert.SkyButtonClick listener;

	private DialogButtonVO(Builder builder) {
		this.resultCode = builder.resultCode;
		this.isPrimary = builder.isPrimary;
		this.isMessage = builder.isMessage;
		this.label = builder.label;
		this.iconId = builder.iconId;
		this.title = builder.title;
		this.listener = builder.listener;
	}

	/**
	 * Reads three arrays in the order writeToParcel writes them: ints, then booleans, then
	 * strings. Changing that order on either side would misread the data. The slots pair as
	 * resultCode/iconId, isPrimary/isMessage and label/title.
	 */
	public DialogButtonVO(Parcel source) {
		int[] intArray = new int[2];
		source.readIntArray(intArray);
		resultCode = intArray[0];
		iconId = intArray[1];

		boolean[] booleanArray = new boolean[2];
		source.readBooleanArray(booleanArray);
		isPrimary = booleanArray[0];
		isMessage = booleanArray[1];

		String[] stringArray = new String[2];
		source.readStringArray(stringArray);
		label = stringArray[0];
		title = stringArray[1];
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public boolean isMessage() {
		return isMessage;
	}

	public String getLabel() {
		return label;
	}

	public String getTitle() {
		return title;
	}
	
	public int getIconId() {
		return iconId;
	}

	public SkyAlert.SkyButtonClick getListener() {
		return listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each array has two slots, and their positions must match the indexes the Parcel
		// constructor reads.
		dest.writeIntArray(new int[] { resultCode, iconId });
		dest.writeBooleanArray(new boolean[] { isPrimary, isMessage });
		dest.writeStringArray(new String[] { label, title });
	}

	public static final Creator<DialogButtonVO> CREATOR = new Creator<DialogButtonVO>() {
		@Override
		public DialogButtonVO createFromParcel(Parcel source) {
			return new DialogButtonVO(source);
		}

		@Override
		public DialogButtonVO[] newArray(int size) {
			return new DialogButtonVO[size];
		}
	};

	/**
	 * Any field left unset keeps its Java default: 0, false or null.
	 */
	public static class Builder {
		private int resultCode;
		private boolean isPrimary;
		private boolean isMessage;
		private String label;
		private String title;
		private int iconId;
		private SkyAlert.SkyButtonClick listener;

		public static Builder aDialogButtonVO() {
			return new Builder();
		}

		public Builder listener(SkyAlert.SkyButtonClick listener) {
			this.listener = listener;
			return this;
		}

		public Builder resultCode(int resultCode) {
			this.resultCode = resultCode;
			return this;
		}

		public Builder isPrimary(boolean isPrimary) {
			this.isPrimary = isPrimary;
			return this;
		}

		public Builder isMessage(boolean isMessage) {
			this.isMessage = isMessage;
			return this;
		}

		public Builder label(String label) {
			this.label = label;
			return this;
		}
		
		public Builder title(String title) {
			this.title = title;
			return this;
		}
		
		public Builder iconId(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public DialogButtonVO build() {
			return new DialogButtonVO(this);
		}

	}
}
