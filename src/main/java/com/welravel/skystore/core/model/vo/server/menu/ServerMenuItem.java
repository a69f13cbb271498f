/*
 * Describes one menu entry with labels, ids, flags, links, child entries and visibility
 * restrictions. A tree of entries can be built from NavigationItem objects by the recursive
 * buildFromNewDto, and ServerMenuItemsList holds the top-level entries. Apart from that builder,
 * fields are set once in the constructor and only read through getters.
 */
package com.welravel.skystore.core.model.vo.server.menu;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.platform.navigation.NavigationItem;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ServerMenuItem {
    private String label;
    private String navId;
    private String navClass;
    private String slug;
    private String navigationSlot;
    private boolean needsLoggedOut;
    private boolean needsLoggedIn;
    private boolean disabled;
    private boolean isDefault;
    /**
     * Pins the JSON name to isGroup, because Jackson's default naming from the isGroup() getter
     * would drop the is prefix and give group.
     */
    @JsonProperty("isGroup")
    private boolean isGroup;
    private boolean showCounter;
    private List<HypermediaLink> links;
    private List<ServerMenuItem> items;
    /**
     * Passed through from the navigation item as the same Iterable reference, with no copy.
     */
    private Iterable<String> visibilityRestrictions;

    public ServerMenuItem(String label, String navId, String navClass, String slug, String navigationSlot,
                          boolean needsLoggedOut, boolean needsLoggedIn, boolean disabled, boolean isDefault, boolean isGroup,
                          boolean showCounter, List<HypermediaLink> links, List<ServerMenuItem> items, Iterable<String> visibilityRestrictions) {
        this.label = label;
        this.navId = navId;
        this.navClass = navClass;
        this.slug = slug;
        this.navigationSlot = navigationSlot;
        this.needsLoggedOut = needsLoggedOut;
        this.needsLoggedIn = needsLoggedIn;
        this.disabled = disabled;
        this.isDefault = isDefault;
        this.isGroup = isGroup;
        this.showCounter = showCounter;
        this.links = links;
        this.items = items;
        this.visibilityRestrictions = visibilityRestrictions;

    }

    private ServerMenuItem(){}

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isShowCounter() {
        return showCounter;
    }

    public String getLabel() {
        return label;
    }

    public String getNavId() {
        return navId;
    }

    public String getNavClass() {
        return navClass;
    }

    public String getSlug() {
        return slug;
    }

    public Iterable<String> getVisibilityRestrictions() {
        return visibilityRestrictions;
    }

    public String getNavigationSlot() {
        return navigationSlot;
    }

    public boolean isNeedsLoggedOut() {
        return needsLoggedOut;
    }

    public boolean isNeedsLoggedIn() {
        return needsLoggedIn;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

    public List<ServerMenuItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // Example: "com.welravel...ServerMenuItem@1b6d3586 [navId:home] [label:Home] [slug:home]".
        // The prefix comes from Object.toString, the class name plus hash.
        return String.format("%s [navId:%s] [label:%s] [slug:%s]", super.toString(),navId,label,slug);

    }

    /**
     * Each child navigation item is converted by a recursive call before the parent is built, so
     * nesting depth sets the recursion depth.
     */
    public static ServerMenuItem buildFromNewDto(NavigationItem item)
    {
        // The capacity is set to the number of source links, so copying them in never resizes the
        // list.
        ArrayList<HypermediaLink> links = new ArrayList<>(item.getLinks().size());
        for (HypermediaLink link : item.getLinks())
        {
            links.add(link);
        }

        // Children keep their source order, and a leaf item gives an empty list.
        ArrayList<ServerMenuItem> menus = new ArrayList<>();
        for (NavigationItem subitem : item.getItems())
        {
            menus.add(ServerMenuItem.buildFromNewDto(subitem));
        }

        // A navId, navClass or slug that is absent becomes "". navigationSlot is always "", while
        // needsLoggedOut, needsLoggedIn and isGroup are always false whatever the source holds.
        return new ServerMenuItem(
                item.getLabel(),
                item.getNavId().isPresent() ? item.getNavId().get() : "",
                item.getNavClass().isPresent() ? item.getNavClass().get() : "",
                item.getSlug().isPresent() ? item.getSlug().get() : "",
                "",
                false, false,
                item.isDisabled(),
                item.isDefault(),
                false,
                item.shouldShowCounter(),
                links,
                menus,
                item.getVisibilityRestrictions()
        );
    }
}
