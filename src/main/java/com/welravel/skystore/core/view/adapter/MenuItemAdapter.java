/*
 * Builds the rows of a side menu from a list of menu items, choosing each row's layout by the
 * item's content type and the account's sign-in state. The My Library entry becomes a header whose
 * layout depends on whether the user is signed in and whether a digital wallet balance is stored
 * in preferences. A wishlist entry shows content only for signed-in users. A flag computed once in
 * the constructor records whether the list holds a wishlist entry, and both signed-in header
 * builders use it to hide their bottom separator. Every header row is bound to the shared menu
 * listener and account manager through its initialize call.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.listener.OnBrowseMenuHeaderEventListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SlideMenuHeaderView;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<MenuItemVO> {

    private final SkyAccountManager skyAccountManager;
    private final OnBrowseMenuHeaderEventListener onBrowseMenuHeaderEventListenr;
    /**
     * Shown as the login label on both signed-in headers; it is set once in the constructor and
     * nothing in this class changes it afterwards.
     */
    private String firstName;
    /**
     * True when any menu item has the MyWishlist content type. It is computed from the
     * constructor's list only, so items added later through ArrayAdapter methods do not change it.
     */
    private boolean wishlistEnabled;

    public MenuItemAdapter(Context context, List<MenuItemVO> menuItems, String firstName, OnBrowseMenuHeaderEventListener onBrowseMenuHeaderEventListener, SkyAccountManager skyAccountManager) {
        // The layout resource of -1 is never inflated by ArrayAdapter because getView is
        // overridden and inflates its own layouts.
        super(context, -1, menuItems);

        this.firstName = firstName;
        this.onBrowseMenuHeaderEventListenr = onBrowseMenuHeaderEventListener;
        this.skyAccountManager = skyAccountManager;
        wishlistEnabled = isWishlistEnabled(menuItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and overwrites convertView instead of reusing it, so a
        // recycled view built with another layout is never shown at this position.
        MenuItemVO menuItem = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ContentType contentType = menuItem.getContentType();

        if (ContentType.MyLibrary.equals(contentType)) {
            if (skyAccountManager.isSignedIn()) {
                // A missing or empty balance under this preferences key selects the header without
                // the wallet line; any non-empty text is shown as the balance.
                String digitalWalletBalance = SkyPreferencesModule.skyPreferences().getString("digitalwalletbalance", "");
                if (Strings.isNullOrEmpty(digitalWalletBalance)) {
                    convertView = getSignedInNoDigitalWalletView(inflater, parent, contentType, firstName);
                } else {
                    convertView = getSignedInWithDigitalWalletView(inflater, parent, contentType, firstName, digitalWalletBalance);
                }
            } else {
                convertView = getSignedOutView(inflater, parent, contentType);
            }
        } else {
            if (ContentType.Home.equals(contentType)) {
                convertView = getDefaultView(inflater, parent, menuItem);
                // The Home row always shows its bottom separator, whatever the layout's default
                // visibility is.
                setBottomSeparatorVisibility(convertView, View.VISIBLE);
            } else if (ContentType.MyWishlist.equals(contentType)) {
                if (skyAccountManager.isSignedIn()) {
                    convertView = getWishlistView(inflater, parent, menuItem);
                } else {
                    // Signed-out users get a blank View with no content in place of the wishlist
                    // row, so the position still exists and the list's item count does not change.
                    convertView = new View(getContext());
                }
            } else {
                convertView = getDefaultView(inflater, parent, menuItem);
            }
        }
        return convertView;
    }

    private View getWishlistView(LayoutInflater inflater, ViewGroup parent, MenuItemVO menuItem) {
        View convertView = inflater.inflate(R.layout.row_side_menu_wishlist, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(menuItem.getLabel());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private View getDefaultView(LayoutInflater inflater, ViewGroup parent, MenuItemVO menuItem) {
        View convertView = inflater.inflate(R.layout.row_side_menu, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(menuItem.getLabel());
        return convertView;
    }

    private View getSignedOutView(LayoutInflater inflater, ViewGroup parent, ContentType contentType) {
        View convertView = inflater.inflate(R.layout.view_menu_sign_out, parent, false);
        SlideMenuHeaderView slideMenuSignOutHeaderView = (SlideMenuHeaderView) convertView;
        // Binds the header to the menu listener and account manager for this content type before
        // the sign-in label is set.
        slideMenuSignOutHeaderView.initialize(onBrowseMenuHeaderEventListenr, skyAccountManager, contentType);
        ((TextView) convertView.findViewById(R.id.btn_login)).setText(getContext().getString(R.string.signIn));
        return convertView;
    }

    private View getSignedInWithDigitalWalletView(LayoutInflater inflater, ViewGroup parent, ContentType contentType, String firstName, String digitalWalletBalance) {
        View convertView = inflater.inflate(R.layout.view_menu_my_library_with_wallet, parent, false);
        SlideMenuHeaderView myLibraryHeaderView = (SlideMenuHeaderView) convertView;
        myLibraryHeaderView.initialize(onBrowseMenuHeaderEventListenr, skyAccountManager, contentType);
        ((TextView) convertView.findViewById(R.id.btn_login)).setText(firstName);
        ((TextView) convertView.findViewById(R.id.txt_balance)).setText(digitalWalletBalance);
        // When the menu also has a wishlist row, the header's bottom separator is hidden with
        // GONE; otherwise the layout keeps its own setting.
        if (wishlistEnabled) {
            setBottomSeparatorVisibility(convertView, View.GONE);
        }

        return convertView;
    }

    private View getSignedInNoDigitalWalletView(LayoutInflater inflater, ViewGroup parent, ContentType contentType, String firstName) {
        View convertView = inflater.inflate(R.layout.view_menu_my_library, parent, false);
        SlideMenuHeaderView eduCardSignInHeaderView = (SlideMenuHeaderView) convertView;
        eduCardSignInHeaderView.initialize(onBrowseMenuHeaderEventListenr, skyAccountManager, contentType);
        ((TextView) convertView.findViewById(R.id.btn_login)).setText(firstName);
        if (wishlistEnabled) {
            setBottomSeparatorVisibility(convertView, View.GONE);
        }

        return convertView;
    }

    private void setBottomSeparatorVisibility(View convertView, int visible) {
        // Every layout passed here must contain a bottom_separator view, otherwise findViewById
        // returns null and setVisibility throws.
        convertView.findViewById(R.id.bottom_separator).setVisibility(visible);
    }

    private boolean isWishlistEnabled(List<MenuItemVO> menuItems) {
        for (MenuItemVO item : menuItems) {
            // Returns at the first MyWishlist item, and an empty list yields false. Every item
            // must have a non-null content type, because equals is called on it.
            if (item.getContentType().equals(ContentType.MyWishlist)) {
                return true;
            }
        }

        return false;
    }

    private com.welravel.skystore.authentication.Module.Environment getEnvironment() {
        return AccountManagerModule.getAuthenticationEnvironment(getContext());
    }
}
