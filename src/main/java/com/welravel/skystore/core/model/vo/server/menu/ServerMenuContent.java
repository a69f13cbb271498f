/*
 * Wraps a ServerMenuItemsList and can build one from a NavigationDto. buildFromNewDto converts
 * each top-level navigation item through ServerMenuItem.buildFromNewDto and collects the results,
 * in order, into the list.
 */
package com.welravel.skystore.core.model.vo.server.menu;

import com.welravel.skystore.models.platform.navigation.NavigationContent;
import com.welravel.skystore.models.platform.navigation.NavigationDto;
import com.welravel.skystore.models.platform.navigation.NavigationItem;

import java.util.ArrayList;

@Deprecated
public class ServerMenuContent {
    private ServerMenuItemsList content;

    public ServerMenuContent(ServerMenuItemsList content) {
        this.content = content;
    }

    private ServerMenuContent(){}

    public ServerMenuItemsList getContent() {
        return content;
    }

    /**
     * Keeps the content id and sets navClass to an empty string. A dto whose content has no items
     * gives an empty item list, not null.
     */
    public static ServerMenuContent buildFromNewDto(NavigationDto dto)
    {
        NavigationContent content = dto.getContent();
        ArrayList<ServerMenuItem> items = new ArrayList<>();
        for (NavigationItem item : content.getItems())
        {
            items.add(ServerMenuItem.buildFromNewDto(item));
        }
        ServerMenuItemsList itemslist = new ServerMenuItemsList(content.getId(), items, "");
        return new ServerMenuContent(itemslist);
    }
}
