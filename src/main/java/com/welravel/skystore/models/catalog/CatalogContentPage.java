/*
 * One page of catalog assets together with the rel type of the page. getAssets never returns null,
 * but getRel does when no rel was bound. Parceling writes the asset list, recursing into each
 * AssetDetailModel, and then the rel.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;

import java.util.List;

public class CatalogContentPage implements Parcelable{

	private List<AssetDetailModel> assets;
	private RelType rel;

	public List<AssetDetailModel> getAssets() {
		return SanitizationUtils.sanitizeList(assets);
	}

	public RelType getRel() {
		return rel;
	}

	private CatalogContentPage() {
		// no-args
	}

	/* Parcelable related Code */
	@Override
	public int describeContents() {
		return 0;
	}
	
	protected CatalogContentPage(Parcel in) {
		this.assets = in.createTypedArrayList(AssetDetailModel.CREATOR);
		// The rel travels as a Serializable, which Java serialization stores for enums by constant
		// name; the cast restores it, and null comes back as null.
		this.rel = (RelType) in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.assets);
		dest.writeSerializable(this.rel);
	}
	
	public static final Creator<CatalogContentPage> CREATOR = new Creator<CatalogContentPage>() {
		public CatalogContentPage createFromParcel(Parcel source) {
			return new CatalogContentPage(source);
		}
		
		public CatalogContentPage[] newArray(int size) {
			return new CatalogContentPage[size];
		}
	};
}
