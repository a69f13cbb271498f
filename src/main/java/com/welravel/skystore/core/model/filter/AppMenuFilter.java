/*
 * Picks which menu items to show, given the sign-in state read from the account manager once per
 * call. An item is kept when its login and logout requirements fit that state, or when its content
 * type is in the excluded list, which holds only MyLibrary. Items of that type are kept whatever
 * the sign-in state. The order of the kept items is preserved.
 */
package com.welravel.skystore.core.model.filter;

import android.content.Context;

import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;

import java.util.ArrayList;
import java.util.List;

public class AppMenuFilter implements Filter<MenuItemVO> {
    private final SkyAccountManager skyAccountManager;
    private final List<ContentType> excludedTypes;

    public AppMenuFilter(SkyAccountManager skyAccountManager) {
        this.skyAccountManager = skyAccountManager;
        excludedTypes = new ArrayList<ContentType>() {{
            add(ContentType.MyLibrary);
        }};
    }

    @Override
    public List<MenuItemVO> filter(List<MenuItemVO> items, Context context) {
        List<MenuItemVO> visibleItems = new ArrayList<>();
        // Read once so every item in one pass is judged against the same state.
        boolean isSignedIn = skyAccountManager.isSignedIn();
        for (MenuItemVO item : items) {
            if (shouldAddItem(item, isSignedIn, context) || excludedTypes.contains(item.getContentType())) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    private boolean shouldAddItem(MenuItemVO item, boolean isSignedIn, Context context) {
        // An item flagged both needsLoggedIn and needsLoggedOut never passes, and an item with
        // neither flag always does; e.g. needsLoggedIn while signed out gives false.
        return (!item.needsLoggedIn() || isSignedIn) && (!item.needsLoggedOut() || !isSignedIn);
    }
}
