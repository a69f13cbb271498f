/*
 * Shared base for navigation nodes. It holds a list of child NavigationItem nodes, which lets
 * content and items form a tree. The list is parcelled first, so subclasses call super before
 * writing or reading their own fields. find walks the tree to the first item that meets a
 * predicate.
 */
package com.welravel.skystore.models.platform.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.functions.Predicate;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

abstract class NavigationNode implements Parcelable {

    protected List<NavigationItem> items;

    public Iterable<NavigationItem> getItems() {
        return SanitizationUtils.sanitizeList(items);
    }

    protected NavigationNode() {
    }

    protected NavigationNode(Parcel in) {
        items = in.createTypedArrayList(NavigationItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Searches pre-order and depth-first. Each item is tested before its own children, and its
     * whole subtree is searched before the next sibling, so the first match in that order wins. If
     * nothing matches, the result is absent. The recursion goes as deep as the tree.
     */
    public Optional<NavigationItem> find(Predicate<NavigationItem> predicate) {
        Optional<NavigationItem> found = Optional.absent();

        for (NavigationItem item : getItems()) {
            if (predicate.apply(item)) {
                // We have a match, take it
                found = Optional.of(item);
                break;
            } else {
                // No match, look deeper
                final Optional<NavigationItem> deeperMatch = item.find(predicate);
                if (deeperMatch.isPresent()) {
                    found = deeperMatch;
                    break;
                }
            }
        }

        return found;
    }
}
