/*
 * Returns a new menu item filter on each call, built around the account manager that
 * AccountManagerModule supplies.
 */
package com.welravel.skystore.core.module.model.filter;

import com.welravel.skystore.core.model.filter.AppMenuFilter;
import com.welravel.skystore.core.model.filter.Filter;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.controller.AccountManagerModule;

public class MenuFilterModule {

    public static Filter<MenuItemVO> signedInMenuFilter() {
        return new AppMenuFilter(AccountManagerModule.skyAccountManager());
    }
}
