/*
 * Holds one entry of a nested navigation menu: display text, a content type, login requirements,
 * hypermedia links and child entries that form a tree. Instances are made through Builder
 * (including from server HypermediaLink lists and by deep clone) or rebuilt from a Parcel, and the
 * class has no setters. Link lookups pick an href by rel, by rel plus navId, or by a fixed rel
 * priority, and that priority endpoint also drives equals. Static helpers walk the items tree
 * depth-first to collect matches, find an item by content type, test ancestry, build a top-to-item
 * path or find the next sibling's index.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.support.arrow.functions.Predicate;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import java8.util.stream.StreamSupport;

public class MenuItemVO implements Parcelable {

    private final String title;
    private final String slug;
    private final String label;
    private final String navClass;
    private final ContentType contentType;
    private final boolean needsLoggedIn;
    private final boolean needsLoggedOut;
    /**
     * Children of this entry; empty lists unless a caller hands null to the builder, while the
     * Parcel constructor always sets fresh lists.
     */
    private final List<MenuItemVO> items;
    private final List<MenuItemLinkVO> links;
    private final int depth;
    /**
     * Lower-case marker looked for in navClass after lower-casing it, so the match in
     * isDiscoveryAndBrowse ignores case.
     */
    private static String NAVCLASS_DISCOVERY_AND_BROWSE = "discovery";

    /**
     * The item and link lists are kept as the same references the builder holds, not copied, so
     * later changes to a list passed to the builder show through this item.
     */
    private MenuItemVO(final Builder builder) {
        title = builder.title;
        label = builder.label;
        slug = builder.slug;
        navClass = builder.navClass;
        contentType = builder.contentType;
        needsLoggedIn = builder.needsLoggedIn;
        needsLoggedOut = builder.needsLoggedOut;
        items = builder.items;
        links = builder.links;
        depth = builder.depth;
    }

    /**
     * If both items have a content type defined, we check that only, ignoring endpoints,
     * If not we fall back to the old strategy of comparing endpoints
     */
    @Override
    public boolean equals(final Object obj) {

        boolean isEqual = false;

        if (obj != null && obj instanceof MenuItemVO) {
            final MenuItemVO menu = (MenuItemVO) obj;
            final boolean contentTypesAvailable = contentType != null && menu.getContentType() != null;
            final boolean contentTypesEqual = contentTypesAvailable
                    ? contentType.equals(menu.getContentType())
                    : false;
            final boolean linksEndpointsAvailable = getEndpoint() != null && menu.getEndpoint() != null;
            final boolean linksEndpointsEqual = linksEndpointsAvailable ? getEndpoint().equals(menu.getEndpoint())
                    : false;
            // Example: two different non-null content types give false even with identical
            // endpoints; a content type against null falls back to endpoints, so items whose
            // getEndpoint return the same href are equal, and two null endpoints never match.
            if (contentTypesEqual || (!contentTypesAvailable && linksEndpointsEqual)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // equals() may match on content type alone or on endpoint alone, and two items can be
        // equal with differing labels, endpoints or content types, so no field feeds the hash.
        return 0;
    }

    public String getLabel() {
        // Falls back to the content type's nav id only when no label was set; an empty label is
        // returned as is.
        return label == null && contentType != null ? contentType.getNavId() : label;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public boolean needsLoggedIn() {
        return needsLoggedIn;
    }

    public boolean needsLoggedOut() {
        return needsLoggedOut;
    }

    public List<MenuItemVO> getItems() {
        return items;
    }

    public String getTitle() {
        return label;
    }

    public String getSlug() {
        return slug;
    }

    public String getNavClass() {
        return navClass;
    }

    public List<MenuItemLinkVO> getLinks() {
        return links;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public String toString() {
        // Prints list sizes rather than contents, so nested items are not expanded.
        return String.format("%s [title:%s] [links:%s] [items:%s] [contentType:%s]",
                super.toString(),
                title,
                links != null ? links.size() : "null",
                items != null ? items.size() : "null",
                contentType
        );
    }

    /**
     * Matches rel and navId exactly and case-sensitively, unlike getLinkByRel, returning the first
     * matching href or null.
     */
    private String getLinkByRelByNavId(final String rel, final String navId) {
        if (links != null) {
            for (final MenuItemLinkVO link : links) {
                if (rel.equals(link.getRel()) && navId.equals(link.getNavId())) {
                    return link.getHref();
                }
            }
        }
        return null;
    }

    public String getLinkByRelByNavId(final MenuItemLinkVO.REL rel, final MenuItemLinkVO.ID id) {
        // The rel enum supplies its key and the ID constant its toString as the nav id.
        return getLinkByRelByNavId(rel.getKey(), id.toString());
    }

    public List<MenuItemLinkVO> getAllItemsLinksByRel(final MenuItemLinkVO.REL rel) {
        // Collects matching links from this item and every descendant in pre-order: an item's own
        // links come before those of its children.
        return getAllItemsLinksByRel(MenuItemVO.this, rel.getKey());
    }

    private List<MenuItemLinkVO> getAllItemsLinksByRel(final MenuItemVO item, final String rel) {
        // getLinksByRel returns a new list on each call, so adding the children's results to it
        // leaves the stored links untouched.
        final List<MenuItemLinkVO> links = getLinksByRel(item.links, rel);

        for (final MenuItemVO child : item.items) {
            links.addAll(getAllItemsLinksByRel(child, rel));
        }

        return links;
    }

    private List<MenuItemLinkVO> getLinksByRel(final List<MenuItemLinkVO> links,
                                               final String rel) {
        final List<MenuItemLinkVO> results = new ArrayList<>();
        if (links != null) {
            for (final MenuItemLinkVO link : links) {
                // Rel comparison ignores case here.
                if (rel.equalsIgnoreCase(link.getRel())) {
                    results.add(link);
                }
            }
        }
        return results;
    }

    public HrefVars getHrefVars() {
        // Returns the hrefVars of the first link, in link order, that has any, or null.
        if (links != null) {
            for (MenuItemLinkVO link : links) {
                if(link.getHrefVars() != null){
                    return link.getHrefVars();
                }
            }
        }
        return null;
    }

    /**
     * Example: with a single link whose rel is 'top' and a requested rel of 'genre', this returns
     * null when allowOnlyHrefAsDefault is false and that link's href when true; with two
     * non-matching links it returns null either way.
     */
    private String getLinkByRel(final String rel, final boolean allowOnlyHrefAsDefault) {
        String href = null;
        if (links != null) {
            for (final MenuItemLinkVO link : links) {
                if (rel.equalsIgnoreCase(link.getRel())) {
                    return link.getHref();
                }
            }
            // If the caller accepts a default item and no suitable links were found, do
            // this only if only 1 recommendation was returned by the server
            if (allowOnlyHrefAsDefault && links.size() == 1) {
                href = links.get(0).getHref();
            }
        }

        return href;
    }

    public String getLinkByRel(final MenuItemLinkVO.REL rel, final boolean allowOnlyHrefAsDefault) {
        return getLinkByRel(rel.getKey(), allowOnlyHrefAsDefault);
    }

    public String getLinkByRel(final MenuItemLinkVO.REL rel) {
        return getLinkByRel(rel.getKey(), false);
    }

    @Deprecated
    public String getEndpoint() {
        // Tries rels in a fixed priority order and keeps the first href found; since equals
        // compares these endpoints, reordering the checks can change which items count as equal.
        String endpoint = getLinkByRel(MenuItemLinkVO.REL.GENRE);

        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.TOP);
        }

        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.CATALOG);
        }

        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.RESULTS);
        }

        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.CATEGORY);
        }

        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.MY_MOVIES);
        }

        // Website Links
        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.FAQ);
        }

        if (endpoint == null) {
            endpoint = getLinkByRel(MenuItemLinkVO.REL.EXTERNAL);
        }

        // If no known rel matched, fall back to the only link when there is exactly one
        if (endpoint == null && links != null && links.size() == 1) {
            endpoint = links.get(0).getHref();
        }
        // The chosen href goes through ConverterUtils.stripCurlyBraceParams before it is returned;
        // links built by linksFromServer already had their hrefs passed through it.
        return ConverterUtils.stripCurlyBraceParams(endpoint);
    }


    /**
     * Look through menu and if "discovery" is in the navClass
     * and a "template" link exists in this item or any of its nested items, then we know we have to do a
     * "navCreate"
     */
    public boolean isDiscoveryAndBrowse() {
        // A null or empty navClass counts as not discovery; otherwise the lower-cased navClass
        // only has to contain the marker, so 'DiscoveryRail' matches.
        boolean isNavClassDiscoveryType = Strings.isNullOrEmpty(navClass) ? false : navClass.toLowerCase().contains(NAVCLASS_DISCOVERY_AND_BROWSE);
        // Searches this item and all nested items for a template link; only its presence matters.
        boolean hasTemplateLink = StreamSupport.stream(getAllItemsLinksByRel(MenuItemLinkVO.REL.TEMPLATE)).findFirst().isPresent();

        return isNavClassDiscoveryType && hasTemplateLink;
    }

    /********************************************************************************
     * MENUS TRAVERSALS
     * Helper functions for traversing the nested 'items' structure inside MenuItemVO
     * so we can find 1 or many MenuItemVO children based on rules/criteria.
     ********************************************************************************/

    public static List<MenuItemVO> getDrillDownChildren(final List<MenuItemVO> menuItemVOs, final
    Predicate<MenuItemVO> predicate) {
        // Depth-first pre-order: each matching item is added before any matches among its
        // descendants, and children of a matching item are still searched, so nested matches also
        // appear.
        final List<MenuItemVO> willUpgradeChildren = new ArrayList<>();
        for (final MenuItemVO curr : menuItemVOs) {
            if (predicate.apply(curr)) {
                willUpgradeChildren.add(curr);
            }
            if (curr.getItems() != null && !curr.getItems().isEmpty()) {
                willUpgradeChildren.addAll(getDrillDownChildren(curr.getItems(), predicate));
            }
        }
        return willUpgradeChildren;
    }

    public static List<MenuItemLinkVO> getDrillDownLinks(final List<MenuItemVO> menuItemVOs, final
    Predicate<MenuItemLinkVO> predicate) {
        // Same pre-order walk as getDrillDownChildren, testing each item's links in link order
        // before descending into its children.
        final List<MenuItemLinkVO> willUpgradeChildren = new ArrayList<>();
        for (final MenuItemVO curr : menuItemVOs) {
            for (final MenuItemLinkVO link : curr.getLinks()) {
                if (predicate.apply(link)) {
                    willUpgradeChildren.add(link);
                }
            }
            if (curr.getItems() != null && !curr.getItems().isEmpty()) {
                willUpgradeChildren.addAll(getDrillDownLinks(curr.getItems(), predicate));
            }
        }
        return willUpgradeChildren;
    }

    public static MenuItemVO getChild(final List<MenuItemVO> menuItemVos, final String contentType) {
        // Depth-first pre-order search returning the first item whose content type equals the
        // given value; a matching item is returned without looking at its children, and null means
        // no match anywhere.
        for (final MenuItemVO curr : menuItemVos) {
            if (curr.getContentType() != null && curr.getContentType().equals(contentType)) {
                return curr;
            } else if (curr.getItems() != null && !curr.getItems().isEmpty()) {
                final MenuItemVO found = getChild(curr.getItems(), contentType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean isChild(final List<MenuItemVO> menuItemVos, final String contentType) {
        return getChild(menuItemVos, contentType) != null;
    }

    public static boolean isChildOf(
            final List<MenuItemVO> menuItemVos,
            final String parentContentType,
            final String childContentType
    ) {
        // Stops at the first top-level item whose subtree holds a child-type item below a
        // parent-type item.
        boolean isChildOf = false;
        for (final MenuItemVO curr : menuItemVos) {
            if (isChildOf(curr, parentContentType, childContentType, false)) {
                isChildOf = true;
                break;
            }
        }
        return isChildOf;
    }

    private static boolean isChildOf(
            final MenuItemVO menuVo,
            final String parentContentType,
            final String childContentType,
            boolean isChildOf
    ) {
        // The flag passed down records whether an ancestor matched the parent type; it is set here
        // before the child check, so an item matching both types counts as its own parent.
        if (!isChildOf && menuVo.getContentType() != null) {
            isChildOf = menuVo.getContentType().equals(parentContentType);
        }
        if (menuVo.getContentType() != null) {
            if (menuVo.getContentType().equals(childContentType)) {
                // A child-type item ends its branch and its children are not searched. Example:
                // A(parent) > B > C(child) gives true, while D(child) > E(parent) > F(child) gives
                // false because the walk stops at D.
                return isChildOf;
            }
        }
        if (menuVo.getItems() != null && menuVo.getItems().size() > 0) {
            for (final MenuItemVO curr : menuVo.getItems()) {
                if (isChildOf(curr, parentContentType, childContentType, isChildOf)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ArrayList<MenuItemVO> getChildPath(final List<MenuItemVO> menuItemVos,
                                                     final String contentType) {
        // Tries each top-level item in order and returns the path from the first one whose subtree
        // holds a match, or null.
        for (final MenuItemVO item : menuItemVos) {
            final ArrayList<MenuItemVO> path = getChildPath(item, contentType);
            if (path != null && path.size() > 0) {
                // the found child comes back up the recursive stack last so reverse
                // the order
                Collections.reverse(path);
                return path;
            }
        }
        return null;
    }

    private static ArrayList<MenuItemVO> getChildPath(final MenuItemVO menuVO,
                                                      final String contentType) {
        // Children are searched before the item itself, so a deeper match wins over a match on
        // this item; each level on the way back appends itself. Example: A > B > C(match) yields
        // [C, B, A], which the public method reverses to [A, B, C].
        if (menuVO.getItems() != null && menuVO.getItems().size() > 0) {
            for (final MenuItemVO item : menuVO.getItems()) {
                final ArrayList<MenuItemVO> path = getChildPath(item, contentType);
                if (path != null && path.size() > 0) {
                    path.add(menuVO);
                    return path;
                }
            }
        }
        if (menuVO.getContentType() != null && menuVO.getContentType().equals(contentType)) {
            // A new ArrayList rather than the fixed-size Arrays.asList result, because ancestors
            // are appended to it on the way back up.
            return new ArrayList<>(Arrays.asList(menuVO));
        } else {
            return null;
        }
    }

    public static int getChildIndexOf(final List<MenuItemVO> menuItems, final MenuItemVO child) {
        // indexOf relies on equals, so the child is found by content type or endpoint. Example: in
        // a list of 3, a child at index 1 gives 2, a child at index 2 gives -1, and an absent
        // child gives -1.
        final int indexOf = menuItems.indexOf(child);
        return indexOf < 0 || (indexOf + 1) >= menuItems.size() ? -1 : indexOf + 1;
    }

    /********************************************************************************
     * Parcelable
     ********************************************************************************/

    public static final Creator<MenuItemVO> CREATOR = new Creator<MenuItemVO>() {
        @Override
        public MenuItemVO createFromParcel(final Parcel in) {
            return new MenuItemVO(in);
        }

        @Override
        public MenuItemVO[] newArray(final int size) {
            return new MenuItemVO[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to either must be
     * mirrored in the other.
     */
    public MenuItemVO(final Parcel in) {
        this.title = in.readString();
        this.slug = in.readString();
        this.label = in.readString();
        this.navClass = in.readString();
        this.contentType = in.readParcelable(ContentType.class.getClassLoader());
        // Must have length 2 to match the two-flag array written in writeToParcel.
        final boolean[] needs = new boolean[2];
        in.readBooleanArray(needs);
        this.needsLoggedIn = needs[0];
        this.needsLoggedOut = needs[1];

        // Lists are always new here, so an unparceled item never has null items or links.
        final List<MenuItemVO> items = new ArrayList<>();
        in.readList(items, MenuItemVO.class.getClassLoader());
        this.items = items;

        final List<MenuItemLinkVO> links = new ArrayList<>();
        in.readList(links, MenuItemLinkVO.class.getClassLoader());
        this.links = links;

        this.depth = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeString(label);
        dest.writeString(navClass);
        dest.writeParcelable(contentType, flags);
        // Both login flags travel as one boolean array, read back into a two-element array.
        dest.writeBooleanArray(new boolean[]{this.needsLoggedIn, this.needsLoggedOut});
        dest.writeList(items);
        dest.writeList(links);
        dest.writeInt(depth);
    }

    /**
     * Collects values for a MenuItemVO; item and link lists default to empty, so build() without
     * them yields empty lists.
     */
    public static class Builder {

        public String title;
        private String label;
        public String slug;
        public String navClass;
        private ContentType contentType;
        private boolean needsLoggedIn;
        private boolean needsLoggedOut;
        private List<MenuItemVO> items = new ArrayList<>();
        private List<MenuItemLinkVO> links = new ArrayList<>();
        private int depth;

        public static MenuItemVO.Builder aMenuItemVO() {
            return new MenuItemVO.Builder();
        }

        public Builder label(final String label) {
            this.label = label;
            return this;
        }

        public Builder contentType(final ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder needsLoggedIn(final boolean val) {
            this.needsLoggedIn = val;
            return this;
        }

        public Builder needsLoggedOut(final boolean val) {
            this.needsLoggedOut = val;
            return this;
        }

        public Builder items(final List<MenuItemVO> other) {
            this.items = other;
            return this;
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder slug(final String slug) {
            this.slug = slug;
            return this;
        }

        public Builder navClass(final String navClass) {
            this.navClass = navClass;
            return this;
        }

        public Builder links(final MenuItemLinkVO... links) {
            // Arrays.asList gives a fixed-size list backed by the passed array.
            this.links = Arrays.asList(links);
            return this;
        }

        public Builder links(final List<MenuItemLinkVO> links) {
            this.links = links;
            return this;
        }

        public Builder depth(final int depth) {
            this.depth = depth;
            return this;
        }

        public Builder linksFromServer(final HypermediaLink... hypermediaLinks) {
            return linksFromServer(Arrays.asList(hypermediaLinks));
        }


        /**
         * Replaces any earlier links with one MenuItemLinkVO per non-null server link, passing
         * each href through stripCurlyBraceParams; a null list leaves the current links in place.
         */
        public Builder linksFromServer(final List<HypermediaLink> hypermediaLinks) {
            if (hypermediaLinks != null) {
                links = new ArrayList<>();
                for (HypermediaLink hl : hypermediaLinks) {
                    if (hl != null) {
                        links.add(MenuItemLinkVO.Builder.aMenuItemVO()
                                        .rel(hl.getRel())
                                        .href(ConverterUtils.stripCurlyBraceParams(hl.getHRef()))
                                        .method(hl.getMethod())
                                        .navId(hl.getNavId())
                                        .navClass(hl.getNavClass())
                                        .hrefVars(hl.getHrefVars())
                                        .build()
                        );
                    }
                }
            }
            return this;
        }

        public MenuItemVO build() {
            return new MenuItemVO(this);
        }

        /**
         * Builds a separate copy of other from a fresh builder, ignoring this builder's own
         * values: child items are cloned recursively, while links go into a new list holding the
         * same link objects.
         */
        public MenuItemVO clone(final MenuItemVO other) {
            final List<MenuItemVO> items = new ArrayList<>();
            StreamSupport.stream(other.items).forEach(
                    child -> items.add(aMenuItemVO().clone(child))
            );
            return aMenuItemVO()
                    .title(other.title)
                    .label(other.label)
                    .slug(other.slug)
                    .navClass(other.navClass)
                    .contentType(other.contentType)
                    .needsLoggedIn(other.needsLoggedIn)
                    .needsLoggedOut(other.needsLoggedOut)
                    .items(new ArrayList<>(items))
                    .links(new ArrayList<>(other.links))
                    .depth(other.depth)
                    .build();
        }
    }

}
