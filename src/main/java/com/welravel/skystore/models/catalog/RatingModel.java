/*
 * A content rating with a title and a list of RatingRule entries, built on ModelBase. Parcelling
 * writes the base fields, then the title, then the rules, and the Parcel constructor reads them in
 * that order, rebuilding the rules through RatingRule.CREATOR. String conversion gives the title.
 */
package com.welravel.skystore.models.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;

import java.util.List;

public class RatingModel extends ModelBase implements Parcelable {
    /**
     * The constructor takes title, id and relType in that order, so "-1" here is the title, while
     * the id and rel type are null. The instance is a single shared constant.
     */
    public static final RatingModel UNRATED = new RatingModel("-1", null, null);

    private String title;
    private List<RatingRule> rules;

    public List<RatingRule> getRules() {
        // Returns the rules through SanitizationUtils rather than as the raw field.
        return SanitizationUtils.sanitizeList(rules);
    }

    private RatingModel() {
    }

    public RatingModel(String title, String id, RelType relType) {
        super(id, relType);
        this.title = title;
    }

    protected RatingModel(Parcel in) {
        super(in);
        this.title = in.readString();
        this.rules = in.createTypedArrayList(RatingRule.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeTypedList(this.rules);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public static final Parcelable.Creator<RatingModel> CREATOR = new Parcelable.Creator<RatingModel>() {
        @Override
        public RatingModel createFromParcel(Parcel source) {
            return new RatingModel(source);
        }

        @Override
        public RatingModel[] newArray(int size) {
            return new RatingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
