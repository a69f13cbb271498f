/*
 * Parcelable value object that pairs an Action with asset, season and item ids; it is set once
 * through the constructor and then only read.
 */
package com.welravel.skystore.core.phenix.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.Action;

public class DeepLinkAction implements Parcelable {
    private Action action;

    private String assetId;
    private String seasonId;
    private String itemId;

    public Action getAction() {
        return action;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getItemId() {
        return itemId;
    }

    public DeepLinkAction(Action action, String assetId, String seasonId, String itemId) {
        this.action = action;
        this.assetId = assetId;
        this.seasonId = seasonId;
        this.itemId = itemId;
    }

    /**
     * Restores the action from the ordinal that writeToParcel wrote, so both sides must see the
     * same order of Action constants. An out-of-range ordinal throws
     * ArrayIndexOutOfBoundsException.
     */
    protected DeepLinkAction(Parcel in) {
        action = Action.values()[in.readInt()];
        assetId = in.readString();
        seasonId = in.readString();
        itemId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The action is stored by ordinal and must be non-null here. The ids may be null, since
        // Parcel carries null strings.
        dest.writeInt(action.ordinal());
        dest.writeString(assetId);
        dest.writeString(seasonId);
        dest.writeString(itemId);
    }

    public static final Creator<DeepLinkAction> CREATOR = new Creator<DeepLinkAction>() {
        @Override
        public DeepLinkAction createFromParcel(Parcel in) {
            return new DeepLinkAction(in);
        }

        @Override
        public DeepLinkAction[] newArray(int size) {
            return new DeepLinkAction[size];
        }
    };
}
