/*
 * Represents a person by name on top of ModelBase and carries that name through Parcels. The base
 * fields are parcelled first and the name after, and reading follows the same order. The name
 * getter passes the value through SanitizationUtils.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;

public class PersonModel extends ModelBase implements Parcelable {
    private String name;

    public String getName() {
        return SanitizationUtils.sanitizeString(name);
    }

    /**
     * Private, so code outside this class gets instances only through CREATOR or by reflection.
     */
    private PersonModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PersonModel(Parcel in) {
        super(in);
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<PersonModel> CREATOR = new Parcelable.Creator<PersonModel>() {
        @Override
        public PersonModel createFromParcel(Parcel source) {
            return new PersonModel(source);
        }

        @Override
        public PersonModel[] newArray(int size) {
            return new PersonModel[size];
        }
    };
}
