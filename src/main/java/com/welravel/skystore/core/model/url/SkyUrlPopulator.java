/*
 * Contract for storing the endpoint URLs carried by a menu's content.
 */
package com.welravel.skystore.core.model.url;

import com.welravel.skystore.core.model.vo.client.MenuContentVO;

public interface SkyUrlPopulator {
    void populateWithMenu(MenuContentVO menuContentVO);
}
