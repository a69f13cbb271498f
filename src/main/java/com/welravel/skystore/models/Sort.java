/*
 * Parcelable holder of sort Options whose list stays null after the no-arg constructor; readers go
 * through getOptions, which supplies an empty list instead.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Sort implements Parcelable {
	private ArrayList<Option> options;

	public Sort() {
	}

	public Sort(ArrayList<Option> options) {
		this.options = options;
	}

	/* Parcelable related Code */
	@Override
	public int describeContents() {
		return 0;
	}

	protected Sort(Parcel in) {
		this.options = in.createTypedArrayList(Option.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.options);
	}

	public static final Creator<Sort> CREATOR = new Creator<Sort>() {
		public Sort createFromParcel(Parcel source) {
			return new Sort(source);
		}

		public Sort[] newArray(int size) {
			return new Sort[size];
		}
	};

	/**
	 * A null list yields a new empty list on each call that is not stored, so additions to it are
	 * lost.
	 */
	public ArrayList<Option> getOptions() {
		return options == null ?
				new ArrayList<Option>() :
					options;
	}

	/**
	 * Labels in option order, e.g. options labelled A and B give [A, B].
	 */
	public ArrayList<String> getArrayLabels() {
		ArrayList<String> arrayList = new ArrayList<String>();

		for(Option option : getOptions()) {
			arrayList.add(option.getLabel());
		}
		return arrayList;
	}
}
