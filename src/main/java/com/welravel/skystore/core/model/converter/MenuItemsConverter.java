/*
 * Builds the client navigation model from the server menu payload: top-level menu entries, a
 * structured settings tree, and a dictionary of endpoint configs keyed by id. Along the way it
 * writes several values to preferences (root nav class, search endpoints, library tabs, payment
 * account, contact endpoint) and can start a payment account request. The menu pass must run
 * first, because it fills the menu list and also collects library endpoints in a field that later
 * becomes one comma-joined config. Configuration links are added last and overwrite any config
 * with the same key.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.OnPaymentAccountSideMenuListener;
import com.welravel.skystore.core.controller.ProcessPaymentAccount;
import com.welravel.skystore.core.model.vo.client.ConfigItemVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.MyLibraryTab;
import com.welravel.skystore.core.model.vo.server.menu.ServerMenuContent;
import com.welravel.skystore.core.model.vo.server.menu.ServerMenuItem;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class MenuItemsConverter implements Converter<ServerMenuContent, MenuContentVO>, OnPaymentAccountSideMenuListener {
    public static final String TAG = MenuItemsConverter.class.getSimpleName();
    /**
     * Created with this instance as its listener, and used to fetch the payment account once a
     * payment entry is met.
     */
    private ProcessPaymentAccount processPaymentAccount;
    private SkyPreferences skyPreferences;

    /**
     * Holds the stripped My Movies endpoints gathered while building library sub-items. It is
     * never cleared, so entries from earlier conversions on the same instance stay in the set.
     */
    private Set<String> myLibraryLinks = new HashSet<>();


    public MenuItemsConverter(SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
        this.processPaymentAccount = new ProcessPaymentAccount(this.skyPreferences, this);
    }

    @Override
    public MenuContentVO convertFromServerVO(ServerMenuContent serverMenuContent, Map<String, String> hypermediaLinks) {
        // Stored from the payload root on every conversion, replacing the previous value.
        skyPreferences.addOrUpdateString("navigationRootNavClass", serverMenuContent.getContent().getNavClass());
        List<MenuItemVO> menus = new ArrayList<>();
        List<MenuItemVO> settings = new ArrayList<>();
        Dictionary<String, ConfigItemVO> configLinks = new Hashtable<>();
        // The menu root is matched by nav id or slug against the localized menu label. The payload
        // is expected to contain it, because the result is used without a null check.
        ServerMenuItem menuServerMenuItem = findServerMenuItem(serverMenuContent, MainAppModule.mainApp().getString(R.string.constant_menu_label));
        populateResult(menus, configLinks, menuServerMenuItem.getItems());
        // Runs after the menu pass because it reads the built item tree.
        saveTabs(menus);

        // Joins the collected endpoints with commas in set iteration order, which is not defined;
        // for example {a, b} may give "a,b" or "b,a".
        if (myLibraryLinks != null && !myLibraryLinks.isEmpty()) {
            StringBuilder sb;
            Iterator<String> iterator = myLibraryLinks.iterator();
            sb = new StringBuilder(iterator.next());
            while (iterator.hasNext()) {
                sb.append(",");
                sb.append(iterator.next());
            }
            ConfigItemVO configItemVO = ConfigItemVO.Builder.aConfigItemVO()
                    .id("mylibraryEndpointList")
                    .endpoint(sb.toString())
                    .build();
            configLinks.put("mylibraryEndpointList", configItemVO);
        }

        // Stays null when the payload has no structured settings item.
        MenuItemVO structuredSettings = null;
        ServerMenuItem serverStructuredSettings = findServerMenuItem(serverMenuContent, ContentType.StructuredSettings.getNavId());
        if (serverStructuredSettings != null) {
            structuredSettings = populateMenu(serverStructuredSettings, ContentType.StructuredSettings, 0);
        }

        // When the configuration item has children, only the first child's links become configs;
        // otherwise the item's own links are used.
        ServerMenuItem serverConfig = findServerMenuItem(serverMenuContent, ContentType.Configuration.getNavId());
        if (serverConfig != null) {
            List<ServerMenuItem> serverConfigItems = serverConfig.getItems();
            if (serverConfigItems != null && serverConfigItems.size() > 0) {
                ServerMenuItem serverMenuItem = serverConfigItems.get(0);
                populateConfigs(configLinks, serverMenuItem.getLinks());
            } else {
                populateConfigs(configLinks, serverConfig.getLinks());
            }
        }

        // The settings list is passed on empty; only the structured settings carry settings
        // content.
        return MenuContentVO.Builder.aMenuContentVO()
                .menu(menus)
                .settings(settings)
                .settingsStructured(structuredSettings)
                .configs(configLinks)
                .build();
    }

    /**
     * Records which library tabs exist as a set of tab names under the TABS key, taken from the
     * children of each My Library menu entry. My Movies, My TV and My Downloads map to the movies,
     * entertainment and downloads tabs. Duplicates collapse, and with no library entry an empty
     * set is stored.
     */
    private void saveTabs(List<MenuItemVO> menus) {
        List<String> myLibraryTabs = new ArrayList<>();
        for (MenuItemVO menuItem : menus) {
            if (menuItem.getContentType() == ContentType.MyLibrary) {
                for (MenuItemVO item : menuItem.getItems()) {
                    if (ContentType.MyMovies.equals(item.getContentType())) {
                        myLibraryTabs.add(MyLibraryTab.MOVIES.name());
                    }
                    if (ContentType.MyTV.equals(item.getContentType())) {
                        myLibraryTabs.add(MyLibraryTab.ENTERTAINMENT.name());
                    }
                    if (ContentType.MyDownloads.equals(item.getContentType())) {
                        myLibraryTabs.add(MyLibraryTab.DOWNLOADS.name());
                    }
                }
            }
        }
        skyPreferences.addOrUpdateStringSet("TABS", new HashSet<>(myLibraryTabs));
    }


    /**
     * Returns the first top-level item whose nav id or slug equals the given id, or null when none
     * matches; nested items are not searched.
     */
    private ServerMenuItem findServerMenuItem(ServerMenuContent serverMenuContent, String navId) {
        ServerMenuItem menuServerMenuItem = null;
        for (ServerMenuItem serverMenuItem : serverMenuContent.getContent().getItems()) {
            if (navId.equals(serverMenuItem.getNavId()) || navId.equals(serverMenuItem.getSlug())) {
                menuServerMenuItem = serverMenuItem;
                break;
            }
        }
        return menuServerMenuItem;
    }

    /**
     * Adds one config per link, keyed by its rel, so a later link with the same rel replaces an
     * earlier one. Hashtable rejects null keys, so each link needs a rel.
     */
    private void populateConfigs(Dictionary<String, ConfigItemVO> configLinks, List<HypermediaLink> links) {
        for (HypermediaLink link : links) {
            String rel = link.getRel();
            ConfigItemVO configItem = ConfigItemVO.Builder.aConfigItemVO()
                    .id(rel)
                    .endpoint(link.getHRef())
                    .needsAuthentication(false)
                    .method(link.getMethod())
                    .navClass(link.getNavClass())
                    .build();
            configLinks.put(rel, configItem);
        }
    }

    /**
     * Converts each top-level server item at depth zero; a null list leaves the menu empty.
     */
    private void populateResult(List<MenuItemVO> menus, Dictionary<String, ConfigItemVO> configs, List<ServerMenuItem> menuItems) {
        if (menuItems != null) {
            for (ServerMenuItem menuItem : menuItems) {
                populateResultItem(menus, configs, menuItem, 0);
            }
        }
    }

    /**
     * Builds the children first, using this item's content type as the main type for the whole
     * subtree, and then decides what to do with the item. Search items only feed configs and
     * preferences. Labelled items are added to the menu at depth zero. An unlabelled payment item
     * triggers the payment account request, and any other unlabelled item is dropped.
     */
    private void populateResultItem(List<MenuItemVO> menus, Dictionary<String, ConfigItemVO> configs, ServerMenuItem menuItem, int depth) {
        ContentType contentType = computeContentType(menuItem);
        List<MenuItemVO> menuItems = new ArrayList<>();
        if (menuItem.getItems() != null) {
            populateSubMenu(menuItems, menuItem.getItems(), contentType, depth + 1);
        }

        // Home items skip the search and email handling but are still added to the menu below if
        // labelled.
        if (contentType != ContentType.Home) {
            // Search items add two endpoint configs and store the same hrefs and the nav class in
            // preferences. A missing link adds no config.
            if (ContentType.Search.equals(contentType)) {
                Optional<HypermediaLink> searchLinkOptional = HypermediaLink.findWithRelType(menuItem.getLinks(), RelType.Search);
                searchLinkOptional.ifPresent((HypermediaLink link) -> configs.put("endpointsearch", ConfigItemVO.Builder.aConfigItemVO()
                        .endpoint(link.getHRef())
                        .id("endpointsearch")
                        .build()));

                Optional<HypermediaLink> searchSuggestionsLinkOptional = HypermediaLink.findWithRelType(menuItem.getLinks(), RelType.SearchAutoComplete);
                searchSuggestionsLinkOptional.ifPresent((HypermediaLink link) -> configs.put("endpointsearchsuggestions", ConfigItemVO.Builder.aConfigItemVO()
                        .endpoint(link.getHRef())
                        .id("endpointsearchsuggestions")
                        .build()));

                skyPreferences.addOrUpdateString("searchNavClass", menuItem.getNavClass());

                searchLinkOptional.ifPresent((HypermediaLink link) -> skyPreferences.addOrUpdateString("endpointsearch", link.getHRef()));
                searchSuggestionsLinkOptional.ifPresent((HypermediaLink link) -> skyPreferences.addOrUpdateString("endpointsearchsuggestions", link.getHRef()));
                // The search entry only feeds the config and is not added to the menu
                return;
            } else if (ContentType.SettingsEmail.equals(contentType)) {
                // Uses the first link of the item, so the item must have at least one link.
                populateConfigFromLink(configs, menuItem.getLinks(), 0, "ENDPOINT_EMAIL_US");
            }
        }

        // Restrictions are compared against the localized logged-in and logged-out labels. Other
        // restriction values are ignored, and both flags can end up true.
        boolean needsLoggedIn = false, needsLoggedOut = false;
        Iterable<String> visibilityRestrictions = menuItem.getVisibilityRestrictions();
        if (visibilityRestrictions != null) {
            for (String visibilityRestriction : visibilityRestrictions) {
                if (visibilityRestriction.equals(MainAppModule.mainApp().getString(R.string.constant_if_logged_in_label))) {
                    needsLoggedIn = true;
                } else if (visibilityRestriction.equals(MainAppModule.mainApp().getString(R.string.constant_if_not_logged_in_label))) {
                    needsLoggedOut = true;
                }
            }
        }
        if (menuItem.getLabel() != null) {
            menus.add(MenuItemVO.Builder.aMenuItemVO()
                    .label(menuItem.getLabel())
                    .slug(menuItem.getSlug())
                    .navClass(menuItem.getNavClass())
                    .contentType(contentType)
                    .needsLoggedIn(needsLoggedIn)
                    .needsLoggedOut(needsLoggedOut)
                    .items(menuItems)
                    .linksFromServer(menuItem.getLinks())
                    .depth(0).build());
        } else if (contentType == ContentType.Payment) {
            // With no matching link an empty string is stored; with several, the last match wins
            // because the loop does not stop early.
            String paymentaccount = "";
            for (HypermediaLink link : menuItem.getLinks()) {
                if (link.getRel().equalsIgnoreCase(RelType.userPaymentAccounts.toString())) {
                    paymentaccount = link.getHRef();
                }
            }

            skyPreferences.addOrUpdateString("paymentaccount", paymentaccount);
            // Starts the request only after the href has been stored in preferences.
            processPaymentAccount.getPaymentAccountRequest();
        }
    }

    /**
     * Recursively converts a sub-item and its children. The main content type is passed down
     * unchanged, so every descendant of a My Library entry is checked for a My Movies link. Each
     * child gets its parent's depth plus one, so direct children of a top-level item have depth
     * one.
     */
    private MenuItemVO populateMenu(ServerMenuItem menuItem, ContentType mainContentType, int depth) {
        List<MenuItemVO> menuItems = new ArrayList<>();
        if (menuItem.getItems() != null) {
            populateSubMenu(menuItems, menuItem.getItems(), mainContentType, depth + 1);
        }

        List<HypermediaLink> linksFromServer = menuItem.getLinks();

        ContentType contentType = computeContentType(menuItem);


        // Example: when a library child's My Movies href carries curly-brace parameters, the
        // utility strips them, and the result is added to the shared endpoint set if it is not
        // blank.
        if (mainContentType == ContentType.MyLibrary && menuItem.getLinks() != null && menuItem.getLinks().size() > 0) {
            Optional<HypermediaLink> myMoviesLink = HypermediaLink.findWithRelType(menuItem.getLinks(), RelType.MyMovies);
            String endpoint = null;

            if (myMoviesLink != null) {
                endpoint = ConverterUtils.stripCurlyBraceParams(myMoviesLink.or(HypermediaLink.EMPTY).getHRef());
            }

            if (Strings.isNotBlank(endpoint)) {
                myLibraryLinks.add(endpoint);
            }
        }

        boolean needsLoggedIn = false, needsLoggedOut = false;
        Iterable<String> visibilityRestrictions = menuItem.getVisibilityRestrictions();

        if (visibilityRestrictions != null) {
            for (String visibilityRestriction : visibilityRestrictions) {
                if (visibilityRestriction.equals(MainAppModule.mainApp().getString(R.string.constant_if_logged_in_label))) {
                    needsLoggedIn = true;
                } else if (visibilityRestriction.equals(MainAppModule.mainApp().getString(R.string.constant_if_not_logged_in_label))) {
                    needsLoggedOut = true;
                }
            }
        }

        // A contact-us link missing from the item stores the empty link's href.
        if (ContentType.SettingsEmail.equals(contentType)) {
            Optional<HypermediaLink> linkOptional = HypermediaLink.findWithRelType(menuItem.getLinks(), RelType.contactUs);
            if (linkOptional != null) {
                String cu = linkOptional.or(HypermediaLink.EMPTY).getHRef();
                skyPreferences.addOrUpdateString("ENDPOINT_EMAIL_US", cu);
            }
        }

        return MenuItemVO.Builder.aMenuItemVO()
                .label(menuItem.getLabel())
                .slug(menuItem.getSlug())
                .navClass(menuItem.getNavClass())
                .contentType(contentType)
                .items(menuItems)
                .needsLoggedIn(needsLoggedIn)
                .needsLoggedOut(needsLoggedOut)
                .linksFromServer(linksFromServer)
                .depth(depth).build();
    }

    /**
     * Appends one converted item per source item, in order; a null source list adds nothing.
     */
    private void populateSubMenu(List<MenuItemVO> destinationMenuItems, List<ServerMenuItem> sourceMenuItems, ContentType mainContentType, int depth) {
        if (sourceMenuItems == null) return;
        for (ServerMenuItem sourceMenuItem : sourceMenuItems) {
            final MenuItemVO subitem = populateMenu(sourceMenuItem, mainContentType, depth);
            destinationMenuItems.add(subitem);
        }
    }

    /**
     * The nav id takes priority; the slug is used only when the nav id is null.
     */
    private ContentType computeContentType(ServerMenuItem menuItem) {
        return menuItem.getNavId() != null ? ContentType.getInstance(menuItem.getNavId()) : ContentType.getInstance(menuItem.getSlug());
    }

    /**
     * Throws if the list is shorter than index plus one.
     */
    private void populateConfigFromLink(Dictionary<String, ConfigItemVO> configs, List<HypermediaLink> links, int index, String key) {
        configs.put(key, generateConfigFromLink(links.get(index)));
    }

    /**
     * Keys the config by the link's rel and copies the href, method and nav class; authentication
     * is always marked as not needed.
     */
    private ConfigItemVO generateConfigFromLink(HypermediaLink link) {
        return ConfigItemVO.Builder.aConfigItemVO()
                .endpoint(link.getHRef())
                .id(link.getRel())
                .method(link.getMethod())
                .needsAuthentication(false)
                .navClass(link.getNavClass())
                .build();
    }

    @Override
    public void onPaymentAccountProcessedWithSuccess() {

    }
}
