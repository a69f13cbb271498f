/*
 * Holds the root of a navigation tree: an id, an optional class string and the child items
 * inherited from NavigationNode, which it can search by nav id. It is passed between components as
 * a Parcelable. The inherited items are written first and its own two strings after them, and the
 * Parcel constructor reads them back in that same order.
 */
package com.welravel.skystore.models.platform.navigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.support.arrow.optional.Optional;

public class NavigationContent extends NavigationNode implements Parcelable {

    private String id;

    private String navClass;

    private NavigationContent() {
    }

    public String getId() {
        return id;
    }

    public Optional<String> getNavClass() {
        return Optional.fromNullable(navClass);
    }

    protected NavigationContent(Parcel in) {
        super(in);
        id = in.readString();
        navClass = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(navClass);
    }

    public static final Creator<NavigationContent> CREATOR = new Creator<NavigationContent>() {
        @Override
        public NavigationContent createFromParcel(Parcel in) {
            return new NavigationContent(in);
        }

        @Override
        public NavigationContent[] newArray(int size) {
            return new NavigationContent[size];
        }
    };

    /**
     * Searches the whole tree depth-first. An item with no nav id is compared as the empty string,
     * so a navId of "" matches the first such item. A null navId matches nothing, because
     * TextUtils.equals treats null and "" as different.
     */
    public Optional<NavigationItem> findNavigationItem(final String navId) {
        return find(item -> TextUtils.equals(item.getNavId().or(""), navId));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
